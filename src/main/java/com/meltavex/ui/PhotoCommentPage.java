/*
 * Shows one photo with its comments and lets the user post or reply to comments, share the photo,
 * or delete it. The constructor adds fixed rows, then requests the photo data; comments arrive
 * later through addComment as FeedEntry items appended after the fixed rows. A loading row is
 * dropped by updateTimers once the photo item has a height. Each input form sets pendingAction
 * before it opens, and onFormConfirm reads it to decide which API call to make and which local
 * echo to append. Deletion goes through a confirm dialog that sets ApiClient.errorCode, which
 * handleErrorCode then acts on.
 */
package com.meltavex.ui;

import javax.microedition.lcdui.Graphics;
import com.meltavex.api.ApiClient;
import com.meltavex.core.util.DateUtil;
import com.meltavex.base.GameCanvas;
import com.meltavex.base.ListPage;
import com.meltavex.base.LoginScreen;

public final class PhotoCommentPage extends ListPage
{
    /**
     * Set just before an input form opens and read by onFormConfirm.
     */
    private int pendingAction;

    private String photoId;
    private String ownerId;

    /**
     * Guards updateTimers so the loading row is removed only once, not on every tick.
     */
    private boolean loadingRemoved;

    public PhotoCommentPage(String uid, String pid, String title, String passwordHash)
    {
        ownerId = uid;
        photoId = pid;

        // A null or empty title leaves no title strip and moves the content to the top with
        // contentBeginY 0.
        if (title != null && title.length() != 0)
            setTextStrip(title);
        else
            contentBeginY = 0;

        pageSize = 100;

        // Fixed rows come first, in the order photo (0), loading text (1), delete or share (2),
        // post comment (3).
        addFixedItems();

        apiClient.loadPhotoAbout(uid, pid, pageNumber, pageSize, passwordHash, 1);
    }

    public final void addFixedItems()
    {
        ListItem item = new ListItem();
        item.setPhotoInfo(photoId, ownerId);
        menuItems.addElement(item);
        itemCount++;

        item = new ListItem();
        item.setTextBlock("   正在读取照片...");

        menuItems.addElement(item);
        itemCount++;

        // The current user's photos, or ones with an empty owner id, get a delete row; all others
        // get a share row.
        if (ownerId.equals(LoginScreen.userId) || ownerId.equals(""))
        {
            item = new ListItem();
            item.setSeparator("删除该照片");
            menuItems.addElement(item);
            itemCount++;
        }
        else
        {
            item = new ListItem();
            item.setSeparator("分享该照片");
            menuItems.addElement(item);
            itemCount++;
        }

        item = new ListItem();
        item.setSeparator("发表评论");
        menuItems.addElement(item);
        itemCount++;
    }

    /**
     * A ListItem of type 10 is removed only when the list holds exactly four items and it sits at
     * index 3; after that the new comment is appended at the end, so comments appear in call
     * order.
     */
    public final void addComment(String sId, String actorId, String actorName, String text, String date, int contextLength, int wFlag)
    {
        // Check and remove NO_CONTENT item.
        if (itemCount == 4)
        {
            Object o = menuItems.elementAt(3);

            if (o instanceof ListItem)
            {
                ListItem noItem;

                if ((noItem = (ListItem)o).type == 10)
                {
                    menuItems.removeElement(noItem);
                    itemCount--;
                }
            }
        }

        FeedEntry entry = new FeedEntry(91102, sId, actorId, actorName, text, date, 0, wFlag);
        menuItems.addElement(entry);
        itemCount++;
    }

    public final void updateTimers()
    {
        super.updateTimers();

        // Index 0 always holds the photo item added first by addFixedItems.
        ListItem photoItem = (ListItem)menuItems.elementAt(0);

        // Once the photo item has a nonzero height the loading row at index 1 is removed; the flag
        // stops a later tick from removing the row that has moved into index 1.
        if (!loadingRemoved && photoItem.height > 0)
        {
            // Remove first photo loading item.
            loadingRemoved = true;
            menuItems.removeElementAt(1);
            itemCount--;
        }
    }

    public final void onSelect()
    {
        // A selected row is either a ListItem (the fixed rows) or a FeedEntry (a comment).
        Object o = menuItems.elementAt(selectedIndex);

        if (o instanceof ListItem)
        {
            ListItem item = (ListItem)o;

            // The photo itself.
            if (item.type == 19)
                return;

            // Rows are matched by title prefix; the code 911344 is stored before the dialog so
            // that handleErrorCode knows to delete the photo.
            if (item.title.startsWith("删除该照片"))
            {
                ApiClient.errorCode = 911344;
                GameCanvas.dialog.show(DialogConstants.TYPE_CONFIRM, "确定要删除该照片吗？");
            }
            else if (item.title.startsWith("分享该照片"))
            {
                // pendingAction tells onFormConfirm which form returned: 0 posts a comment, 1 replies to
                // a comment, 2 shares.
                pendingAction = 2;
                inputForm = new InputForm("添加到我的分享", this);
                inputForm.setupComment();
                openPage(inputForm);
            }
            else if (item.title.startsWith("发表评论"))
            {
                // Open feed reply.
                pendingAction = 0;
                inputForm = new InputForm("发表评论", this);
                inputForm.setupReply(0);
                openPage(inputForm);
            }
        }
        else if (o instanceof FeedEntry)
        {
            FeedEntry entry = (FeedEntry)o;

            // Only comments of other users get the sub menu.
            if (!entry.sourceId.equals(LoginScreen.userId))
            {
                // The sub menu is placed at the middle of the selected row: scroll position plus
                // offset plus content top plus half the row height, so a 40 pixel row adds 20.
                setSubMenu(this, new String[]
                    {
                        "回复" + entry.actorName,
                        entry.actorName + "的主页"
                    },
                    scrollPosition() + scrollOffset + contentBeginY + (itemHeight(menuItems.elementAt(selectedIndex)) >> 1));

                openSubMenu();
            }
        }
    }

