/*
 * Keeps up to five conversations in a static slot array shared by one lazily created instance, and
 * draws the current one as a scrolling message list under a tab bar, with an input strip below.
 * open() picks or reuses a slot, and paintList then draws the tabs, the visible messages and the
 * input prompt on each frame. Key and touch handlers switch slots, move the selection or open the
 * input form. Switching between existing slots goes through loadCurrent, so callers first store
 * pendingInput, selection and scroll in the outgoing Conversation. onFormConfirm sends and appends
 * a message, and the menu closes one or all conversations before goBack stops the request workers
 * and pops the screen.
 */
package com.meltavex.chat;

import com.meltavex.base.GameCanvas;
import com.meltavex.base.GameLoop;
import com.meltavex.base.ListPage;
import com.meltavex.base.UiStrings;
import com.meltavex.api.RequestManager;
import com.meltavex.core.util.DateUtil;
import com.meltavex.core.util.TextUtil;
import com.meltavex.ui.InputForm;

import javax.microedition.lcdui.Graphics;

public final class ChatScreen extends ListPage implements UiStrings {
    /**
     * Incremented on every paintList call; being static, it keeps counting across instances.
     */
    private static long frameCounter = 0;
    /**
     * Layout values set in init: listTop is the first row under the 27 px tab bar, listHeight the
     * message area and inputHeight one text line plus 6 px for the input strip.
     */
    private int listTop;
    private int listHeight;
    private int inputHeight;
    private int listPad = 0;
    /**
     * Text held for the current conversation; while null and the strip has focus, paintList shows
     * the prompt.
     */
    private String pendingInput;
    /**
     * Lower limit of drawing, screenHeight minus 28, which leaves room for the bottom bar.
     */
    private int bottomY;
    /**
     * Shared by every instance; init allocates a new array, so each new instance starts with all
     * slots empty.
     */
    private static Conversation[] conversations = null;
    /**
     * Round-robin slot to overwrite when all five are taken; it advances only in that case and in
     * reset.
     */
    private static int nextSlot = 0;
    /**
     * Slot shown on screen; -1 after closing the last or all conversations, which open() treats as
     * nothing shown.
     */
    private static int currentSlot = 0;
    /**
     * Deadline that paintList pushes 800 ms ahead to time the cursor blink on the input prompt.
     */
    private long cursorBlinkTime = System.currentTimeMillis();
    /**
     * Contact name cut to the width left in the tab bar; titleWidth is its pixel width, and both
     * are recomputed whenever the current slot changes.
     */
    private String clippedTitle = null;
    /**
     * Number of leading filled slots, recomputed at the end of open() and decremented by the close
     * menu; tab wrap-around and tab hit-testing use it as the slot limit.
     */
    private static int conversationCount = 5;
    private Conversation current = null;
    private int titleWidth;
    private static ChatScreen instance;
    /**
     * Cleared by reset and goBack; it is not set anywhere in this class.
     */
    public static boolean chatOpen = false;

