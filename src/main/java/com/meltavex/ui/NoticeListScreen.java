/*
 * Lists guestbook notifications passed in as FeedEntry objects and lets the user open the related
 * guestbook or the sender's home page. The passed Vector becomes menuItems itself, so removals
 * here also shrink the caller's Vector. Viewing a notice removes it and lowers the main menu's
 * guestbook badge count.
 */
package com.meltavex.ui;

import java.util.Vector;

import com.meltavex.base.ListPage;
import com.meltavex.base.AppManager;

/**
 * 留言通知列表页面
 * 
 * 
 */
public final class NoticeListScreen extends ListPage {
	public NoticeListScreen(Vector messageList) {
		this.setTextStrip("留言通知");

		if (messageList.size() > 0) {
			this.itemCount = messageList.size();
			this.menuItems = messageList;
		} else {
			this.addItem("没有留言通知...");
		}
	}

	public final void onSelect() {
		if (this.itemCount > 0) {
			Object object = this.menuItems.elementAt(this.selectedIndex);

			if (object instanceof FeedEntry) {
				FeedEntry feedItem = (FeedEntry) object;
				this.setSubMenu(this, new String[] { "查看回复", feedItem.actorName + "的主页"}, this.scrollPosition() + this.scrollOffset
						+ this.contentBeginY + (ListPage.itemHeight(this.menuItems.elementAt(this.selectedIndex)) >> 1));
				this.openSubMenu();
			}
		}
	}

	public final void onSubMenuConfirm() {
		FeedEntry feedItem = (FeedEntry) this.menuItems.elementAt(this.selectedIndex);
		switch (this.subMenu.selectedIndex) {
		case 0:
			switch (feedItem.type) {
			case 16:
			case 512:
				// An empty user name sets no title strip, and with null items the constructor adds
				// its hint row at index 1, which is removed before the wall is loaded.
				GuestbookScreen guestbookScreen = new GuestbookScreen(feedItem.ownerId, "", null);
				guestbookScreen.menuItems.removeElementAt(1);
				guestbookScreen.itemCount--;
				guestbookScreen.apiClient.loadGossipWall(feedItem.ownerId);
				ListPage.openPage(guestbookScreen);
				this.apiClient.dealWallFangles(feedItem.feedId, feedItem.type);
				break;
			}

			// 删除已查看的通知项并更新留言通知计数
			if (this.itemCount > 0) {
				FeedEntry selected = (FeedEntry) this.menuItems.elementAt(this.selectedIndex);
				this.menuItems.removeElement(selected);
				this.itemCount--;
				if (this.selectedIndex > 0) {
					this.selectedIndex--;
				}
				AppManager.mainMenu.guestbookNoticeCount--;
				AppManager.mainMenu.setGuestbookNoticeBadge(AppManager.mainMenu.guestbookNoticeCount, false);
			}
			break;
		case 1:
			this.openHomePage(feedItem.sourceId, feedItem.actorName);
			break;
		}
	}
}
