/*
 * Shows one diary entry with its comments and lets the viewer comment, reply, share, or, as the
 * owner, delete it. The constructor either opens a password form or requests the entry straight
 * away through loadBlogAbout. The public add methods append the header, content, comment and fixed
 * action rows. onSelect routes row picks, onSubMenuConfirm handles the reply/home-page submenu,
 * and onFormConfirm handles whichever form closed last, using mode and pendingAction to tell
 * which. Deletion works in two steps: onSelect sets ApiClient.errorCode to 911342, and
 * handleErrorCode deletes the diary when it sees that code.
 */
package com.meltavex.ui;

import com.meltavex.base.GameCanvas;
import com.meltavex.base.ListPage;
import com.meltavex.base.LoginScreen;
import com.meltavex.api.ApiClient;
import com.meltavex.core.util.DateUtil;
import com.meltavex.core.util.Digest;

public final class DiaryViewPage extends ListPage {
    private String ownerId;
    private String diaryId;
    private int mode; // 1: 需要输入访问密码
    /**
     * Stays empty until a password is entered. After that it is sent with every later page load.
     */
    private String passwordHash = "";
    /**
     * Set just before each comment, reply or share form opens, and read in onFormConfirm to decide
     * what the confirmed text is for.
     */
    private int pendingAction; // 0:发表评论 1:回复评论 2:分享日志

    public DiaryViewPage(String ownerId, String title, String diaryId, int mode) {
        this.ownerId = ownerId;
        this.diaryId = diaryId;
        this.mode = mode;
        super.setTextStrip(title);
        super.pageSize = 50;
        // The password form opens only when mode is 1 and the viewer is not the owner. Owners load
        // replies directly.
        if (mode == 1 && !ownerId.equals(LoginScreen.userId)) {
            super.inputForm = new InputForm("输入密码", this);
            super.inputForm.setupText("该日志设有密码保护，请输入访问密码：", null, 500, 0);
            super.openPage(super.inputForm);
        } else {
            this.mode = 0;
            // The first load goes straight out with an empty password string.
            super.apiClient.loadBlogAbout("0", ownerId, diaryId, super.pageNumber, 20000, "", 1, super.pageSize);
        }
    }

    /**
     * 添加带标题的条目
     */
    public final void addTitleItem(String authorName, String title, String time) {
        ListItem item = new ListItem();
        // The header row carries ownerId along with the author, title and time.
        item.setBlogHeader(this.ownerId, authorName, title, time);
        super.menuItems.addElement(item);
        super.itemCount++;
    }
    
    /**
     * 添加文本条目
     */
    public final void addContentItem(String content) {
        System.out.println("===" +content);
    	ListItem item = new ListItem();
        // Content text is shown as a comment-style row.
        item.setComment(content);
        super.menuItems.addElement(item);
        super.itemCount++;
	}

    /**
     * 添加评论到列表（带完整参数）
     */
    public final void addReplyEntry(String entryId, String userId, String userName, String content, String time, int flag, int whisperFlag) {
        // When there are exactly five rows and row 4 is a type-10 ListItem, that row is removed
        // before the new comment is appended. For example, with rows 0–4 the count drops to 4 and
        // the new entry becomes row 4 again, bringing the count back to 5.
        if (super.itemCount == 5) {
            Object obj = super.menuItems.elementAt(4);
            if (obj instanceof ListItem && ((ListItem) obj).type == 10) {
                super.menuItems.removeElement(obj);
                super.itemCount--;
            }
        }
        // The whisperFlag stored here is read back in onSubMenuConfirm to set up the reply form.
        FeedEntry item = new FeedEntry(91102, entryId, userId, userName, content, time, 0, whisperFlag);
        super.menuItems.addElement(item);
        super.itemCount++;
    }