    // Reuses the conversation with this contact, else takes a free slot; with all five slots used the next slot in turn is replaced
    public static ChatScreen open(ChatMessage contact, boolean openNow) {
        // Creating the instance runs init, which allocates a fresh slot array.
        if (instance == null) {
            instance = new ChatScreen();
        }
        ChatScreen screen = instance;
        int i = 0;
        while (true) {
            // Every slot holds another contact; because nextSlot only advances here, the first
            // such open replaces slot 0, the next one slot 1, and so on.
            if (i >= 5) {
                conversations[nextSlot] = new Conversation(contact);
                if (openNow) {
                    currentSlot = nextSlot;
                    screen.current = conversations[nextSlot];
                    // A new conversation has no messages, so selectedIndex becomes -1 until
                    // refreshScroll raises it to 0.
                    screen.itemCount = screen.current.messages.size();
                    screen.selectedIndex = screen.itemCount - 1;
                    int available = ListPage.screenWidth - (screen.offsetX << 2);
                    int openCount = 0;
                    for (int k = 0; k < 5; k++) {
                        if (conversations[k] != null) {
                            openCount++;
                        }
                    }
                    // Width left for the contact name is the screen less 4*offsetX, 24 px per
                    // open tab and 4 px padding; at 240 px wide, offsetX 10 and three tabs,
                    // 240-40-(48+28) = 124 px.
                    screen.clippedTitle = TextUtil.clipText(ListPage.listFont, screen.current.contact.title, available - ((openCount - 1) * 24 + 24 + 2 + 2));
                    screen.titleWidth = ListPage.listFont.stringWidth(screen.clippedTitle);
                }
                nextSlot = (nextSlot + 1) % 5;
                break;
            } else if (conversations[i] != null && conversations[i].peerId.equals(contact.peerId)) {
                if (openNow) {
                    currentSlot = i;
                    conversations[i].unreadCount = 0;
                    screen.loadCurrent();
                }
                break;
            } else if (conversations[i] == null) {
                conversations[i] = new Conversation(contact);
                if (openNow) {
                    currentSlot = i;
                    screen.current = conversations[i];
                    screen.itemCount = screen.current.messages.size();
                    screen.selectedIndex = screen.itemCount - 1;
                    int available = ListPage.screenWidth - (screen.offsetX << 2);
                    int openCount = 0;
                    for (int k = 0; k < 5; k++) {
                        if (conversations[k] != null) {
                            openCount++;
                        }
                    }
                    screen.clippedTitle = TextUtil.clipText(ListPage.listFont, screen.current.contact.title, available - ((openCount - 1) * 24 + 24 + 2 + 2));
                    screen.titleWidth = ListPage.listFont.stringWidth(screen.clippedTitle);
                }
                // Keeps the shown conversation when the new one opens in the background; with none
                // shown, the new one becomes the current slot.
                if (currentSlot < 0) {
                    currentSlot = i;
                }
                screen.current = conversations[currentSlot];
                break;
            } else {
                i++;
            }
        }
        // Counts leading filled slots and stops at the first empty one, e.g. slots 0 and 1 filled
        // and 2 empty give 2; with all five filled it stays 5.
        int slot = 0;
        while (true) {
            if (slot < 5) {
                if (conversations[slot] == null) {
                    conversationCount = slot;
                    break;
                } else {
                    conversationCount = 5;
                    slot++;
                }
            } else {
                break;
            }
        }
        return instance;
    }

    /**
     * Drops the singleton so the next open builds a fresh instance and, through init, an empty
     * slot array; conversationCount is recomputed by that open.
     */
    public static void reset() {
        instance = null;
        currentSlot = nextSlot = 0;
        chatOpen = false;
    }

    protected ChatScreen() {
        init();
    }

    /**
     * Example: screenHeight 320 and lineHeight 16 give bottomY 292, listTop 28, inputHeight 22 and
     * listHeight 242, with contentBeginY and contentEndY bounding the message area used for
     * culling and scrolling.
     */
    public final void init() {
        super.init();
        tabCount = 2;
        setSoftKeys("菜单", "后退");
        setMenu(this, UiStrings.sessionMenuLabels);
        // Focus index: 1 puts keys on the input strip, 0 on the message list, as tryMoveSelection
        // and paintList read it.
        tabIndex = 1;
        conversations = new Conversation[5];
        offsetX = 10;
        bottomY = (ListPage.screenHeight - 27) - 1;
        listTop = 27 + 1;
        listPad = 0;
        inputHeight = ListPage.lineHeight + 6;
        listHeight = (bottomY - listTop) - inputHeight;
        contentBeginY = listTop;
        contentEndY = bottomY - inputHeight;
        inputForm = new InputForm("输入消息", this);
        pendingInput = null;
        inputForm.setupChat(null, pendingInput, 100, 0);
        // No conversation is loaded yet.
        itemCount = -1;
    }

    /**
     * Adds an incoming message (sender 1) to each open conversation with this peer and raises the
     * unread count of those not shown. The count and selection are taken from the current
     * conversation, so the view jumps to its newest message.
     */
    public final void appendMessage(String peerId, String text) {
        for (int i = 0; i < 5; i++) {
            if (conversations[i] != null && conversations[i].peerId.equals(peerId)) {
                conversations[i].addMessage(text, 1, DateUtil.currentTime());
                if (i != currentSlot) {
                    conversations[i].unreadCount++;
                }
                this.itemCount = this.current.messages.size();
                this.selectedIndex = this.itemCount - 1;
                refreshScroll();
            }
        }
    }

