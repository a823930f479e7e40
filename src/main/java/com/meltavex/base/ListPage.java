/*
 * Gives scrollable list screens shared behaviour: a vertical list of FeedEntry or ListItem rows,
 * selection by keys or touch, and painting of the list, scrollbar, loading box, new-message hint
 * and upload bar. Screen metrics and images are static and shared by all pages, with the images
 * filled in once by loadIcons, while scroll offset, selection and drag state belong to each page.
 * Key presses go through handleKeyMove, tryMoveSelection and afterKey, held keys repeat through
 * updateTimers, and touch goes through onDragMove and then onDragEnd. paintList calls
 * scrollWithDirection for the selected row, so each frame it paints also moves scrollOffset a
 * step. Subclasses fill menuItems and override hooks such as onSelect and onMenuConfirm, and the
 * class reads and writes GameCanvas key state and RequestManager worker state.
 */
package com.meltavex.base;

import com.meltavex.api.ApiClient;
import com.meltavex.api.RequestManager;
import com.meltavex.core.util.ImageScaler;
import com.meltavex.core.util.TextUtil;
import com.meltavex.ui.BottomBar;
import com.meltavex.ui.CameraCapture;
import com.meltavex.ui.DialogConstants;
import com.meltavex.ui.ImageCarousel;
import com.meltavex.ui.InputForm;
import com.meltavex.ui.ListItem;
import com.meltavex.ui.NoticePage;
import com.meltavex.ui.ScrollMenu;
import com.meltavex.ui.FeedEntry;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base for the scrollable list screens. Layout sizes, fonts and images are static and shared by
 * every page, so screenWidth, screenHeight, listFont and lineHeight must be set before the first page
 * is built. Each page keeps its own scroll and selection state.
 */
public abstract class ListPage implements UiStrings {
    public static int screenWidth;
    public static int screenHeight;
    public static int screenCenterX;
    public static int screenCenterY;
    /**
     * Rows of the list, each a FeedEntry or a ListItem, because itemHeight and paintList cast
     * every element to one of those two types; code that adds elements directly must also raise
     * itemCount, which bounds the paint and touch loops.
     */
    public Vector menuItems;
    protected int offsetX;
    protected int rowHeight;
    protected int iconWidth;
    public int itemCount;
    /**
     * Added to contentBeginY to get the first row's screen y; negative values move the content up,
     * and both drag handlers reset any positive value to 0.
     */
    protected int scrollOffset;
    public int selectedIndex;
    /**
     * While false, tryMoveSelection and the key repeat in updateTimers accept an up or down key
     * without changing selectedIndex; scrollWithDirection clears it while it steps through a row
     * taller than the view.
     */
    public boolean scrolling;
    protected int contentBeginY;
    protected int contentEndY;
    /**
     * Midpoint of the content area; with screenHeight 320, contentEndY is 319 and this is 29 +
     * (290 >> 1) = 174.
     */
    protected int contentMiddleY;
    protected int tabCount = 1;
    /**
     * Wraps within 0..tabCount-1 in handleKeyMove.
     */
    protected int tabIndex;
    protected boolean dragActive;
    protected int dragY;
    /**
     * True while a touch stroke moves inside the content area; onDragEnd uses it to tell a scroll
     * from a tap.
     */
    protected boolean dragging;
    /**
     * Previous stroke y, with 0 meaning no earlier sample; only y above contentBeginY is stored,
     * so 0 can't be a real sample.
     */
    protected int lastDragY;
    public static Font listFont;
    public static int lineHeight;
    /**
     * Copied from lineHeight when the page is built, so lineHeight must already be set; tall rows
     * scroll by twice this per step.
     */
    private int scrollStep = ListPage.lineHeight;
    public static String statusText = "";
    public static String platformName = "";
    public static Vector logLines;
    /**
     * Null means the page has no soft-key bar: paintLoading then puts its box near the bottom
     * edge, and the menu open and close methods skip label changes.
     */
    protected BottomBar softKeys;
    public ImageCarousel imageCarousel;
    public ScrollMenu scrollMenu;
    public ScrollMenu subMenu;
    public InputForm inputForm;
    public ApiClient apiClient;
    public boolean uploadAsHeadPhoto;
    public int pendingAction;
    /**
     * Paging state read by addItemIfRoom.
     */
    public int pageNumber = 1;
    public int pageSize = 10;
    public int totalCount = 0;
    public boolean insertAtTop;
    // number of 16px background tiles needed to cover the screen width
    public static int tileCount;
    /**
     * Start of the current two-second blink cycle of paintNewMessage.
     */
    private long blinkTime = 0L;
    public boolean waitingForResponse;
    private static String loadingText = "登录中...";
    /**
     * Text width plus 40px: 10px margin, 16px icon, 4px gap before the text at +30, and 10px after
     * it.
     */
    private static int loadingWidth;
    /**
     * Frame of the loading animation, 0..11; paintLoading passes it times 16 as the fifth
     * clipImage argument.
     */
    private int animationFrame;
    public boolean visible = true;
    /**
     * Any non-null value turns on the blinking hint; the string itself is never drawn.
     */
    public static String newMessageText = null;
    public static long lastUpdateCheck;
    public static boolean updateCheckPending;
    public static boolean infoUploadPending;
    public static Image friendListIcon;
    public static Image headIcon;
    public static Image bubbleIcon;
    public static Image arrowBackIcon;
    public static Image shareIcon;
    public static Image statusIcon;
    public static Image birthdayIcon;
    public static Image albumIcon;
    public static Image blogIcon;
    private static Image loadIcon;
    private static Image uploadBg;
    private static Image uploadIcon;
    private static Image uploadFlash1;
    private static Image uploadFlash2;
    private static Image uploadFlash3;
    private static Image uploadFlash4;
    public static Image recentVisitIcon;
    public static Image infoIcon;
    public static Image gossipBoardIcon;
    public static Image loginIcon;
    public static Image leftArrowIcon;
    public static Image rightArrowIcon;
    public static Image checkedIcon;
    public static Image itemBg;
    public static Image itemSelectedBg;
    public static Image menuSelectedBg;
    public static Image logoIcon;
    public static Image cameraIcon;
    public static Image stateIcon;
    public static Image[] tabIcons;
    public static Image[] topIcons;
    public static Image[] downIcons;
    public static Image[] buttonImages;
    public static Image[] inputBg;
    public String pageTitle;
    /**
     * Position 0..23 of the upload flash; frame / 6 picks one of four images.
     */
    private static int flashFrame;
    private static boolean flashForward = true;
    private static boolean sliding = false;
    /**
     * Queue length (uploads plus one) for which the extra icons last finished animating; 0 until
     * the first animation ends.
     */
    private static int shownCount = 0;
    /**
     * How far the upload bar has slid down, moved 5px per frame between 0 and uploadBgHeight.
     */
    private static int barOffset = 0;
    private static int uploadBgHeight;
    private static int slideIn1;
    private static int slideOut1;
    private static int slideIn2;
    private static int slideOut2;
    /**
     * Counts 14 down to 0 while the flash image is drawn clipped during an icon slide-out.
     */
    private static int flashClip = 14;

