/*
 * Shows the replies to one status as a list: row 0 is an input row for adding a reply, followed by
 * FeedEntry replies loaded page by page through apiClient. A type 4 item loads the next page when
 * chosen. Text typed in inputForm is sent with apiClient.replyStatus and echoed at once with
 * addReply. pendingReply picks the kind of reply: when it is set, the reply goes to the status
 * itself; when it is clear, it answers the selected entry's author.
 */
package com.meltavex.ui;

import com.meltavex.base.ListPage;
import com.meltavex.base.LoginScreen;
import com.meltavex.core.util.DateUtil;

/** 评论页面。 */
public final class FeedScreen
        extends ListPage {
    private String ownerId;
    public String statusId;
    private boolean pendingReply;
    private String replyText;

    /**
     * 评论页面的构造函数。
     */
    public FeedScreen(int type,
            String caption,
            String statusId,
            String ownerId) {
        this.ownerId = ownerId;
        this.statusId = statusId;
        setTextStrip(caption);
        // The input row is added before any reply, so replies start at index 1.
        ListItem entry = new ListItem();
        entry.setInput("添加回复");
        menuItems.addElement(entry);
        itemCount++;
        pageSize = 30;
        inputForm =
                new InputForm("回复", this);
        inputForm.setupText("", null, 500, 0);
        apiClient.loadStatusReply(ownerId, statusId);
    }

    public final void addReply(
            String replyId,
            String authorId,
            String authorName,
            String content,
            String time,
            int bestFlag, int otherFlag) {
        ListItem placeholder;
        // When the list holds exactly the input row and one other item, a type 10 ListItem at
        // index 1 is removed before the new reply is appended.
        if (itemCount == 2) {
            Object first =
                    menuItems.elementAt(1);
            if (first instanceof ListItem) {
                placeholder = (ListItem) first;
                if (placeholder.type == 10) {
                    menuItems
                            .removeElement(placeholder);
                    itemCount--;
                }
            }
        }
        FeedEntry newReply =
                new FeedEntry(91102,
                        replyId, authorId,
                        authorName, content,
                        time, 0, 0);
        menuItems.addElement(newReply);
        itemCount++;
    }

    protected final boolean
            tryMoveSelection(int keyCode) {
        Object currentItem;
        ListItem item;
        super
                .tryMoveSelection(keyCode);
        switch (keyCode) {
            case 2:
            case 4:
            case 6:
            case 7:
            case 3:
            case 21:
            case 20:
            case 1: {
                return false;
            }
        }
        currentItem =
                menuItems
                        .elementAt(selectedIndex);
        if (currentItem instanceof ListItem) {
            item = (ListItem) currentItem;
            if (item.type != 2) {
                return false;
            }
            pendingReply = true;
            inputForm.inputField.setString("");
            ListPage.openPage(inputForm);
        }
        return false;
    }

    public final void
            onSelect() {
        if (itemCount <= 0) {
            return;
        }
        Object item =
                menuItems
                        .elementAt(selectedIndex);
        if (item instanceof FeedEntry) {
            FeedEntry entry =
                    (FeedEntry) item;
            // The user's own replies get no submenu.
            if (!entry.sourceId
                    .equals(LoginScreen.userId)) {
                setSubMenu(this, new String[] {
                        "回复"
                                + entry.actorName,
                        entry.actorName
                                + "的主页" },
                        scrollPosition()
                                + scrollOffset
                                + contentBeginY
                                + (ListPage
                                        .itemHeight(menuItems
                                                .elementAt(selectedIndex)) >> 1));
                openSubMenu();
            }
            return;
        }
        if (item instanceof ListItem) {
            ListItem feedItem =
                    (ListItem) item;
            if (feedItem.type == 4) {
                // itemCount is reduced first, so removeElementAt takes the old last item. pageNumber
                // is incremented before replies are requested again.
                itemCount--;
                // For example, with 32 items and the load item at index 31, itemCount becomes 31,
                // index 31 is removed, and the selection moves back one row.
                selectedIndex--;
                menuItems
                        .removeElementAt(itemCount);
                pageNumber++;
                apiClient.loadStatusReply(ownerId,
                        statusId);
                return;
            }
            if (feedItem.type == 2) {
                pendingReply = true;
                inputForm =
                        new InputForm(
                                "回复评论", this);
                inputForm.setupText("", null, 500,
                        0);
                inputForm.inputField.setString("");
                ListPage.openPage(inputForm);
            }
        }
    }

    public final void
            onSubMenuConfirm() {
        switch (subMenu.selectedIndex) {
            case 0:
                // Reopens the shared form with pendingReply left clear, so onFormConfirm treats
                // the text as a reply to the selected entry.
                inputForm.inputField
                        .setString("");
                ListPage.openPage(inputForm);
                break;
            case 1:
                FeedEntry
                        entry =
                                (FeedEntry) menuItems
                                        .elementAt(selectedIndex);
                openHomePage(entry.sourceId,
                        entry.actorName);
                break;
        }
    }

    public final void onFormConfirm() {
        replyText =
                inputForm.inputField
                        .getString();
        // A reply to the status is sent first and then echoed locally under the name 我 with the
        // current time.
        if (pendingReply) {
            pendingReply = false;
            apiClient.replyStatus("", ownerId,
                    statusId, replyText);
            addReply("",
                    LoginScreen.userId,
                    "我", replyText,
                    DateUtil.currentTime(), 0, 0);
            return;
        }
        // Otherwise the selected entry is still the one chosen in the submenu: its author is named
        // in the echoed text, and its sourceId goes with the request.
        FeedEntry entry =
                (FeedEntry) menuItems
                        .elementAt(selectedIndex);
        addReply("",
                LoginScreen.userId, "我",
                "回复 "
                        + entry.actorName
                        + "："
                        + replyText, DateUtil
                        .currentTime(), 0, 0);
        apiClient.replyStatus(entry.sourceId,
                ownerId, statusId, replyText);
    }

    public final void removeLastReply() {
        // Takes the last list item, which must be a FeedEntry or the cast fails, and moves the
        // selection onto the new last item.
        FeedEntry staleEntry =
                (FeedEntry) menuItems
                        .elementAt(itemCount - 1);
        itemCount--;
        selectedIndex =
                itemCount - 1;
        menuItems
                .removeElement(staleEntry);
    }
}
