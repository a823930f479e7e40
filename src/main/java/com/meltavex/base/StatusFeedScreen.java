/*
 * News-feed list whose index 0 is a fixed input entry, followed by cached feeds and by entries
 * delivered through addFeedItem. addFeedItem skips known feed ids and either inserts below the
 * fixed entry or appends, depending on insertAtTop. The first home request goes out from
 * updateTimers once LoginScreen.sessionParams is set. Selecting a feed entry opens a submenu whose
 * options depend on its type, and onSubMenuConfirm maps the chosen index to viewing, opening a
 * home page or deleting. sendMode tells onFormConfirm whether to post a status or reply to the
 * selected entry.
 */
package com.meltavex.base;

import com.meltavex.api.ApiClient;
import com.meltavex.ui.AlbumScreen;
import com.meltavex.ui.BlogWriteForm;
import com.meltavex.ui.CameraCapture;
import com.meltavex.ui.FilePickerPage;
import com.meltavex.ui.DiaryViewPage;
import com.meltavex.ui.DialogConstants;
import com.meltavex.ui.FeedEntry;
import com.meltavex.ui.FeedScreen;
import com.meltavex.ui.HelpMenu;
import com.meltavex.ui.InputForm;
import com.meltavex.ui.ListItem;
import com.meltavex.ui.ScrollMenu;

import java.util.Vector;

/**
 * 新鲜事列表页。
 * 提供发状态、发照片、发表日志等功能，
 * 列表展示各类新鲜事（日志、照片、相册、状态等），
 * 支持翻页加载和回复。
 */
public final class StatusFeedScreen extends ListPage {

    public ListItem[] birthdays;

    /**
     * Both notice vectors are created empty in the constructor, so they are never null on a
     * constructed screen.
     */
    public Vector guestbookNotices;

    public Vector replyNotices;

    /** 是否已请求首页数据 */
    private boolean initialized;

    /** InputForm 回调类型（0=发状态 1=回复状态） */
    private int sendMode;

    /** 缓存的新鲜事列表 */
    public static FeedEntry[] cachedFeeds;

    public StatusFeedScreen() {
        setImageStrip(ListPage.tabIcons);
        setSoftKeys("菜单", "状态");
        setMenu(this, UiStrings.mainMenuLabels);

        this.guestbookNotices = new Vector();
        this.replyNotices = new Vector();
        this.contentEndY = ListPage.screenHeight - 27;

        // This must run first so the fixed input entry sits at index 0, which addFeedItem and
        // updateReplyStatus skip by starting at index 1; it also sets pageSize to 20.
        addFixedItems();
        ScrollMenu.loadHomeEntries();

        this.waitingForResponse = true;

        // 从缓存恢复新鲜事列表
        if (cachedFeeds != null) {
            for (int i = 0; i < cachedFeeds.length; i++) {
                this.menuItems.addElement(cachedFeeds[i]);
                this.itemCount++;
            }
        }

        this.pageTitle = "新鲜事";
    }

