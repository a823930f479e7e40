/*
 * Lists pending friend requests, which the constructor requests with loadFriendRequests. A request
 * row opens a submenu to accept it, ignore it, or open the requester's home page. Accept and
 * ignore call dealFriendRequest with "0" or "1". removeRequest then drops the selected row, lowers
 * the main menu's request count and badge, and adds a placeholder row when the list becomes empty.
 */
package com.meltavex.ui;

import com.meltavex.base.AppManager;
import com.meltavex.base.ListPage;

public final class FriendRequestPage extends ListPage {
	public FriendRequestPage() {
		super.setTextStrip("好友申请");
		super.pageSize = 20;
		super.apiClient.loadFriendRequests();
	}

	public final void addRequestItem(String uid, String userName, String reason) {
		ListItem item = new ListItem();
		item.setUserDetail(uid, userName, reason);
		super.menuItems.addElement(item);
		super.itemCount++;
	}

	protected final void onSelect() {
		// The guard stops an empty list from being indexed. Only type-21 rows open the submenu.
		if (super.itemCount > 0) {
			ListItem listItem = (ListItem) super.menuItems.elementAt(super.selectedIndex);
			if (listItem.type == 21) {
				super.setSubMenu(this, new String[] {
						"接受",
						"忽略",
						listItem.personName + "的主页" },
						super.scrollPosition() + super.scrollOffset + super.contentBeginY + (ListPage.itemHeight(super.menuItems.elementAt(super.selectedIndex)) >> 1));
				super.openSubMenu();
			}
		}
	}

	public final void onSubMenuConfirm() {
		ListItem item = (ListItem) super.menuItems.elementAt(super.selectedIndex);
		switch (super.subMenu.selectedIndex) {
			case 0:
				// Accept and ignore leave the row in place; removeRequest is what removes it.
				super.apiClient.dealFriendRequest("0", item.personId);
				return;
			case 1:
				super.apiClient.dealFriendRequest("1", item.personId);
				return;
			case 2:
				super.openHomePage(item.personId, item.personName);
				break;
		}
	}

	public final void removeRequest() {
		// This acts on selectedIndex, so the selection must still be on the request that was
		// handled. For example, when one row remains, the count drops to 0 and the placeholder row
		// is added.
		super.menuItems.removeElementAt(super.selectedIndex);
		super.itemCount--;
		AppManager.mainMenu.friendRequestCount--;
		AppManager.mainMenu.setFriendRequestBadge(AppManager.mainMenu.friendRequestCount, false);
		if (super.itemCount == 0) {
			super.addItem("没有好友请求...");
		}
	}
}