    @Override
    protected final void paintList(Graphics graphics, int dx) {
        frameCounter++;
        graphics.setFont(ListPage.listFont);
        int top = 0;
        // Tiles the 16 px background across the top; the extra tile covers widths that do not
        // divide by 16, e.g. 240/16+1 = 16 tiles.
        int tileCount = (ListPage.screenWidth / 16) + 1;
        for (int i = 0; i < tileCount; i++) {
            graphics.drawImage(ListPage.topIcons[0], i << 4, 0, 0);
        }
        // Tab bar: the open conversation shows avatar and name, the others a thumbnail
        int x = this.offsetX << 1;
        for (int slot = 0; slot < 5; slot++) {
            if (conversations[slot] != null) {
                if (slot == currentSlot) {
                    int tileWidth = ListPage.topIcons[1].getWidth();
                    // Active tab spans the 24 px avatar, a 2 px gap, the title and 4 px padding.
                    int titleBarWidth = 24 + 2 + this.titleWidth + 4;
                    // Whole tiles fill the tab, and when the width is not a multiple of the tile
                    // width, one more tile is drawn flush with its right end; e.g. 90 px with 16
                    // px tiles gives five tiles plus one at x+74.
                    int tabTileCount = titleBarWidth / tileWidth;
                    for (int j = 0; j < tabTileCount; j++) {
                        graphics.drawImage(ListPage.topIcons[1], (x - 2) + (j * tileWidth), 0, 0);
                    }
                    if (titleBarWidth % tileWidth != 0) {
                        graphics.drawImage(ListPage.topIcons[1], (x + titleBarWidth) - tileWidth, 0, 0);
                    }
                    graphics.drawImage(conversations[slot].avatar, x, top + 2, 0);
                    graphics.setColor(0);
                    graphics.drawString(this.clippedTitle, x + 24 + 2, top + 5, 0);
                    x += titleBarWidth + 1;
                } else {
                    // Inactive tabs show the 20 px thumbnail, with the bubble aligned to its right
                    // edge when there is unread text.
                    graphics.drawImage(conversations[slot].thumbnail, x, top + 6, 0);
                    if (conversations[slot].unreadCount > 0) {
                        graphics.drawImage(ListPage.bubbleIcon, (x - ListPage.bubbleIcon.getWidth()) + conversations[slot].thumbnail.getWidth(), top + 10, 0);
                    }
                    // This 28 px step per inactive tab is what handleTap divides by.
                    x += 28;
                }
            }
        }
        // Arrows mark that left and right keys switch conversations while the list has focus.
        if (this.tabIndex == 0) {
            graphics.setColor(16777215);
            graphics.drawImage(ListPage.leftArrowIcon, 6, 8, 0);
            graphics.drawImage(ListPage.rightArrowIcon, ListPage.screenWidth - 6, 8, Graphics.TOP | Graphics.RIGHT);
        }
        int startY = 2 + this.listTop;
        // Run on every frame, this moves scrollOffset half the remaining distance toward the
        // selection, so scrolling eases in over several frames.
        refreshScroll();
        int drawY = this.scrollOffset + startY;
        graphics.setClip(0, this.listTop, ListPage.screenWidth, this.listHeight);
        for (int i = 0; i < this.itemCount; i++) {
            ChatMessage message = (ChatMessage) this.current.messages.elementAt(i);
            // Messages outside contentBeginY..contentEndY are skipped, but their height still
            // advances drawY, so rows below keep their positions.
            if (drawY + message.height < this.contentBeginY || drawY > this.contentEndY) {
                drawY += message.height;
            } else {
                if (this.tabIndex == 0 && this.selectedIndex == i) {
                    graphics.setColor(9028086);
                    graphics.fillRect(dx + 2, drawY - 1, ListPage.screenWidth - 10, message.height);
                }
                String sender = null;
                // Sender 0 is the user's own text (onFormConfirm) and 1 the peer's
                // (appendMessage), each with its own colour.
                if (message.sender == 0) {
                    sender = "我";
                    graphics.setColor(24236);
                } else if (message.sender == 1) {
                    sender = this.current.contact.title;
                    graphics.setColor(7476244);
                }
                // Second test against the list bounds skips rows that would start too high or at
                // or below the list bottom.
                if (drawY <= this.listTop - message.height || drawY >= this.listTop + this.listHeight) {
                    drawY += message.height;
                } else {
                    graphics.drawString(sender + " " + message.time, dx + (this.offsetX >> 1), drawY, 0);
                    drawWrappedText(graphics, message, dx, drawY + ListPage.lineHeight);
                    graphics.setColor(14803425);
                    // Separator along the last pixel row of each message.
                    graphics.drawLine(dx + 2, (drawY + message.height) - 1, ListPage.screenWidth - 10, (drawY + message.height) - 1);
                    drawY += message.height;
                }
            }
        }
        // Widens the clip so the input strip below the list can be drawn.
        graphics.setClip(0, 0, ListPage.screenWidth, this.bottomY);
        int inputY = startY + this.listHeight;
        graphics.setColor(16702582);
        graphics.fillRect(1 + dx, inputY, ListPage.screenWidth - 3, this.inputHeight);
        if (this.tabIndex == 1 && this.pendingInput == null) {
            graphics.setColor(0);
            long time = System.currentTimeMillis();
            // The version with the bar shows only during the first 400 ms of each 800 ms period,
            // and the plain prompt is drawn every frame, so the bar blinks.
            if (time < this.cursorBlinkTime - 400) {
                graphics.drawString("按任意键输入 |", (this.offsetX >> 1) + dx, 3 + inputY, 0);
            } else if (time > this.cursorBlinkTime) {
                this.cursorBlinkTime = time + 800;
            }
            graphics.drawString("按任意键输入", (this.offsetX >> 1) + dx, 3 + inputY, 0);
        }
        graphics.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
    }