    /**
     * 菜单项确认回调。
     * 按选中项分发到发状态/拍照/本地上传/发日志等动作。
     */
    public final void onMenuConfirm() {
        // The indices follow UiStrings.mainMenuLabels. Camera and local upload silently do nothing
        // when unsupported or inaccessible. Exit is the only case that breaks out to the shared
        // code after the switch; default returns.
        switch (this.scrollMenu.selectedIndex) {
            case 0: // 发状态
                // sendMode 0 makes onFormConfirm post the entered text as a new status.
                this.sendMode = 0;
                this.inputForm = new InputForm("发布状态", this);
                // This is the same form setup used by onSelect's type 2 entry and by
                // onBackPressed; the field is cleared again after setup.
                this.inputForm.setupText("", null, 140, 0);
                this.inputForm.inputField.setString("");
                ListPage.openPage(this.inputForm);
                return;

            case 1: // 拍照
                if (!CameraCapture.isCameraSupported()) {
                    return;
                }
                new CameraCapture(this);
                return;

            case 2: // 本地上传
                if (!FilePickerPage.checkFileAccess()) {
                    return;
                }
                ListPage.openPage(new FilePickerPage());
                return;

            case 3: // 发日志
                ListPage.openPage(new BlogWriteForm("", "", this));
                return;

            case 4: // 检查更新
                this.apiClient.checkUpdate(0);
                return;

            case 5: // 帮助
                GameCanvas.currentScreen = new HelpMenu(this);
                return;

            case 6: // 切换用户
                ApiClient.errorCode = 911340;
                GameCanvas.dialog.show(DialogConstants.TYPE_CONFIRM,
                        "确定要更改用户吗？注销会清空当前用户的所有本地数据。");
                return;

            case 7: // 退出
                break;

            default:
                return;
        }
        ApiClient.errorCode = 911341;
        GameCanvas.dialog.show(DialogConstants.TYPE_CONFIRM, "真的要退出手机友圈吗？");
    }

    /**
     * 初始化：添加“你正在做什么？”提示条目。
     */
    public final void addFixedItems() {
        ListItem item = new ListItem();
        item.setInput("你正在做什么？");
        // pageSize 20 matches the step pageNumber takes in onSelect and feeds the separator test
        // in addItemIfRoom.
        this.pageSize = 20;
        this.itemCount++;
        this.menuItems.addElement(item);
    }

    /**
     * 定时器更新：首次满足条件时触发首页数据请求。
     */
    protected final void updateTimers() {
        super.updateTimers();
        // The flag limits the first home request to one per instance. insertAtTop is cleared so
        // that its results are appended in order.
        if (!this.initialized && LoginScreen.sessionParams != null
                && LoginScreen.sessionParams.length() > 0) {
            this.initialized = true;
            this.insertAtTop = false;
            this.apiClient.loadHome(20, 50);
        }
    }

    /**
     * 添加新鲜事条目，去重（检查 feedId 是否已存在）。
     */
    public final void addFeedItem(int type, String feedId, String sourceId,
            String actorName, String ownerId, String fromName, String diaryTitle,
            String objectId, String targetName, String photoName, String photoId,
            int count, int replyCount, String message, boolean selected) {
        // 去重检查
        int size = this.menuItems.size() - 1;
        for (int i = 1; i < size; i++) {
            if (((FeedEntry) this.menuItems.elementAt(i)).feedId.equals(feedId)) return;
        }

        FeedEntry entry = new FeedEntry(type, feedId, sourceId, actorName, ownerId,
                fromName, diaryTitle, objectId, targetName, photoName, photoId,
                count, replyCount, message, selected);

        // New entries go just below the fixed input entry. A selection past index 0 is moved down
        // so the same row stays selected, e.g. selected 3 becomes 4; a selection on the fixed
        // entry stays at 0.
        if (this.insertAtTop) {
            this.menuItems.insertElementAt(entry, 1);
            if (this.selectedIndex > 0) this.selectedIndex++;
        } else {
            this.menuItems.addElement(entry);
        }
        this.itemCount++;
    }

    /**
     * 仅在未超过最大条目数时添加分割线。
     */
    public final void addItemIfRoom(String text) {
        // The separator is added only while another page remains. With pageSize 20 and totalCount
        // 45, pageNumber 0 adds it (20 < 45), but pageNumber 40 gives 60, which is not below 45,
        // so nothing is added.
        if (this.pageNumber + this.pageSize < this.totalCount) {
            ListItem item = new ListItem();
            item.setSeparator(text);
            this.itemCount++;
            this.menuItems.addElement(item);
        }
    }