    public final void addFixedItems() {
        ListItem item;
        // The owner gets a delete row and anyone else gets a share row. Both then get a comment
        // row. onSelect matches these rows by title prefix.
        if (this.ownerId.equals(LoginScreen.userId)) {
        	item = new ListItem();
            item.setSeparator("删除该日志");
            super.menuItems.addElement(item);
            super.itemCount++;
        } else {
        	item = new ListItem();
            item.setSeparator("分享该日志");
            super.menuItems.addElement(item);
            super.itemCount++;
        }
        item = new ListItem();
        item.setSeparator("发表评论");
        super.menuItems.addElement(item);
        super.itemCount++;
    }

    public final void onSelect() {
        Object obj = super.menuItems.elementAt(super.selectedIndex);
        // Rows that are not ListItems open the submenu only if they are FeedEntry comments written
        // by someone other than the current user. Every other such row is ignored.
        if (!(obj instanceof ListItem)) {
            if (obj instanceof FeedEntry) {
                FeedEntry item = (FeedEntry) obj;
                if (!item.sourceId.equals(LoginScreen.userId)) {
                    super.setSubMenu(this, new String[]{
                        "回复" + item.actorName,
                        item.actorName + "的主页"},
                        super.scrollPosition() + super.scrollOffset + super.contentBeginY + (ListPage.itemHeight(super.menuItems.elementAt(super.selectedIndex)) >> 1));
                    super.openSubMenu();
                }
            }
            return;
        }
        ListItem entry = (ListItem) obj;
        // Rows of types 15 and 16 are not actionable.
        if (entry.type == 15) {
            return;
        } else if (entry.type == 16) {
            return;
        } else if (entry.title.startsWith("删除该日志")) {
            // This marker code is set before the confirm dialog so that handleErrorCode can pick
            // the delete path.
            ApiClient.errorCode = 911342;
            GameCanvas.dialog.show(DialogConstants.TYPE_CONFIRM, "确定要删除该篇日志吗？");
        } else if (entry.title.startsWith("分享该日志")) {
            this.pendingAction = 2;
            super.inputForm = new InputForm("添加到我的分享", this);
            super.inputForm.setupComment();
            super.openPage(super.inputForm);
        } else if (entry.title.startsWith("发表评论")) {
            this.pendingAction = 0;
            super.inputForm = new InputForm("发表评论", this);
            super.inputForm.setupReply(0);
            super.openPage(super.inputForm);
        } else if (entry.title.startsWith("显示更多评论")) {
            // This assumes the "more comments" row is last. The count drops first, so it is also
            // the removal index. pageNumber is bumped before the request, so the call carries the new
            // value with the stored encoded password.
            super.itemCount--;
            super.menuItems.removeElementAt(super.itemCount);
        	super.pageNumber++;
            super.apiClient.loadBlogAbout("1", this.ownerId, this.diaryId, super.pageNumber, super.pageSize, passwordHash, 1, 100);
        }
    }

    public final void onSubMenuConfirm() {
        // This cast holds because the submenu is opened only from FeedEntry rows in onSelect.
        FeedEntry entry = (FeedEntry) super.menuItems.elementAt(super.selectedIndex);
        switch (super.subMenu.selectedIndex) {
            case 0:
                this.pendingAction = 1;
                super.inputForm = new InputForm("回复评论", this);
                // The reply form is configured with the chosen comment's whisperFlag.
                super.inputForm.setupReply(entry.whisperFlag);
                super.openPage(super.inputForm);
                break;
            case 1:
                super.openHomePage(entry.sourceId, entry.actorName);
                break;
            default:
                break;
        }
    }