    /**
     * The constructor reads listFont and screenWidth, so both must be set first. For example, a 240px
     * width gives tileCount = 16 tiles, which cover 256px. init() runs from here, before any subclass
     * field initializers, so an override must not depend on its own fields.
     */
    public ListPage() {
        loadingWidth = listFont.stringWidth(loadingText) + 40;
        tileCount = screenWidth / 16 + 1;
        init();
    }

    /**
     * Recomputes the cached width at once because paintLoading sizes its box from loadingWidth;
     * listFont must be set before this is called.
     */
    public static void setLoadingText(String loadingText) {
        ListPage.loadingText = loadingText;
        loadingWidth = listFont.stringWidth(ListPage.loadingText) + 40;
    }

    protected void init() {
        apiClient = new ApiClient(this);
        menuItems = new Vector();
        // Rows start at y 29; the area above is not part of the scrollable list.
        contentBeginY = 29;
        contentEndY = screenHeight - 1;
        contentMiddleY = contentBeginY + ((contentEndY - contentBeginY) >> 1);
    }

    /**
     * Must run before any page paints, since the paint methods draw these static images without
     * null checks.
     */
    public static void loadIcons() {
        friendListIcon = ImageScaler.imageCache("/friend_list_icon.png");
        headIcon = ImageScaler.imageCache("/head.png");
        shareIcon = ImageScaler.imageCache("/share.png");
        statusIcon = ImageScaler.imageCache("/status.png");
        birthdayIcon = ImageScaler.imageCache("/birthday.png");
        bubbleIcon = ImageScaler.imageCache("/bubble.png");
        blogIcon = ImageScaler.imageCache("/4.png");
        albumIcon = ImageScaler.imageCache("/5.png");
        arrowBackIcon = ImageScaler.imageCache("/arrowback.png");
        loadIcon = ImageScaler.imageCache("/load.png");
        uploadBg = ImageScaler.imageCache("/uploadingBg.png");
        // Read right away because paintUploadBar uses it as the fully shown bar offset.
        uploadBgHeight = uploadBg.getHeight();
        uploadIcon = ImageScaler.imageCache("/uploading.png");
        uploadFlash1 = ImageScaler.imageCache("/uploading_flash1.png");
        uploadFlash2 = ImageScaler.imageCache("/uploading_flash2.png");
        uploadFlash3 = ImageScaler.imageCache("/uploading_flash3.png");
        uploadFlash4 = ImageScaler.imageCache("/uploading_flash4.png");
        recentVisitIcon = ImageScaler.imageCache("/recentVisit.png");
        infoIcon = ImageScaler.imageCache("/info.png");
        gossipBoardIcon = ImageScaler.imageCache("/gossip_board.png");
        loginIcon = ImageScaler.imageCache("/login.png");
        ImageScaler.imageCache("/wait_1.png");
        leftArrowIcon = ImageScaler.imageCache("/left_arrow.png");
        rightArrowIcon = ImageScaler.imageCache("/right_arrow.png");
        checkedIcon = ImageScaler.imageCache("/checkedicon.png");
        itemBg = ImageScaler.imageCache("/item_bg.png");
        itemSelectedBg = ImageScaler.imageCache("/item_selected_bg.png");
        menuSelectedBg = ImageScaler.imageCache("/menu_selected_bg.png");
        logoIcon = ImageScaler.imageCache("/logo.png");
        cameraIcon = ImageScaler.imageCache("/camera.png");
        stateIcon = ImageScaler.imageCache("/state.png");

        // Array order does not follow the file numbers: index 4 is 7.png and index 5 is 6.png.
        tabIcons = new Image[] { ImageScaler.imageCache("/0.png"), ImageScaler.imageCache("/1.png"), ImageScaler.imageCache("/2.png"), ImageScaler.imageCache("/3.png"), ImageScaler.imageCache("/7.png"), ImageScaler.imageCache("/6.png") };
        topIcons = new Image[] { ImageScaler.imageCache("/top3.png"), ImageScaler.imageCache("/top4.png") };
        downIcons = new Image[] { ImageScaler.imageCache("/down1.png"), ImageScaler.imageCache("/down2.png"), ImageScaler.imageCache("/down3.png"), ImageScaler.imageCache("/down4.png") };
        buttonImages = new Image[] { ImageScaler.imageCache("/button1.png"), ImageScaler.imageCache("/button2.png"), ImageScaler.imageCache("/button3.png"), ImageScaler.imageCache("/button11.png"), ImageScaler.imageCache("/button22.png"), ImageScaler.imageCache("/button33.png") };
        inputBg = new Image[] { ImageScaler.imageCache("/input1.png"), ImageScaler.imageCache("/input2.png"), ImageScaler.imageCache("/input3.png"), ImageScaler.imageCache("/input11.png"), ImageScaler.imageCache("/input22.png"), ImageScaler.imageCache("/input33.png") };
    }