    /**
     * 选中项回调。
     * 非 FeedEntry：加载更多/打开发状态表单；
     * FeedEntry：根据类型弹出对应子菜单。
     */
    public final void onSelect() {
        if (this.itemCount == 0) return;

        Object item = this.menuItems.elementAt(this.selectedIndex);

        // Feed types not listed below fall through the switch and do nothing.
        if (item instanceof FeedEntry) {
            FeedEntry entry = (FeedEntry) item;
            switch (entry.type) {
                case 102: // 日志
                    // Each submenu is anchored at the vertical center of the selected row, that
                    // is, its scrolled top plus half its height. The option order must match the
                    // index cases in onSubMenuConfirm.
                    this.setSubMenu(this, new String[] {
                        "浏览日志", entry.actorName + "的主页",
                        entry.fromName + "的主页", "删除"
                    }, scrollPosition() + this.scrollOffset + this.contentBeginY
                       + (ListPage.itemHeight(this.menuItems.elementAt(this.selectedIndex)) >> 1));
                    openSubMenu();
                    return;

                case 103: // 照片
                    this.setSubMenu(this, new String[] {
                        "浏览照片", entry.actorName + "的主页",
                        entry.fromName + "的主页", "删除"
                    }, scrollPosition() + this.scrollOffset + this.contentBeginY
                       + (ListPage.itemHeight(this.menuItems.elementAt(this.selectedIndex)) >> 1));
                    openSubMenu();
                    return;

                case 104: // 相册
                    this.setSubMenu(this, new String[] {
                        "浏览相册", entry.actorName + "的主页",
                        entry.fromName + "的主页", "删除"
                    }, scrollPosition() + this.scrollOffset + this.contentBeginY
                       + (ListPage.itemHeight(this.menuItems.elementAt(this.selectedIndex)) >> 1));
                    openSubMenu();
                    return;

                // Status entries offer add-reply and view-reply options in place of a second home
                // page.
                case 502: // 状态
                case 506:
                    this.setSubMenu(this, new String[] {
                        "添加回复", "查看回复",
                        entry.actorName + "的主页", "删除"
                    }, scrollPosition() + this.scrollOffset + this.contentBeginY
                       + (ListPage.itemHeight(this.menuItems.elementAt(this.selectedIndex)) >> 1));
                    openSubMenu();
                    return;

                // Types 601 and 701 show one home page only, so their delete option is index 2 in
                // onSubMenuConfirm rather than 3.
                case 601: // 日志
                    this.setSubMenu(this, new String[] {
                        "浏览日志", entry.actorName + "的主页", "删除"
                    }, scrollPosition() + this.scrollOffset + this.contentBeginY
                       + (ListPage.itemHeight(this.menuItems.elementAt(this.selectedIndex)) >> 1));
                    openSubMenu();
                    return;

                case 701: // 照片
                    this.setSubMenu(this, new String[] {
                        "浏览照片", entry.actorName + "的主页", "删除"
                    }, scrollPosition() + this.scrollOffset + this.contentBeginY
                       + (ListPage.itemHeight(this.menuItems.elementAt(this.selectedIndex)) >> 1));
                    openSubMenu();
                    return;
            }
        } else {
            ListItem li = (ListItem) item;
            // Type 4 is handled as a trailing entry. itemCount is decremented first so
            // removeElementAt drops the last element, the selection steps back, and pageNumber
            // advances by one page of 20. Then loadFeedList is called with insertAtTop cleared so
            // the next batch is appended.
            if (li.type == 4) {
                this.itemCount--;
                this.selectedIndex--;
                this.menuItems.removeElementAt(this.itemCount);
                this.pageNumber += 20;
                this.insertAtTop = false;
                this.apiClient.loadFeedList();
            } else if (li.type == 2) {
                this.sendMode = 0;
                this.inputForm = new InputForm("发布状态", this);
                this.inputForm.setupText("", null, 140, 0);
                this.inputForm.inputField.setString("");
                ListPage.openPage(this.inputForm);
            }
        }
    }