    public final void onFormConfirm() {
        // mode 1 here means the password form just closed. Resetting it makes later calls fall
        // through to pendingAction. The password is joined with the viewer's id before encoding,
        // and the result is kept in passwordHash for later page loads.
        if (this.mode == 1) {
            this.mode = 0;
            String passwd = super.inputForm.inputField.getString();
            this.passwordHash = Digest.hash(passwd + LoginScreen.userId);
            super.apiClient.loadBlogAbout("0", this.ownerId, this.diaryId, super.pageNumber, 20000, this.passwordHash, 1, 200);
            return;
        }
        // Each checked array receives one flag from the form's option group. If the flag is set,
        // the request is sent with 1, otherwise with 0, and the locally added row gets the same
        // value as its whisperFlag.
        boolean[] checked;
        String text;
        FeedEntry entry;
        switch (this.pendingAction) {
            case 0: // 发表评论
                text = super.inputForm.inputField.getString();
                checked = new boolean[1];
                super.inputForm.optionGroup.getSelectedFlags(checked);
                if (checked[0]) {
                    super.apiClient.addBlogComment(this.ownerId, this.diaryId, "", text, 1);
                    // The new comment is shown immediately as a row by "我" with the current time
                    // and an empty entry id, without waiting for a server reply.
                    this.addReplyEntry("", LoginScreen.userId, "我", text + "[手机发送]", DateUtil.currentTime(), 0, 1);
                } else {
                    super.apiClient.addBlogComment(this.ownerId, this.diaryId, "", text, 0);
                    this.addReplyEntry("", LoginScreen.userId, "我", text + "[手机发送]", DateUtil.currentTime(), 0, 0);
                }
                break;
            case 1: // 回复评论
                // This relies on selectedIndex still pointing at the comment the submenu was
                // opened on.
                entry = (FeedEntry) super.menuItems.elementAt(super.selectedIndex);
                text = super.inputForm.inputField.getString();
                // If the reply form has no option group, the reply is sent with flag 1.
                if (super.inputForm.optionGroup == null) {
                    super.apiClient.addBlogComment(this.ownerId, this.diaryId, entry.sourceId, text, 1);
                    this.addReplyEntry("", LoginScreen.userId, "我", "回复 " + entry.actorName + "： " + text + "[手机发送]", DateUtil.currentTime(), 0, 1);
                } else {
                    checked = new boolean[1];
                    super.inputForm.optionGroup.getSelectedFlags(checked);
                    if (checked[0]) {
                        super.apiClient.addBlogComment(this.ownerId, this.diaryId, entry.sourceId, text, 1);
                        this.addReplyEntry("", LoginScreen.userId, "我", "回复 " + entry.actorName + "： " + text + "[手机发送]", DateUtil.currentTime(), 0, 1);
                    } else {
                        super.apiClient.addBlogComment(this.ownerId, this.diaryId, entry.sourceId, text, 0);
                        this.addReplyEntry("", LoginScreen.userId, "我", "回复 " + entry.actorName + "： " + text + "[手机发送]", DateUtil.currentTime(), 0, 0);
                    }
                }
                break;
            case 2: // 分享日志
                text = super.inputForm.inputField.getString();
                checked = new boolean[1];
                super.inputForm.optionGroup.getSelectedFlags(checked);
                // The share request is sent only when the option is checked. Confirming with it
                // unchecked sends nothing.
                if (checked[0]) {
                    super.apiClient.shareItem(1, this.diaryId, this.ownerId, text, 99);
                }
                break;
        }
        // Selection moves to the last row, which is the newly added comment after cases 0 and 1.
        super.selectedIndex = super.itemCount - 1;
    }

    public final void removeLastItem() {
        // This assumes the last row is a FeedEntry. Any other row type makes the cast throw.
        FeedEntry last = (FeedEntry) super.menuItems.elementAt(super.itemCount - 1);
        super.itemCount--;
        super.selectedIndex = super.itemCount - 1;
        super.menuItems.removeElement(last);
    }

    public final void onFormCancel() {
        // Cancelling the password form leaves the page. Cancelling a comment, reply or share form
        // keeps the page open.
        if (this.mode == 1) {
            super.goBack();
        }
    }

    public final void onBack() {
        super.goBack();
    }

    protected final void handleErrorCode() {
        // Only 911342 is handled here. Every code, including that one, is still passed on to the
        // base handler.
        switch (ApiClient.errorCode) {
            case 911342:
                super.apiClient.deleteBlog(this.diaryId);
                break;
            default:
                break;
        }
        super.handleErrorCode();
    }
}
