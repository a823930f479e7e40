/*
 * Lists reply and comment notifications passed in as FeedEntry objects; choosing one offers to
 * open the commented item or the sender's home page. The passed Vector is used directly as
 * menuItems, so removals change the caller's Vector too. After the view option the notice is
 * dropped and the main menu's reply badge count is lowered.
 */
package com.meltavex.ui;

import java.util.Vector;

import com.meltavex.base.AppManager;
import com.meltavex.base.ListPage;

/**
 * 回复通知列表页面
 * 
 * 
 */
public final class ReplyNoticeScreen extends ListPage {
    
    public ReplyNoticeScreen(Vector notices) {
        this.setTextStrip("回复通知");  //回复通知
		
        if (notices.size() > 0) {
            this.itemCount = notices.size();
            this.menuItems = notices;
        } else {
            this.addItem("没有评论及回复...");
        }
    }

    /**
     * 显示列表菜单，有"查看回复" 和"用户主页" 2项选择
     */
    public final void onSelect() {
        if (this.itemCount > 0) {
            // Only FeedEntry rows open the menu, which is centred vertically on the selected row.
            Object obj = this.menuItems.elementAt(this.selectedIndex);
            if (obj instanceof FeedEntry) {
                FeedEntry notice = (FeedEntry) obj;
                this.setSubMenu(this, new String[] {"查看回复", notice.actorName + "的主页"}, this.scrollPosition() + this.scrollOffset
                        + this.contentBeginY + (ListPage.itemHeight(this.menuItems.elementAt(this.selectedIndex)) >> 1));

                this.openSubMenu();
            }
        }
    }
    
    /**
     * 根据选择的菜单类型执行查看相应回复的操作
     * 并将该项删除
     */
    public final void onSubMenuConfirm() {
        FeedEntry item = (FeedEntry) this.menuItems.elementAt(this.selectedIndex);
        switch (this.subMenu.selectedIndex) {
        case 0:
            // The notice type picks the page: 4 or 128 opens a photo comment page with an empty
            // password hash, 1 or 32 a diary page, and 65549 or 65552 a feed page; each of these
            // then passes the notice id and type to dealWallFangles.
            switch (item.type) {
                case 4:
                case 128:
                    ListPage.openPage(new PhotoCommentPage(item.ownerId, item.feedId, item.photoName, ""));
                    this.apiClient.dealWallFangles(item.feedId, item.type);
                    break;
                case 1:
                case 32:
                    ListPage.openPage(new DiaryViewPage(item.ownerId, item.targetName, item.feedId, 0));
                    this.apiClient.dealWallFangles(item.feedId, item.type);
                    break;
                case 65549:
                case 65552:
                    ListPage.openPage(new FeedScreen(0, item.targetName, item.feedId, item.ownerId));
                    this.apiClient.dealWallFangles(item.feedId, item.type);
                    break;
            }
            // 删除已查看的通知项并更新回复通知计数
            if (this.itemCount > 0) {
                FeedEntry selected = (FeedEntry) this.menuItems.elementAt(this.selectedIndex);
                this.menuItems.removeElement(selected);
                this.itemCount--;
                // Keeps the cursor in range when the last row is removed; at index 0 it stays
                // where it is.
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                }
                AppManager.mainMenu.replyNoticeCount--;
                AppManager.mainMenu.setReplyNoticeBadge(AppManager.mainMenu.replyNoticeCount, false);
            }
            break;
        case 1:
            this.openHomePage(item.sourceId, item.actorName);
            break;
        }
    }
}
