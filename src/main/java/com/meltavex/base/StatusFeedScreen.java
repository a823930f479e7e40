package com.meltavex.base;

import com.meltavex.api.ApiClient;
import com.meltavex.ui.AlbumScreen;
import com.meltavex.ui.BlogWriteForm;
import com.meltavex.ui.CameraCapture;
import com.meltavex.ui.ContactsScreen;
import com.meltavex.ui.DiaryPage2;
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

    public ListItem[] messages;

    public Vector pendingItems;

    public Vector entries;

    /** 是否已请求首页数据 */
    private boolean initialized;

    /** InputForm 回调类型（0=发状态 1=回复状态） */
    private int sendMode;

    /** 缓存的新鲜事列表 */
    public static FeedEntry[] cachedStatuses;

    public StatusFeedScreen() {
        setImageStrip(ListPage.numberIcons);
        setSoftKeys("菜单", "状态");
        setMenu(this, UiStrings.mainMenuLabels);

        this.pendingItems = new Vector();
        this.entries = new Vector();
        this.contentBottom = ListPage.screenHeight - 27;

        onEnter();
        ScrollMenu.loadHomeEntries();

        this.waitingForReply = true;

        // 从缓存恢复新鲜事列表
        if (cachedStatuses != null) {
            for (int i = 0; i < cachedStatuses.length; i++) {
                this.items.addElement(cachedStatuses[i]);
                this.itemCount++;
            }
        }

        this.titleText = "新鲜事";
    }

    /**
     * 菜单项确认回调。
     * 按选中项分发到发状态/拍照/联系人/发日志等动作。
     */
    public final void onMenuConfirm() {
        switch (this.menu.selectedIndex) {
            case 0: // 发状态
                this.sendMode = 0;
                this.dialog = new InputForm("发布状态", this);
                this.dialog.setupText("", null, 140, 0);
                this.dialog.inputField.setString("");
                ListPage.openPage(this.dialog);
                return;

            case 1: // 拍照
                if (!CameraCapture.isCameraSupported()) {
                    return;
                }
                new CameraCapture(this);
                return;

            case 2: // 联系人
                if (!ContactsScreen.isAvailable()) {
                    return;
                }
                ContactsScreen cs = new ContactsScreen();
                ListPage.openPage(cs);
                return;

            case 3: // 发日志
                BlogWriteForm bwf = new BlogWriteForm("", "", this);
                ListPage.openPage(bwf);
                return;

            case 4: // 检查更新
                this.requests.checkUpdate(0);
                return;

            case 5: // 帮助
                GameCanvas.currentScreen = new HelpMenu(this);
                return;

            case 6: // 切换用户
                ApiClient.errorCode = 911340;
                GameCanvas.dialog.show(DialogConstants.CONFIRM,
                        "确定要更改用户吗？注销会清空当前用户的所有本地数据。");
                return;

            case 7: // 退出
                break;

            default:
                return;
        }
        ApiClient.errorCode = 911341;
        GameCanvas.dialog.show(DialogConstants.CONFIRM, "真的要退出手机友圈吗？");
    }

    /**
     * 初始化：添加“你正在做什么？”提示条目。
     */
    public final void onEnter() {
        ListItem item = new ListItem();
        item.setInput("你正在做什么？");
        this.rows = 20;
        this.itemCount++;
        this.items.addElement(item);
    }

    /**
     * 定时器更新：首次满足条件时触发首页数据请求。
     */
    protected final void updateTimers() {
        super.updateTimers();
        if (!this.initialized && LoginScreen.pendingStatus != null
                && LoginScreen.pendingStatus.length() > 0) {
            this.initialized = true;
            this.hasMore = false;
            this.requests.loadHome(20, 50);
        }
    }

    /**
     * 添加新鲜事条目，去重（检查 feedId 是否已存在）。
     */
    public final void addFeedItem(int type, String feedId, String sourceId,
            String actorName, String extraId, String fromName, String targetName,
            String message, String photoName, String extraName, String diaryTitle,
            int replyCount, int whisperFlag, String extraText, boolean stamped) {
        // 去重检查
        int size = this.items.size() - 1;
        for (int i = 1; i < size; i++) {
            if (((FeedEntry) this.items.elementAt(i)).feedId.equals(feedId)) return;
        }

        FeedEntry entry = new FeedEntry(type, feedId, sourceId, actorName, extraId,
                fromName, targetName, message, photoName, extraName, diaryTitle,
                replyCount, whisperFlag, extraText, stamped);

        if (this.hasMore) {
            this.items.insertElementAt(entry, 1);
            if (this.selectedIndex > 0) this.selectedIndex++;
        } else {
            this.items.addElement(entry);
        }
        this.itemCount++;
    }

    /**
     * 仅在未超过最大条目数时添加分割线。
     */
    public final void addItemIfRoom(String text) {
        if (this.columns + this.rows < this.maxItems) {
            ListItem item = new ListItem();
            item.setSeparator(text);
            this.itemCount++;
            this.items.addElement(item);
        }
    }

    /**
     * 选中项变更回调。
     * 非 FeedEntry：加载更多/打开发状态表单；
     * FeedEntry：根据类型弹出对应子菜单。
     */
    public final void onSelectionChanged() {
        if (this.itemCount == 0) return;

        Object item = this.items.elementAt(this.selectedIndex);

        if (item instanceof FeedEntry) {
            FeedEntry entry = (FeedEntry) item;
            switch (entry.type) {
                case 102: // 日志
                    this.setSubMenu(this, new String[] {
                        "浏览日志", entry.actorName + "的主页",
                        entry.fromName + "的主页", "删除"
                    }, scrollPosition() + this.scrollOffset + this.contentTop
                       + (ListPage.itemHeight(this.items.elementAt(this.selectedIndex)) >> 1));
                    openSubMenu();
                    return;

                case 103: // 照片
                    this.setSubMenu(this, new String[] {
                        "浏览照片", entry.actorName + "的主页",
                        entry.fromName + "的主页", "删除"
                    }, scrollPosition() + this.scrollOffset + this.contentTop
                       + (ListPage.itemHeight(this.items.elementAt(this.selectedIndex)) >> 1));
                    openSubMenu();
                    return;

                case 104: // 相册
                    this.setSubMenu(this, new String[] {
                        "浏览相册", entry.actorName + "的主页",
                        entry.fromName + "的主页", "删除"
                    }, scrollPosition() + this.scrollOffset + this.contentTop
                       + (ListPage.itemHeight(this.items.elementAt(this.selectedIndex)) >> 1));
                    openSubMenu();
                    return;

                case 502: // 状态
                case 506:
                    this.setSubMenu(this, new String[] {
                        "添加回复", "查看回复",
                        entry.actorName + "的主页", "删除"
                    }, scrollPosition() + this.scrollOffset + this.contentTop
                       + (ListPage.itemHeight(this.items.elementAt(this.selectedIndex)) >> 1));
                    openSubMenu();
                    return;

                case 601: // 日志
                    this.setSubMenu(this, new String[] {
                        "浏览日志", entry.actorName + "的主页", "删除"
                    }, scrollPosition() + this.scrollOffset + this.contentTop
                       + (ListPage.itemHeight(this.items.elementAt(this.selectedIndex)) >> 1));
                    openSubMenu();
                    return;

                case 701: // 照片
                    this.setSubMenu(this, new String[] {
                        "浏览照片", entry.actorName + "的主页", "删除"
                    }, scrollPosition() + this.scrollOffset + this.contentTop
                       + (ListPage.itemHeight(this.items.elementAt(this.selectedIndex)) >> 1));
                    openSubMenu();
                    return;
            }
        } else {
            ListItem li = (ListItem) item;
            if (li.type == 4) {
                this.itemCount--;
                this.selectedIndex--;
                this.items.removeElementAt(this.itemCount);
                this.columns += 20;
                this.hasMore = false;
                this.requests.loadFeedList();
            } else if (li.type == 2) {
                this.sendMode = 0;
                this.dialog = new InputForm("发布状态", this);
                this.dialog.setupText("", null, 140, 0);
                this.dialog.inputField.setString("");
                ListPage.openPage(this.dialog);
            }
        }
    }

    /**
     * 打开发布状态表单。
     */
    protected final void onBackPressed() {
        this.dialog = new InputForm("发布状态", this);
        this.dialog.setupText("", null, 140, 0);
        this.dialog.inputField.setString("");
        ListPage.openPage(this.dialog);
    }

    /**
     * 更新特定状态的回复数和文本。
     */
    public final void updateReplyStatus(String statusId, int count) {
        int size = this.items.size();
        for (int i = 1; i < size - 1; i++) {
            FeedEntry entry = (FeedEntry) this.items.elementAt(i);
            if ((entry.type == 502 || entry.type == 506)
                    && entry.extraText.equals(statusId)) {
                entry.replyCount = count;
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
        Object item = this.items.elementAt(this.selectedIndex);
        if (!(item instanceof FeedEntry)) return;

        FeedEntry entry = (FeedEntry) item;
        switch (entry.type) {
            case 102: // 日志
                switch (this.subMenu.selectedIndex) {
                    case 0: // 浏览日志
                        ListPage.openPage(new DiaryPage2(entry.extraId,
                                entry.diaryTitle, entry.extraText, 0));
                        return;
                    case 1: // 来源主页
                        showNotice(entry.sourceId, entry.actorName);
                        return;
                    case 2: // 目标主页
                        showNotice(entry.extraId, entry.fromName);
                        return;
                    case 3: // 删除
                        this.requests.deleteFeed(entry.feedId);
                        this.items.removeElement(entry);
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
                        ListPage.openPage(new AlbumScreen(entry.extraId, entry.photoName,
                                entry.extraText, 0));
                        return;
                    case 1:
                        showNotice(entry.sourceId, entry.actorName);
                        return;
                    case 2:
                        showNotice(entry.extraId, entry.fromName);
                        return;
                    case 3:
                        this.requests.deleteFeed(entry.feedId);
                        this.items.removeElement(entry);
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
                        ListPage.openPage(new AlbumScreen(entry.extraId, entry.photoName,
                                entry.extraText, 0));
                        return;
                    case 1:
                        showNotice(entry.sourceId, entry.actorName);
                        return;
                    case 2:
                        showNotice(entry.extraId, entry.fromName);
                        return;
                    case 3:
                        this.requests.deleteFeed(entry.feedId);
                        this.items.removeElement(entry);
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
                        this.sendMode = 1;
                        this.dialog = new InputForm("添加回复", this);
                        this.dialog.setupText("", null, 500, 0);
                        this.dialog.inputField.setString("");
                        ListPage.openPage(this.dialog);
                        return;
                    case 1: // 查看回复
                        ListPage.openPage(new FeedScreen(0, entry.targetName,
                                entry.extraText, entry.sourceId));
                        return;
                    case 2:
                        showNotice(entry.sourceId, entry.actorName);
                        return;
                    case 3: // 删除
                        this.requests.deleteFeed(entry.feedId);
                        this.items.removeElement(entry);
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
                        ListPage.openPage(new DiaryPage2(entry.sourceId,
                                entry.diaryTitle, entry.extraText, 0));
                        return;
                    case 1:
                        showNotice(entry.sourceId, entry.actorName);
                        return;
                    case 2:
                        this.requests.deleteFeed(entry.feedId);
                        this.items.removeElement(entry);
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
                                entry.extraText, 0));
                        return;
                    case 1:
                        showNotice(entry.sourceId, entry.actorName);
                        return;
                    case 2:
                        this.requests.deleteFeed(entry.feedId);
                        this.items.removeElement(entry);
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
    public final void onShow() {
        switch (this.sendMode) {
            case 0: // 发布状态
                this.requests.setStatus(this.dialog.inputField.getString());
                return;

            case 1: // 回复状态
                String replyText = this.dialog.inputField.getString();
                FeedEntry selected = (FeedEntry) this.items.elementAt(this.selectedIndex);
                this.requests.replyStatus("", selected.sourceId, selected.extraText, replyText);
                selected.replyCount++;
                selected.text = new StringBuffer().append('#').append(selected.actorName).append('%')
                              .append(" 更新状态：").append(selected.targetName).append(" 回复(")
                              .append('#').append(selected.replyCount).append('%').append(")");
                selected.layout();
                return;
        }
    }
}