    /**
     * Does nothing during a touch drag so the finger keeps control. Otherwise it passes the
     * selected message's screen top (scrollOffset + listTop + the heights above it) and its height
     * to scrollWithDirection.
     */
    private void refreshScroll() {
        if (this.dragging) {
            return;
        }
        int top = this.listTop;
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        if (this.current != null && this.itemCount > 0) {
            int above = 0;
            for (int i = 0; i < this.selectedIndex; i++) {
                above += ((ChatMessage) this.current.messages.elementAt(i)).height;
            }
            scrollWithDirection(this.scrollOffset + top + above, ((ChatMessage) this.current.messages.elementAt(this.selectedIndex)).height);
        }
        this.scrolling = true;
    }

    @Override
    protected final int contentHeight() {
        int total = 0;
        for (int i = 0; i < this.itemCount; i++) {
            total += ((ChatMessage) this.current.messages.elementAt(i)).height;
        }
        return total;
    }

    @Override
    protected final int scrollPosition() {
        int accumHeight = 0;
        for (int i = 0; i < this.selectedIndex; i++) {
            accumHeight += ((ChatMessage) this.current.messages.elementAt(i)).height;
        }
        int total = contentHeight();
        int scrollRange = total - ((ChatMessage) this.current.messages.elementAt(this.itemCount - 1)).height;
        // A single message taller than the list leaves no range; the thumb stays at the top.
        if (scrollRange == 0) {
            return 0;
        }
        return (accumHeight * total) / scrollRange;
    }

    private static void drawWrappedText(Graphics graphics, ChatMessage message, int x, int y) {
        // Each wrapped line sits one lineHeight below the previous one, indented 6 px.
        for (int i = 0; i < message.lines.length; i++) {
            graphics.drawString(message.lines[i], x + 6, y + (i * ListPage.lineHeight), 0);
        }
    }