    public final void onFormConfirm()
    {
        switch (pendingAction)
        {
            case 0: // Reply.
                // The checked state of the first option is passed both to addPhotoComment and as
                // the whisper flag of the local copy, which is appended right away without waiting
                // for a server reply.
                final String replyWord = inputForm.inputField.getString();

                boolean[] whisper = new boolean[1];
                inputForm.optionGroup.getSelectedFlags(whisper);

                if (whisper[0] == true)
                {
                    apiClient.addPhotoComment(ownerId, photoId, "", replyWord, 1);
                    addComment("", LoginScreen.userId, "我", replyWord + "[手机发送]", DateUtil.currentTime(), 0, 1);
                }
                else
                {
                    apiClient.addPhotoComment(ownerId, photoId, "", replyWord, 0);
                    addComment("", LoginScreen.userId, "我", replyWord + "[手机发送]", DateUtil.currentTime(), 0, 0);
                }

                // Moves the selection to the comment just appended.
                selectedIndex = itemCount - 1;
                break;

            case 1: // Reply to one comment.
                // Relies on selectedIndex still pointing at the comment the sub menu was opened
                // for.
                FeedEntry comment = (FeedEntry)menuItems.elementAt(selectedIndex);
                final String commentReply = inputForm.inputField.getString();

                // With no option group the reply is always sent and shown with flag 1.
                if (inputForm.optionGroup == null)
                {
                    apiClient.addPhotoComment(ownerId, photoId, comment.sourceId, commentReply, 1);
                    addComment("", LoginScreen.userId, "我", "回复 " + comment.actorName + "：" +
                        commentReply + "[手机发送]", DateUtil.currentTime(), 0, 1);
                }
                else
                {
                    boolean[] replyWhisper = new boolean[1];
                    inputForm.optionGroup.getSelectedFlags(replyWhisper);

                    if (replyWhisper[0] == true)
                    {
                        apiClient.addPhotoComment(ownerId, photoId, comment.sourceId, commentReply, 1);
                        addComment("", LoginScreen.userId, "我", "回复 " + comment.actorName + "：" +
                            commentReply + "[手机发送]", DateUtil.currentTime(), 0, 1);
                    }
                    else
                    {
                        apiClient.addPhotoComment(ownerId, photoId, comment.sourceId, commentReply, 0);
                        addComment("", LoginScreen.userId, "我", "回复 " + comment.actorName + "：" +
                            commentReply + "[手机发送]", DateUtil.currentTime(), 0, 0);
                    }
                }

                // Select last item.
                selectedIndex = itemCount - 1;
                break;

            case 2: // Share.
                // The share request is sent only when the first option is checked; otherwise
                // nothing is sent.
                String msg = inputForm.inputField.getString();
                boolean[] flags = new boolean[1];
                inputForm.optionGroup.getSelectedFlags(flags);

                if (flags[0] == true)
                {
                    apiClient.shareItem(2, photoId, ownerId, msg, 99);
                }

                break;
        }
    }

    /**
     * Expects the last row to be a FeedEntry; the count is lowered and the selection moved to the
     * new last index before the element is removed from menuItems.
     */
    public final void removeLastItem()
    {
        FeedEntry lastItem = (FeedEntry)menuItems.elementAt(itemCount - 1);

        itemCount--;

        // Adjust caret if it is out of new border.
        selectedIndex = itemCount - 1;

        // Clear memory.
        menuItems.removeElement(lastItem);
    }

    public final void onSubMenuConfirm()
    {
        // Uses the same selected comment the sub menu was opened on.
        FeedEntry entry = (FeedEntry)menuItems.elementAt(selectedIndex);

        switch (subMenu.selectedIndex)
        {
            case 0: // Reply.
                pendingAction = 1;
                inputForm = new InputForm("回复评论", this);
                // The reply form starts from the whisper flag of the comment being answered.
                inputForm.setupReply(entry.whisperFlag);
                openPage(inputForm);
                break;

            case 1: // View profile.
                openHomePage(entry.sourceId, entry.actorName);
                break;
        }
    }

    /**
     * Empty override, so this page draws no scrollbar.
     */
    protected final void paintScrollbar(Graphics g, int yStart) {}
    
    public final void onBack()
    {
        goBack();
    }

	protected final void handleErrorCode()
	{
        // Only the delete code triggers an action; errorCode is reset to 0 afterwards for every
        // code.
        switch (ApiClient.errorCode)
        {
            case 911344: // Delete confirmed.
                apiClient.deletePhoto(photoId);
                break;
        }

        ApiClient.errorCode = 0;
	}
}