    /**
     * Ends a touch stroke: a stroke counts as a tap when the finger is within ±3px of where it
     * first landed, otherwise as a scroll that picks a new selection.
     */
    protected void onDragEnd(int x, int y) {
        dragActive = false;
        if (dragY - y <= 3 && dragY - y >= -3) {
            dragging = false;
        }
        // After a scroll, t holds the bottom of row i relative to the content top. Rows before the
        // old selection are picked once their bottom plus their own height reaches contentEndY,
        // and rows from the old selection on are picked once their top is at or below
        // contentBeginY.
        if (dragging) {
            dragging = false;
            GameCanvas.keyHeld = false;
            lastDragY = 0;
            int t = 0;
            // Example: rows 30px high, scrollOffset -100, selectedIndex 0: row tops come out at
            // -71, -41, -11, 19 and 49, so row 4 is the first at or below 29 and becomes selected.
            for (int i = 0; i < itemCount; i++) {
                t += itemHeight(menuItems.elementAt(i));
                if (selectedIndex <= i) {
                    if (t - itemHeight(menuItems.elementAt(i)) + contentBeginY + scrollOffset >= contentBeginY) {
                        selectedIndex = i;
                        break;
                    }
                }
                if (selectedIndex >= i) {
                    if (t + itemHeight(menuItems.elementAt(i)) + contentBeginY + scrollOffset >= contentEndY) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
        } else {
            // A tap outside the content area does nothing; inside, the same running sum of
            // itemHeight finds the row under y, which is selected and then passed to onSelect.
            if (y > contentBeginY && y < contentEndY) {
                int t = 0;
                for (int i = 0; i < itemCount; i++) {
                    int h = itemHeight(menuItems.elementAt(i));
                    if (y >= t + contentBeginY + scrollOffset && y < t + contentBeginY + scrollOffset + h) {
                        selectedIndex = i;
                        onSelect();
                        break;
                    }
                    t += h;
                }
            }
        }
    }

    /**
     * Called for each touch move: the first call of a stroke stores its start in dragY, and moves
     * inside the content area shift scrollOffset by the distance since the last sample.
     */
    protected void onDragMove(int x, int y) {
        if (dragActive == false) {
            dragActive = true;
            dragY = y;
        }
        if (y > contentBeginY && y < contentEndY) {
            dragging = true;
            GameCanvas.keyHeld = true;
            // The first sample of a stroke only records its y, so the list doesn't jump by the
            // distance from 0.
            if (lastDragY != 0) {
                scrollOffset += y - lastDragY;
            }
            lastDragY = y;
        } else {
            // Leaving the content area ends the scroll so the next sample inside starts fresh.
            lastDragY = 0;
            dragging = false;
            GameCanvas.keyHeld = false;
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
        }
    }

    /**
     * Up (1) and down (2) move the selection; when it is already at the first or last row, the
     * same key cycles tabIndex instead. Example: tabCount 3, tabIndex 0 and key 1 give tabIndex 2.
     * afterKey runs in either case.
     */
    protected void handleKeyMove(int keyCode) {
        if (!tryMoveSelection(keyCode)) {
            switch (keyCode) {
                case 1:
                    tabIndex--;
                    if (tabIndex < 0) {
                        tabIndex = tabCount - 1;
                    }
                    break;
                case 2:
                    tabIndex++;
                    if (tabIndex > tabCount - 1) {
                        tabIndex = 0;
                    }
                    break;
            }
        }
        afterKey();
    }

    /**
     * Stores the press time that the 500ms hold checks compare against. Returns true whenever a
     * move is possible, even if scrolling is false and the selection stays put, so a tall row
     * being scrolled does not switch tabs.
     */
    protected boolean tryMoveSelection(int keyCode) {
        switch (keyCode) {
            case 1:
                GameCanvas.keyTime = System.currentTimeMillis();
                if (selectedIndex > 0) {
                    if (scrolling) {
                        selectedIndex = selectedIndex - 1;
                    }
                    return true;
                }
                break;
            case 2:
                GameCanvas.keyTime = System.currentTimeMillis();
                if (selectedIndex < itemCount - 1) {
                    if (scrolling) {
                        selectedIndex = selectedIndex + 1;
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    protected void afterKey() {
    }

    /**
     * A held key repeats only 500ms after the last press; keyMode 2 and 4 are the held up and down
     * modes, also used by updateTimers.
     */
    public final void onMenuKeyHeld() {
        if (System.currentTimeMillis() - GameCanvas.keyTime < 500L) {
            return;
        }
        if (GameCanvas.keyMode == 2 || GameCanvas.keyMode == 4) {
            dispatchMenuKey();
        }
    }

    /**
     * Same 500ms delay, then the carousel steps in the direction of the last key.
     */
    public final void onSideKeyHeld() {
        if (System.currentTimeMillis() - GameCanvas.keyTime < 500L) {
            return;
        }
        ImageCarousel.scrollStep(GameCanvas.lastKey);
    }

    /**
     * Run each tick: repeats held up or down by one row per call once the key has been held 500ms,
     * applies request and upload timeouts, and starts the one-shot update check and info upload.
     */
    protected void updateTimers() {
        if (System.currentTimeMillis() - GameCanvas.keyTime >= 500L) {
            if (GameCanvas.keyMode == 2) {
                if (selectedIndex > 0) {
                    GameCanvas.keyHeld = true;
                    if (scrolling) {
                        selectedIndex = selectedIndex - 1;
                    }
                }
            } else if (GameCanvas.keyMode == 4 && selectedIndex < itemCount - 1) {
                GameCanvas.keyHeld = true;
                if (scrolling) {
                    selectedIndex = selectedIndex + 1;
                }
            }
        }
        // request timed out after one minute
        if (RequestManager.textWorker != null && RequestManager.textWorker.active
                && System.currentTimeMillis() - RequestManager.textRequestTime > 60000L) {
            waitingForResponse = false;
            RequestManager.textWorker.active = false;
            // A login timeout sets errorCode 911339, which handleErrorCode answers with
            // checkLogin.
            if (LoginScreen.loggingIn) {
                ApiClient.errorCode = 911339;
                GameCanvas.dialog.show(DialogConstants.TYPE_CONFIRM, "登录超时，按“确认”键将重新尝试登录。");
            } else {
                // Other request timeouts switch server before showing the dialog.
                RequestManager.switchServer();
                GameCanvas.dialog.show(0, "网络请求超时，请稍后重新尝试。");
            }
        }
        // upload timed out after three minutes
        if (RequestManager.uploadWorker != null && RequestManager.uploadWorker.active
                && System.currentTimeMillis() - RequestManager.uploadStartTime > 180000L) {
            RequestManager.uploadWorker.active = false;
            RequestManager.uploading = false;
            // Both flags are cleared first, then the upload is cancelled.
            RequestManager.cancelUpload();
            GameCanvas.dialog.show(0, "上传图片发生超时，请稍后重新尝试。");
        }

        // check for updates once a week
        if (updateCheckPending && System.currentTimeMillis() - lastUpdateCheck > 604800000L) {
            // The flag is cleared so this runs once until it is set again; lastUpdateCheck is not
            // changed here.
            updateCheckPending = false;
            apiClient.checkUpdate(1);
        }

        if (infoUploadPending) {
            infoUploadPending = false;
            apiClient.uploadDeviceInfo();
            apiClient.uploadLoginInfo();
        }
    }

    /**
     * y is the selected row's screen top and h its height. Because paintList calls this every
     * frame, a row that fits is pulled into view in halving steps: bottom 340 against contentEndY
     * 319 moves it up 10px, then 5, and so on.
     */
    protected void scrollWithDirection(int y, int h) {
        if (dragging == true) {
            return;
        }
        // item fits inside the visible area
        if (h < contentEndY - contentBeginY) {
            if (y + h > contentEndY) {
                scrollOffset -= (y + h - contentEndY) >> 1;
            }
            if (y < contentBeginY) {
                scrollOffset += (contentBeginY - y) >> 1;
            }
            scrolling = true;
        } else if (GameCanvas.lastKey == 2) {
            // scroll down
            if (y + h > contentEndY) {
                // With the down key held (keyMode 4) lastKey stays 2 and the row keeps scrolling
                // each frame; a single press clears lastKey so it scrolls one step only.
                if (GameCanvas.keyMode == 4) {
                    scrollOffset -= (scrollStep << 1);
                } else {
                    scrollOffset -= (scrollStep << 1);
                    GameCanvas.lastKey = -1;
                }
                scrolling = false;
            } else {
                scrolling = true;
                // The bottom of the tall item is already visible, so the selection moves to the
                // next item, if there is one.
                if (selectedIndex < itemCount - 1) {
                    selectedIndex = selectedIndex + 1;
                }
            }
        } else if (GameCanvas.lastKey == 1) { // UP
            if (y < contentBeginY) {
                if (GameCanvas.keyMode == 2) {
                    scrollOffset += (scrollStep << 1);
                } else {
                    scrollOffset += (scrollStep << 1);
                    GameCanvas.lastKey = -1;
                }
                scrolling = false;
            } else {
                // The top of the tall row is already visible, so the selection moves to the
                // previous row.
                if (selectedIndex > 0) {
                    selectedIndex = selectedIndex - 1;
                }
                scrolling = true;
            }
        }
    }

    /**
     * Pulls the item at y toward contentMiddleY by half the distance plus 1px, so it always
     * reaches it. Scrolling back up never passes offset 0: if the distance is larger than the
     * remaining offset, only half the offset is undone.
     */
    protected final void clampScroll(int y) {
        if (dragging == true) {
            return;
        }
        if (y > contentMiddleY) {
            // Example: contentMiddleY 174 and y 200 move the offset by 13 + 1 = 14px.
            scrollOffset -= ((y - contentMiddleY) >> 1) + 1;
        }
        if (y < contentMiddleY && scrollOffset < 0) {
            // Example: y 100 and scrollOffset -20: the distance 74 exceeds 20, so the offset
            // becomes -10.
            if (contentMiddleY - y > -scrollOffset) {
                scrollOffset += (-scrollOffset) >> 1;
            } else {
                scrollOffset += ((contentMiddleY - y) >> 1);
            }
        }
        scrolling = true;
    }

    /**
     * A ListPage is pushed onto the screen stack and animated in with transition 1; any other
     * object is cast to Form, so other types throw ClassCastException.
     */
    protected static void openPage(final Object page) {
        if (page instanceof ListPage) {
            GameCanvas.screens.push((ListPage) page);
            GameCanvas.startTransition((ListPage) page, 1);
            return;
        }
        GameCanvas.midlet.setScreen((Form) page);
    }

    /**
     * Both request workers are stopped before the page is popped and animated out with transition
     * 2.
     */
    public void goBack() {
        RequestManager.stopTextWorker();
        RequestManager.stopFallbackWorker();
        // animate back
        GameCanvas.startTransition(GameCanvas.screens.pop(), 2);
    }

    protected final void openHomePage(String userId, String name) {
        openPage(new HomePage(userId, name));
    }

    /**
     * The heights here must match itemHeight(): lineCount × lineHeight + 15 for a FeedEntry and
     * height + 2 for anything else. Drag hit-testing, the scrollbar and scrollPosition depend on
     * that sum. Items outside the view, with 10px of slack below, are skipped but still advance t.
     */
    protected void paintList(Graphics g, int startX) {
        g.setFont(listFont);
        // Screen y of the current row, advanced by every row's height whether painted or not.
        int t = scrollOffset + contentBeginY;
        for (int i = 0; i < itemCount; i++) {
            if (menuItems.elementAt(i) instanceof FeedEntry) {
                FeedEntry entry = (FeedEntry) menuItems.elementAt(i);
                int h = entry.lineCount * lineHeight + 15;
                if (i == selectedIndex) {
                    // Painting changes scrollOffset, and sometimes selectedIndex, for the next
                    // frame; rows already drawn this frame use the old offset.
                    scrollWithDirection(t, h);
                    g.setColor(0xABDDFF);
                    g.fillRect(startX, t, screenWidth, h);
                    // The clip starts at startX so the 16px tiles don't draw to its left.
                    g.setClip(startX, 0, screenWidth, screenHeight);
                    // The highlight image is tiled tileCount times at 16px steps across the row.
                    for (int j = 0; j < tileCount; j++) {
                        g.drawImage(itemSelectedBg, startX + j * 16, t, 0);
                    }
                    g.setClip(0, 0, screenWidth, screenHeight);
                    entry.selected = true;
                } else {
                    entry.selected = false;
                }
                if (t + h >= contentBeginY && t <= contentEndY + 10) {
                    entry.paint(g, startX, t, h);
                    t += h;
                } else {
                    t += h;
                }
            } else {
                int h = ((ListItem) menuItems.elementAt(i)).height + 2;
                ListItem item = (ListItem) menuItems.elementAt(i);
                if (i == selectedIndex) {
                    scrollWithDirection(t, h);
                    // ListItem rows get no highlight here; the pressed flag is passed to the item
                    // instead.
                    item.pressed = true;
                } else {
                    item.pressed = false;
                }
                if (t + h >= contentBeginY && t <= contentEndY + 10) {
                    item.paint(g, startX, t);
                    t += h;
                } else {
                    t += h;
                }
            }
        }
    }

    /**
     * The text shows "新消息" for 1s and "按5" for the next 1s. blinkTime resets once both windows
     * have passed. The background is always sized to "新消息" + 10px, so it keeps its width when the
     * text changes.
     */
    protected final void paintNewMessage(Graphics g) {
        if (newMessageText != null) {
            String str;
            // Outside both windows, including the first call with blinkTime 0, the cycle restarts
            // and "新消息" is shown.
            if (System.currentTimeMillis() > blinkTime && System.currentTimeMillis() < blinkTime + 1000L) {
                str = "新消息";
            } else if (System.currentTimeMillis() > blinkTime + 1000L && System.currentTimeMillis() < blinkTime + 2000L) {
                str = "按5";
            } else {
                str = "新消息";
                blinkTime = System.currentTimeMillis();
            }
            int boxWidth = listFont.stringWidth("新消息") + 10;
            g.setColor(0xFFFFFF);
            // Drawn 26px above the bottom edge; with screenHeight 320 the box top is at 294.
            g.fillRect((screenWidth >> 1) - (boxWidth >> 1), screenHeight - 27 + 1, boxWidth, lineHeight);
            g.setColor(0xF97218);
            g.drawString(str, screenWidth >> 1, screenHeight - 27 + 1, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * The bar slides 5px per frame between hidden (barOffset 0) and fully shown (barOffset
     * uploadBgHeight). It is drawn at the right edge.
     */
    protected final void paintUploadBar(Graphics g) {
        // length below is the upload queue size plus one, so 1 means a single upload and 2 or 3
        // add icons at barX-14 and barX-30.
        int barX = screenWidth - 28;
        int barY = 2 + contentBeginY;
        // slide the bar in while uploading and out afterwards
        if (!RequestManager.uploading) {
            if (barOffset <= 0) {
                return;
            }
            barOffset -= 5;
            // While hidden, the bar's y is its height above the resting place, so sliding moves it
            // down into view.
            barY = 2 + contentBeginY + barOffset - uploadBgHeight;
        } else if (barOffset < uploadBgHeight) {
            barOffset += 5;
            barY = 2 + contentBeginY + barOffset - uploadBgHeight;
        }
        g.drawImage(uploadBg, barX + 18, barY - 3, Graphics.RIGHT | Graphics.TOP);
        int length = RequestManager.uploadQueue.size() + 1;
        if (length > 0) {
            // Both reveals run over 10 frames: the last four clipImage arguments go from (9, 0, 1,
            // 10) to (0, 0, 10, 10), after which shownCount records the new length and the icon is
            // drawn whole.
            if (shownCount != 2 && length > 1) {
                if (shownCount != 3 || length != 2) {
                    if (slideIn1 < 10) {
                        slideIn1++;
                        ImageScaler.clipImage(g, uploadIcon, barX - 14, barY + 2, 10 - slideIn1, 0, slideIn1, 10);
                        g.setClip(0, 0, screenWidth, screenHeight);
                    } else {
                        shownCount = length;
                        g.drawImage(uploadIcon, barX - 14, barY + 2, 0);
                    }
                }
            } else if (shownCount == 2 && length == 1) {
                // When the queue shrinks from 2 to 1, the first extra icon moves 15px right over
                // 15 frames and sets sliding; then the counters reset and shownCount becomes 1.
                if (slideOut1 < 15) {
                    sliding = true;
                    slideOut1++;
                    ImageScaler.clipImage(g, uploadIcon, barX - 14 + slideOut1, barY + 2, 0, 0, 10, 10);
                    g.setClip(0, 0, screenWidth, screenHeight);
                } else {
                    slideIn1 = 0;
                    slideOut1 = 0;
                    shownCount = length;
                }
            } else if (length > 1) {
                g.drawImage(uploadIcon, barX - 14, barY + 2, 0);
            }
            // The same reveal and slide-out for the second extra icon, which applies to a length
            // of 3; going from 3 to 2 slides both icons.
            if (shownCount != 3 && length == 3) {
                if (slideIn2 < 10) {
                    slideIn2++;
                    ImageScaler.clipImage(g, uploadIcon, barX - 30, barY + 2, 10 - slideIn2, 0, slideIn2, 10);
                    g.setClip(0, 0, screenWidth, screenHeight);
                } else {
                    shownCount = length;
                    g.drawImage(uploadIcon, barX - 30, barY + 2, 0);
                }
            } else if (shownCount == 3 && length == 2) {
                if (slideOut2 < 15) {
                    sliding = true;
                    slideOut2++;
                    ImageScaler.clipImage(g, uploadIcon, barX - 30 + slideOut2, barY + 2, 0, 0, 10, 10);
                    ImageScaler.clipImage(g, uploadIcon, barX - 14 + slideOut2, barY + 2, 0, 0, 10, 10);
                    g.setClip(0, 0, screenWidth, screenHeight);
                } else {
                    slideIn2 = 0;
                    slideOut2 = 0;
                    shownCount = length;
                    g.drawImage(uploadIcon, barX - 14, barY + 2, 0);
                }
            } else if (length > 2) {
                g.drawImage(uploadIcon, barX - 30, barY + 2, 0);
            }
        }
        Image flashImage = null;
        // ping-pong through the four flash frames
        if (flashFrame < 23 && flashFrame > 0) {
            if (flashForward) {
                flashFrame++;
            } else {
                flashFrame--;
            }
        } else {
            if (flashFrame == 23) {
                flashFrame -= 6;
            } else if (flashFrame == 0) {
                flashFrame += 6;
            }
            flashForward = !flashForward;
        }
        switch (flashFrame / 6) {
            case 0:
                flashImage = uploadFlash1;
                break;
            case 1:
                flashImage = uploadFlash2;
                break;
            case 2:
                flashImage = uploadFlash3;
                break;
            case 3:
                flashImage = uploadFlash4;
                break;
        }
        // After a slide-out the flash is drawn for 14 frames with x moving right one pixel a frame
        // and the clip width shrinking from 14 to 0, then sliding is cleared.
        if (sliding) {
            if (flashClip > 0) {
                flashClip--;
            } else {
                flashClip = 14;
                sliding = false;
            }
            ImageScaler.clipImage(g, flashImage, barX + (14 - flashClip), barY, 0, 0, flashClip, 14);
            g.setClip(0, 0, screenWidth, screenHeight);
            return;
        }
        g.drawImage(flashImage, barX, barY, 0);
    }

    /**
     * Draws the rounded loading box above the soft-key bar, with the spinner frame at the left and
     * loadingText after it.
     */
    protected final void paintLoading(Graphics g, int startX) {
        g.setFont(listFont);
        g.setColor(0xFEDC76);
        int boxHeight = lineHeight + 4;
        // Centred by shifting the difference; with screenWidth 240 and loadingWidth 100, boxX is
        // 70 plus startX.
        int boxX = (screenWidth - loadingWidth >> 1) + startX;
        int boxY;
        // 27px is the soft-key bar height and 2px the gap above it.
        if (softKeys != null) {
            boxY = screenHeight - 27 - 2 - boxHeight;
        } else {
            boxY = screenHeight - 3 - boxHeight;
        }
        g.fillRect(boxX, boxY + 1, loadingWidth, boxHeight - 1);
        // The top and bottom edges are drawn 1px shorter at each end than the fill, which rounds
        // the corners.
        g.drawLine(boxX + 1, boxY, boxX + loadingWidth - 2, boxY);
        g.drawLine(boxX + 1, boxY + boxHeight, boxX + loadingWidth - 2, boxY + boxHeight);
        g.setColor(0);
        // The 16px icon is centred vertically in the box; frame 11 passes 176 as the fifth
        // argument before the frame wraps to 0.
        ImageScaler.clipImage(g, loadIcon, boxX + 10, boxY + (boxHeight - 16 >> 1), animationFrame << 4, 0, 16, 16);
        g.setClip(0, 0, screenWidth, screenHeight);
        if (animationFrame < 11) {
            animationFrame++;
        } else {
            animationFrame = 0;
        }
        g.drawString(loadingText, boxX + 30, boxY + 2, 0);
    }

    protected static void paintBackArrow(Graphics g, int startX) {
        g.drawImage(arrowBackIcon, startX + screenWidth - 8, screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Mirrors clampScroll's cases so the highlight is drawn where that method is moving the row:
     * at contentMiddleY when the row is below it, at y + 2 when near the top, and at
     * contentMiddleY + 1 otherwise.
     */
    protected final void paintSelection(Graphics g, int startX, int y, int h) {
        g.setColor(0xABDDFF);
        g.setClip(startX, 0, screenWidth, screenHeight);
        if (y > contentMiddleY) {
            g.fillRect(startX, contentMiddleY, screenWidth, h);
            for (int i = 0; i < tileCount; i++) {
                g.drawImage(itemSelectedBg, startX + i * 16, contentMiddleY, 0);
            }
        } else if (y < contentMiddleY && scrollOffset < 0) {
            if (contentMiddleY - y > -scrollOffset) {
                g.fillRect(startX, y + 2, screenWidth, h);
                for (int i = 0; i < tileCount; i++) {
                    g.drawImage(itemSelectedBg, startX + i * 16, y + 2, 0);
                }
            } else {
                g.fillRect(startX, contentMiddleY + 1, screenWidth, h);
                for (int i = 0; i < tileCount; i++) {
                    g.drawImage(itemSelectedBg, startX + i * 16, contentMiddleY + 1, 0);
                }
            }
        } else {
            g.fillRect(startX, y + 2, screenWidth, h);
            for (int i = 0; i < tileCount; i++) {
                g.drawImage(itemSelectedBg, startX + i * 16, y + 2, 0);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Drawn only when the content is taller than the view.
     */
    protected void paintScrollbar(Graphics g, int startX) {
        int height = contentHeight();
        if (height <= contentEndY - contentBeginY) {
            return;
        }
        g.setColor(0x637BAC);
        g.fillRect(screenWidth - 4 + startX, contentBeginY + 2, 1, contentEndY - 4 - contentBeginY);
        // Example: view 290px, 50 rows: 286 / 50 = 5, raised to the minimum of 290 >> 4 = 18.
        int thumbHeight = (contentEndY - 4 - contentBeginY) / itemCount;
        if (thumbHeight < contentEndY - contentBeginY >> 4) {
            thumbHeight = contentEndY - contentBeginY >> 4;
        }
        // Example: contentHeight 1500, scrollPosition 750, thumb 18: (284 - 18) × 750 / 1500 =
        // 133.
        int thumbY = (contentEndY - 6 - contentBeginY - thumbHeight) * scrollPosition() / height;
        g.fillRect(screenWidth - 5 + startX, thumbY + contentBeginY + 3, 3, thumbHeight);
    }

    protected final void setImageStrip(Image[] images) {
        imageCarousel = new ImageCarousel(images);
    }

    /**
     * The text is clipped to the screen width minus 26px.
     */
    protected final void setTextStrip(String text) {
        imageCarousel = new ImageCarousel(
                TextUtil.clipText(listFont, text, screenWidth - 26));
    }

    protected final void setSoftKeys(String leftLabel, String rightLabel) {
        softKeys = new BottomBar();
        softKeys.setLabels(leftLabel, rightLabel);
    }

    public final void setMenu(ListPage parent, String[] items) {
        scrollMenu = new ScrollMenu(parent, items);
    }

    public final void setSubMenu(ListPage parent, String[] items, int menuY) {
        subMenu = new ScrollMenu(parent, items, menuY);
    }

    public void addFixedItems() {
    }

    /**
     * Nothing is added unless pageNumber × pageSize < totalCount. With the defaults (1 × 10 and
     * totalCount 0) this method adds nothing.
     */
    public void addItemIfRoom(String text) {
        if (pageNumber * pageSize < totalCount) {
            ListItem item = new ListItem();
            item.setSeparator(text);
            itemCount++;
            menuItems.addElement(item);
        }
    }

    /**
     * Keeps itemCount in step with menuItems.
     */
    public final void addItem(String label) {
        ListItem item = new ListItem();
        item.setTextBlock(label);
        menuItems.addElement(item);
        itemCount++;
    }

    /**
     * The current labels are saved into savedLeftLabel and savedRightLabel so closeMenu can restore them.
     */
    public final void openMenu() {
        scrollMenu.visible = true;
        if (softKeys != null) {
            softKeys.savedLeftLabel = softKeys.leftLabel;
            softKeys.savedRightLabel = softKeys.rightLabel;
            softKeys.setLabels("选择", "取消");
        }
    }

    /**
     * subMenu must have been set with setSubMenu first, since closeSubMenu sets it to null.
     */
    public final void openSubMenu() {
        subMenu.visible = true;
        if (softKeys != null) {
            softKeys.savedLeftLabel = softKeys.leftLabel;
            softKeys.savedRightLabel = softKeys.rightLabel;
            softKeys.setLabels("选择", "取消");
        }
    }

    /**
     * The menu object is kept so openMenu can show it again.
     */
    public final void closeMenu() {
        if (scrollMenu != null && scrollMenu.visible) {
            scrollMenu.visible = false;
            scrollMenu.selecting = false;
            if (softKeys != null) {
                softKeys.setLabels(softKeys.savedLeftLabel, softKeys.savedRightLabel);
            }
        }
    }

    public final void closeSubMenu() {
        if (subMenu != null && subMenu.visible) {
            subMenu.visible = false;
            // Dropped, unlike scrollMenu, so a later openSubMenu needs a new setSubMenu.
            subMenu = null;
            if (softKeys != null) {
                softKeys.setLabels(softKeys.savedLeftLabel, softKeys.savedRightLabel);
            }
        }
    }

    /**
     * The main menu takes keys before the submenu; FIRE (5) runs the confirm hook while the menu
     * is still visible, then closes it, and other keys go to the menu.
     */
    public final void dispatchMenuKey() {
        if (scrollMenu != null && scrollMenu.visible) {
            if (GameCanvas.lastKey == 5) { // FIRE
                onMenuConfirm();
                closeMenu();
                return;
            }
            scrollMenu.handleAction(GameCanvas.lastKey);
            return;
        }
        if (subMenu != null && subMenu.visible) {
            if (GameCanvas.lastKey == 5) { // FIRE
                onSubMenuConfirm();
                closeSubMenu();
                return;
            }
            subMenu.handleAction(GameCanvas.lastKey);
        }
    }

    protected void onSelect() {
    }

    protected void onBackPressed() {
        goBack();
    }

    public void onFormConfirm() {
    }

    public void onFormCancel() {
    }

    public void onMenuConfirm() {
    }

    public void onSubMenuConfirm() {
    }

    /**
     * Acts on the pending error code once and then clears it to 0; codes not listed here are just
     * cleared.
     */
    protected void handleErrorCode() {
        System.out.println("-------------------errorCode2: " + ApiClient.errorCode);
        switch (ApiClient.errorCode) {
            case 911339:
                // 911339 is also set by the login timeout in updateTimers.
                apiClient.checkLogin();
                break;
            case 911340:
                Renren.logout();
                break;
            case 911341:
                GameCanvas.midlet.quit();
                break;
            case 911345:
                openPage(new NoticePage(this,
                        "常见问题解答(FAQ)",
                        "Q:人人手机客户端要收费吗？\n"
                                + "A:客户端的下载和使用是完全免费的。\n\n"
                                + "Q:联通用户接入点如何设置：\n"
                                + "A:联通2G手机接入点设置：连接名称：联通2G手机上网，接入点： uniwap，代理服务器地址为： 10.0.0.172，端口： 80。联通3G手机接入点设置： 连接名称：联通3G手机上网，接入点： 3gwap，代理服务器地址为： 10.0.0.172，端口： 80。\n\n"
                                + "Q:移动用户接入点如何设置：\n"
                                + "A:CMWAP和CMNET是移动提供的两种GPRS的接入方式，中国移动CMWAP接入也叫“移动梦网”，因为是使用代理接入互联网的方式，所以速度相比CMNET要慢些。并不是所有品牌的卡都支持CMNET的接入方式，详细可咨询当地运营商。\n\n"
                                + "Q:登录界面的“使用代理”有什么作用?\n"
                                + "A:因为地区网络差异，移动用户在使用移动梦网（CMWAP）如果出现不能登录的情况，勾选“使用代理”后再尝试登录，使用CMNET或WIFI的用户，不用勾选这个选项。\n\n"
                                + "Q:提示“安全设置不允许进行网络访问！”是怎么回事?\n"
                                + "A:客户端在访问网络时，手机系统出于安全考虑会询问您“是否允许应用程序使用网络收发数据”，如果您不小心选择了“否”，手机人人将不能访问网络，再次发生网络请求时，有些手机系统将不再提示用户，这时您只能通过重启程序，在下次询问时选“是”。\n\n"
                                + "Q：为什么上传照片时提示“连接服务器失败”？\n"
                                + "A：一种情况是有可能您当时的网络服务出现中断，可以稍后再试；\n"
                                + "另一种情况是由于您的手机采用了cmwap方式接入网络，而照片的大小过大，造成上传失败。建议采用cmnet方式接入网络。"));
                break;
            case 911348:
                if (GameCanvas.currentScreen instanceof CameraCapture) {
                    ((CameraCapture) GameCanvas.currentScreen).reset();
                }
                break;
        }
        ApiClient.errorCode = 0;
    }

    /**
     * Sums menuItems.size() rows rather than itemCount, so the two must agree for the scrollbar to
     * match the painted list.
     */
    protected int contentHeight() {
        int total = 0;
        int s = menuItems.size();
        for (int i = 0; i < s; i++) {
            total += itemHeight(menuItems.elementAt(i));
        }
        return total;
    }

    /** Returns the pixel offset of the selected item within the scrollable content. */
    protected int scrollPosition() {
        int total = 0;
        for (int i = 0; i < selectedIndex; i++) {
            total += itemHeight(menuItems.elementAt(i));
        }
        // For a row taller than the view the thumb follows scrollOffset instead, so it moves while
        // the row scrolls.
        int selH = itemHeight(menuItems.elementAt(selectedIndex));
        if (selH > contentEndY - contentBeginY) {
            return -scrollOffset;
        }
        return total;
    }

    /**
     * An item that is not a FeedEntry is cast to ListItem. Any other type throws
     * ClassCastException.
     */
    protected static int itemHeight(Object item) {
        // Example: a FeedEntry with 3 lines and lineHeight 16 is 63px; a ListItem of height 28 is
        // 30px.
        int h = 0;
        if (item instanceof FeedEntry) {
            h += ((FeedEntry) item).lineCount * lineHeight + 15;
        } else {
            h += ((ListItem) item).height + 2;
        }
        return h;
    }
}
