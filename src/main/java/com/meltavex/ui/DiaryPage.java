/*
 * Lists a user's diary entries twenty per page. The constructor sets the title. It adds locally
 * cached entries only when uid is exactly the logged-in user's id, then requests a page through
 * loadDiaries. onSelect handles three kinds of row: the more row drops itself and requests the
 * next page, the write row opens an empty BlogWriteForm, and a diary row opens a DiaryViewPage.
 */
package com.meltavex.ui;

import com.meltavex.base.HomePage;
import com.meltavex.base.ListPage;
import com.meltavex.base.LoginScreen;

public final class DiaryPage extends ListPage {
	public String ownerId;
	
	public DiaryPage(String uid, String ownerName) {
		ownerId = uid;
		pageSize = 20;
		if (ownerName != null && ownerName.length() > 0) {
			if (uid.equals("") || uid.equals(LoginScreen.userId)) {
				setTextStrip("我的日志");
			} else {
				setTextStrip(ownerName
						+ " 的日志");
			}			
		} else {
			// 如果昵称为空
			setTextStrip("日志");
		}
		
		// An empty uid still gets the "我的日志" title above, but no cached entries are added.
		if (uid.equals(LoginScreen.userId)) {
			// 加入本地缓存的日志列表
			ScrollMenu.loadBlogs();
			if (HomePage.ownBlogs != null) {
				for (int i = 0; i < HomePage.ownBlogs.length; i++) {
					menuItems.addElement(HomePage.ownBlogs[i]);
					itemCount++;
				}
			}
		}
		loadDiaries();
	}
	
	public final void loadDiaries() {
		apiClient.loadBlogs(ownerId);
	}
	
	public final void addFixedItems() {
		ListItem item = new ListItem();
		item.setSeparator("写新日志");
		menuItems.addElement(item);
		itemCount++;
	}

	public final void addEntry(String id, String uid, String title, String content, String time, String category, int type) {
		ListItem item = new ListItem();
		// Protected entries never show their real content; type 1 replaces it whatever was passed.
		if ( type == 1) { // 密码保护
			content = "[密码保护]";
		}
		item.setBlogEntry(id, uid, title, content, time, category, type);
		menuItems.addElement(item);
		itemCount ++;		
	}

	public final void removeSelected() {
		if (itemCount > 0) {
			ListItem item = (ListItem) menuItems.elementAt(selectedIndex);
			menuItems.removeElement(item);
			itemCount--;
			if (selectedIndex > 0) {
				selectedIndex--;
			}
		}
	}

	protected final void onSelect() {
		if (itemCount > 0) {
			ListItem item = (ListItem) menuItems.elementAt(selectedIndex);
			Object page;
			switch (item.type) {
			case 4:
				if (item.title.startsWith("显示更多日志...")) {
					itemCount--;
					// Removes the last row, where the more row sits, then advances pageNumber so
					// loadBlogs fetches the following page.
					selectedIndex--;
					menuItems.removeElementAt(itemCount);
					pageNumber ++;
					// 加载下一页日志
					apiClient.loadBlogs(ownerId);
					return;
				}
				// Any other type-4 title does nothing and opens no page.
				if (!item.title.startsWith("写新日志")) {
					return;
				}
				page = new BlogWriteForm("", "", this);
				break;
			case 14:
				// personId "0" marks the page owner's entry, so ownerId is passed instead.
				if (item.personId.equals("0")) {
					page = new DiaryViewPage(ownerId, item.subtitle, item.itemId, item.passwordFlag);
				} else {
					page = new DiaryViewPage(item.personId, item.subtitle, item.itemId, item.passwordFlag);
				}
				break;
			default:
				return;
			}
			openPage(page);
		}
	}
}