    /**
     * 打开发布状态表单。
     */
    protected final void onBackPressed() {
        // The back key always opens the status form, and sendMode 0 routes its confirmation to
        // setStatus.
        this.sendMode = 0;
        this.inputForm = new InputForm("发布状态", this);
        this.inputForm.setupText("", null, 140, 0);
        this.inputForm.inputField.setString("");
        ListPage.openPage(this.inputForm);
    }

    /**
     * 更新特定状态的回复数和文本。
     */
    public final void updateReplyStatus(String statusId, int count) {
        int size = this.menuItems.size();
        // Every element from index 1 up to the one before last is cast to FeedEntry, so that range
        // must hold only feed entries. Only status types 502 and 506 with a matching objectId are
        // updated; the loop stops at the first match, and no match leaves the list unchanged.
        for (int i = 1; i < size - 1; i++) {
            FeedEntry entry = (FeedEntry) this.menuItems.elementAt(i);
            if ((entry.type == 502 || entry.type == 506)
                    && entry.objectId.equals(statusId)) {
                entry.replyCount = count;
                // The text uses the same markup as onFormConfirm: actor A, target hi and count 3
                // give #A% 更新状态：hi 回复(#3%).
                entry.text = new StringBuffer().append('#').append(entry.actorName).append('%')
                           .append(" 更新状态：").append(entry.targetName).append(" 回复(")
                           .append('#').append(entry.replyCount).append('%').append(")");
                entry.layout();
                return;
            }
        }
    }