    @Override
    public final boolean tryMoveSelection(int direction) {
        boolean moved = false;
        switch (this.tabIndex) {
            case 0:
                switch (direction) {
                    case 1:
                    case 2:
                        if (!super.tryMoveSelection(direction)) {
                            // A failed move at the top wraps the selection to the last message
                            // while still reporting the key as unhandled.
                            if (this.selectedIndex == 0) {
                                this.selectedIndex = this.itemCount - 1;
                                break;
                            }
                        } else {
                            moved = true;
                            break;
                        }
                        break;
                    case 3:
                        // Saved before the slot changes, because loadCurrent overwrites these
                        // fields from the new conversation.
                        this.current.savedInput = this.pendingInput;
                        this.current.savedSelection = this.selectedIndex;
                        this.current.savedScroll = this.scrollOffset;
                        currentSlot--;
                        // E.g. with three conversations, going left from slot 0 lands on slot 2.
                        if (currentSlot < 0) {
                            currentSlot = conversationCount - 1;
                        }
                        this.current.unreadCount = 0;
                        loadCurrent();
                        moved = true;
                        break;
                    case 4:
                        this.current.savedInput = this.pendingInput;
                        this.current.savedSelection = this.selectedIndex;
                        this.current.savedScroll = this.scrollOffset;
                        currentSlot++;
                        if (currentSlot > conversationCount - 1) {
                            currentSlot = 0;
                        }
                        this.current.unreadCount = 0;
                        loadCurrent();
                        moved = true;
                        break;
                }
                if (moved) {
                    return true;
                }
                break;
            case 1:
                switch (direction) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 20:
                    case 21:
                        break;
                    default:
                        openInput();
                        moved = true;
                        break;
                }
                if (moved) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Restores selection, scroll and pending input from the slot's Conversation, re-clips the
     * title for the current number of tabs and clears the unread mark. It does not save the
     * outgoing state.
     */
    private void loadCurrent() {
        this.current = conversations[currentSlot];
        this.selectedIndex = this.current.savedSelection;
        this.scrollOffset = this.current.savedScroll;
        this.pendingInput = this.current.savedInput;
        this.itemCount = this.current.messages.size();
        this.current.unreadCount = 0;
        int available = ListPage.screenWidth - (this.offsetX << 2);
        int openCount = 0;
        for (int k = 0; k < 5; k++) {
            if (conversations[k] != null) {
                openCount++;
            }
        }
        this.clippedTitle = TextUtil.clipText(ListPage.listFont, this.current.contact.title, available - ((openCount - 1) * 24 + 24 + 2 + 2));
        this.titleWidth = ListPage.listFont.stringWidth(this.clippedTitle);
        refreshScroll();
    }

    @Override
    protected final void scrollWithDirection(int itemTop, int itemHeight) {
        if (itemTop + itemHeight > this.contentEndY) {
            this.scrollOffset -= ((itemTop + itemHeight) - this.contentEndY) >> 1;
        }
        if (itemTop < this.contentBeginY) {
            this.scrollOffset += (this.contentBeginY - itemTop) >> 1;
        }
        if (contentHeight() > this.listHeight && this.selectedIndex == this.itemCount - 1) {
            int gap = (this.listHeight - this.scrollOffset) - contentHeight();
            if (gap != 0) {
                this.scrollOffset += gap >> 1;
            }
        }
        if (this.selectedIndex == 0 && this.scrollOffset != 0) {
            this.scrollOffset -= this.scrollOffset >> 1;
        }
    }

    private void handleTap(int x, int y) {
        // Only taps in the tab bar switch conversations.
        if (y < this.listTop) {
            // Inactive tabs sit 28 px apart from a left margin of 2*offsetX; with
            // offsetX 10 and currentSlot 2 the active tab starts at 76, and a tap at x 50
            // picks slot (50-20)/28 = 1.
            int activeTabX = (this.offsetX << 1) + (currentSlot * 28);
            if (x > this.offsetX << 1 && x < activeTabX) {
                currentSlot = (x - (this.offsetX << 1)) / 28;
            } else if (x > activeTabX + 24 + 2 + this.titleWidth + 5 && x < (((conversationCount - 1) * 28) + (this.offsetX << 1)) + 24 + 2 + this.titleWidth + 5) {
                currentSlot += ((x - activeTabX) - (24 + 2 + this.titleWidth + 5)) / 28;
                currentSlot++;
            }
            // current still points at the outgoing conversation here, because only currentSlot has
            // changed.
            this.current.savedInput = this.pendingInput;
            this.current.savedSelection = this.selectedIndex;
            this.current.savedScroll = this.scrollOffset;
            this.current.unreadCount = 0;
            loadCurrent();
        }
    }

    @Override
    protected final void onDragEnd(int x, int y) {
        if (this.dragging) {
            this.dragging = false;
            GameCanvas.keyHeld = false;
            this.lastDragY = 0;
            this.tabIndex = 1;
            if (contentHeight() > this.listHeight && this.scrollOffset <= 0) {
                // Walks the rows from the current offset until one contains the release y.
                int runningY = this.scrollOffset + this.listTop;
                int i = 0;
                while (true) {
                    if (i >= this.itemCount) {
                        break;
                    } else if (y >= runningY && y <= runningY + ((ChatMessage) this.current.messages.elementAt(i)).height) {
                        this.selectedIndex = i;
                        break;
                    } else {
                        runningY += ((ChatMessage) this.current.messages.elementAt(i)).height;
                        i++;
                    }
                }
                if (contentHeight() > this.listHeight && this.listHeight - this.scrollOffset > contentHeight()) {
                    this.selectedIndex = this.itemCount - 1;
                    return;
                }
                return;
            }
            this.selectedIndex = 0;
            return;
        }
        if (y > this.listHeight + this.listTop && y < this.bottomY) {
            openInput();
        }
        if (y < this.listTop) {
            handleTap(x, y);
        }
    }

    @Override
    protected final void onDragMove(int x, int y) {
        if (this.lastDragY == 0) {
            this.lastDragY = y;
        }
        if (y < this.listTop) {
            handleTap(x, y);
        }
        if (y <= this.listTop || y >= this.listTop + this.listHeight + 2) {
            this.lastDragY = 0;
            this.dragging = false;
            return;
        }
        this.dragging = true;
        GameCanvas.keyHeld = true;
        if (contentHeight() <= this.listHeight || this.scrollOffset > 0 || this.listHeight - this.scrollOffset > contentHeight()) {
            this.scrollOffset += (y - this.lastDragY) / 2;
        } else {
            this.scrollOffset += y - this.lastDragY;
        }
        this.lastDragY = y;
    }

    /**
     * Gives focus to the input strip and shows the form as a page.
     */
    private void openInput() {
        this.tabIndex = 1;
        this.inputForm.inputField.setString(""); // empties it; MicroEmulator's setString(null) throws
        ListPage.openPage(this.inputForm);
    }

    @Override
    public final void onFormConfirm() {
        this.pendingInput = this.inputForm.inputField.getString();
        RequestManager.sendChatMessage(this.current.peerId, this.pendingInput);
        this.current.addMessage(this.pendingInput, 0, DateUtil.currentTime());
        this.itemCount = this.current.messages.size();
        this.pendingInput = null;
        this.selectedIndex = this.itemCount - 1;
        refreshScroll();
    }

    @Override
    public final void goBack() {
        chatOpen = false;
        RequestManager.stopTextWorker();
        RequestManager.stopFallbackWorker();
        GameCanvas.startTransition(GameCanvas.screens.pop(), 2);
    }

    @Override
    public final void onMenuConfirm() {
        switch (this.scrollMenu.selectedIndex) {
            case 0:
                if (conversationCount == 1) {
                    conversationCount--;
                    conversations[currentSlot] = null;
                    // -1 lets the next open() make its new slot the current one.
                    currentSlot = -1;
                    goBack();
                    return;
                }
                conversationCount--;
                if (currentSlot == conversationCount) {
                    conversations[currentSlot] = null;
                    currentSlot--;
                    loadCurrent();
                    return;
                }
                for (int i = currentSlot; i < conversationCount; i++) {
                    conversations[i] = conversations[i + 1];
                }
                conversations[conversationCount] = null;
                loadCurrent();
                return;
            case 1:
                int closeCount = conversationCount;
                conversationCount = 0;
                for (int i = 0; i < closeCount; i++) {
                    conversations[i] = null;
                }
                currentSlot = -1;
                goBack();
                return;
            default:
                return;
        }
    }
}
