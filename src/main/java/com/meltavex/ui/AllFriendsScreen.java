/*
 * Shows the whole friend list as a scrolling list of ChatMessage entries and lets the user act on
 * one friend through a submenu. The constructor sets the layout and asks apiClient to load the
 * list. The header alternates between an index hint and the friend count, and a typed letter hint
 * moves the selection after a pause. Each row is one line tall except the selected one, which
 * takes two lines and requests that friend's avatar through RequestManager, with this screen as
 * the request listener.
 */
package com.meltavex.ui;

import com.meltavex.api.Request;
import com.meltavex.api.RequestManager;
import com.meltavex.base.GameCanvas;
import com.meltavex.chat.ChatMessage;
import com.meltavex.chat.FriendListScreen;
import javax.microedition.lcdui.Graphics;

/** 全部好友页面。 */
public final class AllFriendsScreen
        extends FriendListScreen {
    /**
     * The header is one row tall and rows are one text line plus 4 px. offsetX 15 is the left
     * inset for icons and text and also sets the header margins in paintHeader. emptyListText
     * stays on screen until the load started on the last line fills the list.
     */
    public AllFriendsScreen() {
        initInitialMap();
        emptyListText = "读取全部好友...";
        setTextStrip(
                "你的所有好友");

        softKeys = null;
        contentEndY
                = screenHeight - 1;
        rowHeight = lineHeight + 4;
        iconWidth = friendListIcon.getWidth();
        headerHeight = rowHeight;
        offsetX = 15;
        apiClient.loadFriendList();
    }

    protected final void
            onSelect() {
        if (itemCount > 0 && itemCount > 0) {
            // The submenu is anchored one row below the selected row's top, computed from the
            // scroll position plus the content top, so it opens under the friend's title line.
            setSubMenu(
                    this,
                    new String[] {
                            "个人主页",
                            "留言",
                            "站内信" },
                    scrollPosition()
                            + scrollOffset
                            + contentBeginY
                            + rowHeight);
            openSubMenu();
        }
    }

    public final void
            onSubMenuConfirm() {
        // The entry comes from menuItems at selectedIndex, so every choice applies to the row that
        // was highlighted when the submenu opened; the site message is addressed by that friend's
        // peerId.
        ChatMessage
                entry =
                        (ChatMessage) menuItems
                                .elementAt(selectedIndex);
        switch (subMenu.selectedIndex) {
            case 0:
                openHomePage(entry.peerId,
                        entry.title);
                break;
            case 1:
                inputForm =
                        new InputForm(
                                "写新留言", this);
                inputForm.setupReply(0);
                openPage(inputForm);
                break;
            case 2:
                openPage(
                        new SiteMessageForm(
                                entry.peerId,
                                this));
                break;
        }
    }

    protected final void onBackPressed() {
        goBack();
    }

    /**
     * The header bar ends at y and leaves 2 * offsetX of margin on each side: with offsetX 15 on a
     * 240 px screen it starts 30 px in and is 180 px wide.
     */
    public final void paintHeader(
            Graphics g, int x, int y) {
        int start_x = x + offsetX * 2;
        int start_y =
                y - headerHeight + 1;
        int width =
                screenWidth - 4
                        * offsetX;
        g.setColor(0xfedc76);
        g.fillRect(start_x, start_y,
                width, headerHeight);
        g.setColor(0);
        if (letterHint == null) {
            // Subtraction binds tighter than >>, so this is (headerHeight - rowHeight + 2) >>
            // 1. With both set to the same row height, it is 1.
            int text_offset =
                    headerHeight
                            - (rowHeight - 2) >> 1;
            // Without a letter hint the text follows a cycle timed from hintTime: under 2000 ms it
            // shows indexHint, from 2000 to 4000 ms the friend count, and past 4000 ms the count
            // again while hintTime is reset, which starts the cycle over.
            if (System
                    .currentTimeMillis()
                    - hintTime < 2000L) {
                g.drawString(indexHint, x
                        + screenCenterX,
                        start_y
                                + text_offset
                                + 1, Graphics.TOP | Graphics.HCENTER);
            } else {
                if (System
                        .currentTimeMillis()
                        - hintTime < 4000L) {
                    g
                            .drawString(
                                    "全部好友("
                                            + itemCount
                                            + ")",
                                    x
                                            + screenCenterX,
                                    start_y
                                            + text_offset
                                            + 1,
                                    Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawString(
                            "全部好友("
                                    + itemCount
                                    + ")",
                            x
                                    + screenCenterX,
                            start_y
                                    + text_offset
                                    + 1, Graphics.TOP | Graphics.HCENTER);
                    hintTime =
                            System
                                    .currentTimeMillis();
                }
            }
        } else {
            g.drawString(letterHint, x
                    + screenCenterX,
                    start_y
                            + (headerHeight
                                    - (rowHeight - 2) >> 1)
                            + 1, Graphics.TOP | Graphics.HCENTER);
            // A pending letter hint replaces the header text, and the selection jumps only after
            // 1000 ms have passed since letterTime.
            if (System
                    .currentTimeMillis()
                    - letterTime > 1000L) {
                // Picks the first friend whose sortKey equals the hint; if none matches, the loop
                // stops on the last item, so the selection lands at the end. With an empty list
                // the loop does not run and selectedIndex is left as it was.
                for (int i = 0; i < itemCount; i++) {
                    ChatMessage
                            o =
                                    (ChatMessage) menuItems
                                            .elementAt(i);
                    if (letterHint
                            .equals(o.sortKey)) {
                        selectedIndex = i;
                        break;
                    }
                    if (i == itemCount - 1) {
                        selectedIndex = i;
                        break;
                    }
                }
                // Clearing letterHint here means each hint causes one jump, and the header returns
                // to the count display.
                letterHint = null;
                keyPressCount = -1;
            }
        }
    }

    public final void paintRows(
            Graphics g, int x, int y) {
        for (int i = 0; i < itemCount; i++) {
            ChatMessage
                    c =
                            (ChatMessage) menuItems
                                    .elementAt(i);
            // A row's top is y + i * rowHeight; rows whose top lies more than two rows above
            // contentBeginY, or below contentEndY, are skipped.
            int start_y =
                    y + i * rowHeight;
            if (start_y
                    + (rowHeight << 1) < contentBeginY
                    || start_y > contentEndY) {
                continue;
            }
            // When no key is held the selected row is two lines tall, so every later row is pushed
            // down one row height to make room; while a key is held all rows stay one line.
            if (!GameCanvas.keyHeld && i > selectedIndex) {
                start_y += rowHeight;
            }
            g.setColor(0);
            int x_offset = 0;
            if (!GameCanvas.keyHeld
                    && selectedIndex == i) {
                // Only the selected friend gets an avatar. Until it arrives the generic icon is
                // drawn, centred on the two-line block.
                if (c.avatar == null) {
                    x_offset = iconWidth;
                    g
                            .drawImage(
                                    friendListIcon,
                                    x
                                            + offsetX,
                                    start_y
                                            + rowHeight,
                                    Graphics.VCENTER | Graphics.LEFT);
                    // An avatar request is sent only when none is in flight and more than
                    // loadDelay ms have passed since the last one. loadingIndex records which
                    // entry the pending result belongs to.
                    if (selectedIndex == i
                            && !loadingAvatar
                            && System
                                    .currentTimeMillis()
                                    - lastLoadTime > loadDelay) {
                        lastLoadTime =
                                System
                                        .currentTimeMillis();
                        loadingAvatar = true;
                        loadingIndex =
                                c.index;
                        avatarRequest =
                                new Request(
                                        c.peerId, 0,
                                        false);
                        avatarRequest
                                .setListener(this);
                        RequestManager
                                .submit(
                                        avatarRequest,
                                        Request.MODE_RESIZE_LARGE);
                    }
                } else {
                    // A loaded avatar shifts the text by a fixed 32 px instead of the icon width.
                    x_offset = 32;
                    g
                            .drawImage(
                                    c.avatar,
                                    x
                                            + offsetX,
                                    start_y
                                            + rowHeight,
                                    Graphics.VCENTER | Graphics.LEFT);
                }
            } else {
                // Unselected rows centre the generic icon in their single line.
                x_offset = iconWidth;
                g
                        .drawImage(
                                friendListIcon,
                                x
                                        + offsetX,
                                start_y
                                        + (rowHeight >> 1),
                                Graphics.VCENTER | Graphics.LEFT);
            }
            // The title goes on the first line after the icon and a 5 px gap; the subtitle appears
            // only on the selected row's second line.
            g.drawString(c.title, x
                    + x_offset
                    + offsetX + 5,
                    start_y + 1, 0);
            if (!GameCanvas.keyHeld
                    && selectedIndex == i) {
                g
                        .drawString(
                                c.subtitle,
                                x
                                        + x_offset
                                        + offsetX
                                        + 5,
                                start_y
                                        + rowHeight
                                        + 1,
                                0);
            }
        }
    }
}