    /**
     * 子菜单确认回调。
     * 根据 FeedEntry 类型分发到浏览详情/个人主页/删除等操作。
     */
    public final void onSubMenuConfirm() {
        // The selected row is read again here, so the selection must not change between opening
        // the submenu and confirming it. Rows that are not feed entries are ignored.
        Object item = this.menuItems.elementAt(this.selectedIndex);
        if (!(item instanceof FeedEntry)) return;

        FeedEntry entry = (FeedEntry) item;
        switch (entry.type) {
            case 102: // 日志
                switch (this.subMenu.selectedIndex) {
                    case 0: // 浏览日志
                        // Diary and photo pages for types 102 to 104 are opened with ownerId,
                        // while types 601 and 701 use sourceId.
                        ListPage.openPage(new DiaryViewPage(entry.ownerId,
                                entry.diaryTitle, entry.objectId, 0));
                        return;
                    case 1: // 来源主页
                        openHomePage(entry.sourceId, entry.actorName);
                        return;
                    case 2: // 目标主页
                        openHomePage(entry.ownerId, entry.fromName);
                        return;
                    case 3: // 删除
                        // Delete calls readFeed with the feed id, then removes the entry locally
                        // without waiting for a response. If the removed row was the last one, the
                        // selection moves up: with itemCount 5 and selectedIndex 4, the index
                        // becomes 3 and itemCount becomes 4.
                        this.apiClient.readFeed(entry.feedId);
                        this.menuItems.removeElement(entry);
                        if (this.selectedIndex >= this.itemCount - 1) {
                            this.selectedIndex--;
                        }
                        this.itemCount--;
                        return;
                }
                break;

            case 103: // 照片
                switch (this.subMenu.selectedIndex) {
                    case 0:
                        ListPage.openPage(new AlbumScreen(entry.ownerId, entry.photoName,
                                entry.objectId, 0));
                        return;
                    case 1:
                        openHomePage(entry.sourceId, entry.actorName);
                        return;
                    case 2:
                        openHomePage(entry.ownerId, entry.fromName);
                        return;
                    case 3:
                        this.apiClient.readFeed(entry.feedId);
                        this.menuItems.removeElement(entry);
                        if (this.selectedIndex >= this.itemCount - 1) {
                            this.selectedIndex--;
                        }
                        this.itemCount--;
                        return;
                }
                break;

            case 104: // 相册
                switch (this.subMenu.selectedIndex) {
                    case 0:
                        ListPage.openPage(new AlbumScreen(entry.ownerId, entry.photoName,
                                entry.objectId, 0));
                        return;
                    case 1:
                        openHomePage(entry.sourceId, entry.actorName);
                        return;
                    case 2:
                        openHomePage(entry.ownerId, entry.fromName);
                        return;
                    case 3:
                        this.apiClient.readFeed(entry.feedId);
                        this.menuItems.removeElement(entry);
                        if (this.selectedIndex >= this.itemCount - 1) {
                            this.selectedIndex--;
                        }
                        this.itemCount--;
                        return;
                }
                break;

            case 502: // 状态
            case 506:
                switch (this.subMenu.selectedIndex) {
                    case 0: // 添加回复
                        // sendMode 1 makes onFormConfirm reply to whichever entry is selected when
                        // the form is confirmed. This form is set up with 500 where the status
                        // form uses 140.
                        this.sendMode = 1;
                        this.inputForm = new InputForm("添加回复", this);
                        this.inputForm.setupText("", null, 500, 0);
                        this.inputForm.inputField.setString("");
                        ListPage.openPage(this.inputForm);
                        return;
                    case 1: // 查看回复
                        ListPage.openPage(new FeedScreen(0, entry.targetName,
                                entry.objectId, entry.sourceId));
                        return;
                    case 2:
                        openHomePage(entry.sourceId, entry.actorName);
                        return;
                    case 3: // 删除
                        this.apiClient.readFeed(entry.feedId);
                        this.menuItems.removeElement(entry);
                        if (this.selectedIndex >= this.itemCount - 1) {
                            this.selectedIndex--;
                        }
                        this.itemCount--;
                        return;
                }
                break;

            case 601: // 日志
                switch (this.subMenu.selectedIndex) {
                    case 0:
                        ListPage.openPage(new DiaryViewPage(entry.sourceId,
                                entry.diaryTitle, entry.objectId, 0));
                        return;
                    case 1:
                        openHomePage(entry.sourceId, entry.actorName);
                        return;
                    case 2:
                        this.apiClient.readFeed(entry.feedId);
                        this.menuItems.removeElement(entry);
                        if (this.selectedIndex >= this.itemCount - 1) {
                            this.selectedIndex--;
                        }
                        this.itemCount--;
                        return;
                }
                break;

            case 701: // 照片
                switch (this.subMenu.selectedIndex) {
                    case 0:
                        ListPage.openPage(new AlbumScreen(entry.sourceId, entry.photoName,
                                entry.objectId, 0));
                        return;
                    case 1:
                        openHomePage(entry.sourceId, entry.actorName);
                        return;
                    case 2:
                        this.apiClient.readFeed(entry.feedId);
                        this.menuItems.removeElement(entry);
                        if (this.selectedIndex >= this.itemCount - 1) {
                            this.selectedIndex--;
                        }
                        this.itemCount--;
                        return;
                }
                break;
        }
    }

    /**
     * 对话框确认回调。
     * 发状态/回复状态后发送请求并刷新。
     */
    public final void onFormConfirm() {
        // Any other sendMode does nothing.
        switch (this.sendMode) {
            case 0: // 发布状态
                this.apiClient.setStatus(this.inputForm.inputField.getString());
                return;

            case 1: // 回复状态
                String replyText = this.inputForm.inputField.getString();
                // The reply goes to whichever row is selected now, which must still be the status
                // entry the submenu was opened on.
                FeedEntry selected = (FeedEntry) this.menuItems.elementAt(this.selectedIndex);
                this.apiClient.replyStatus("", selected.sourceId, selected.objectId, replyText);
                // The count is raised locally right after the request, without waiting for a
                // result, and the text is rebuilt the same way as in updateReplyStatus.
                selected.replyCount++;
                selected.text = new StringBuffer().append('#').append(selected.actorName).append('%')
                              .append(" 更新状态：").append(selected.targetName).append(" 回复(")
                              .append('#').append(selected.replyCount).append('%').append(")");
                selected.layout();
                return;
        }
    }
}
