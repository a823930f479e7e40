/*
 * Lists a user's photo albums as a paged list. The constructor picks the title. On the logged-in
 * user's own page, or with an empty uid, it also adds the locally cached albums and prepares the
 * new-album dialog, then asks apiClient for the albums. addFixedItems and addEntry append rows.
 * onSelect either loads the next page, opens the dialog or opens an AlbumScreen, and onFormConfirm
 * sends the typed name to createAlbum.
 */
package com.meltavex.ui;

import com.meltavex.base.HomePage;
import com.meltavex.base.ListPage;
import com.meltavex.base.LoginScreen;

import javax.microedition.lcdui.Graphics;

public final class AlbumPage extends ListPage {
	public String ownerId;
	
	public AlbumPage(String uid, String ownerName) {
		ownerId = uid;
		if (ownerName != null && ownerName.length() > 0) {
			if (uid.equals("") || uid.equals(LoginScreen.userId)) {
				setTextStrip("我的相册");
			} else {
				setTextStrip(ownerName
						+ " 的相册");
			}			
		} else {
			// 如果昵称为空
			setTextStrip("相册");
		}
		
		// Unlike diaries, an empty uid also counts as the user's own page here. The dialog exists
		// only on that path, and the "新建相册" branch and onFormConfirm both read it.
		if (uid.equals(LoginScreen.userId) || uid.equals("")) {
			inputForm = new InputForm("新建相册", this);
			inputForm.setupText("请输入相册名", null, 500, 0);
			// 加入本地缓存的相册列表
			ScrollMenu.loadAlbums();
			if (HomePage.ownPhotoAlbums != null) {
				for (int i = 0; i < HomePage.ownPhotoAlbums.length; i++) {
					menuItems.addElement(HomePage.ownPhotoAlbums[i]);
					itemCount++;					
				}
			}
		}
		apiClient.loadAlbums(ownerId);
	}
	
	public final void addFixedItems() {
		ListItem item = new ListItem();
		item.setSeparator("新建相册");
		menuItems.addElement(item);
		itemCount++;
	}

	public final void addEntry(String albumId, String albumName, String uid, String userName, int size, String updateTime, String coverUrl, int type) {
		ListItem item = new ListItem();
		if (type == 1) {
			// 如果相册有密码保护
			updateTime = "[密码保护]";
		}
		item.setPhotoAlbum(albumId, albumName, uid, userName, size, updateTime, coverUrl, type);
		menuItems.addElement(item);
		itemCount ++;
	}

	public final void removeSelected() {
		if (itemCount > 0) {
			ListItem item = (ListItem) menuItems.elementAt(selectedIndex);
			menuItems.removeElement(item);
			itemCount--;
			// Selection steps back one row so it stays in range when the last row is removed; at
			// index 0 it stays put and now points at the row that moved up.
			if (selectedIndex > 0) {
				selectedIndex--;
			}
		}
	}
	
	protected final void onSelect() {
		if (itemCount > 0) {
			ListItem item = (ListItem) menuItems.elementAt(selectedIndex);
			ListPage page;
			switch (item.type) {
			case 4:
				if (item.title.startsWith("显示更多相册...")) {
					// The last row is the one removed, not necessarily the selected one: with 11
					// rows and the more row at index 10, itemCount becomes 10, selection moves to
					// 9 and element 10 is dropped before pageNumber advances for the next request.
					itemCount--;
					selectedIndex--;
					menuItems.removeElementAt(itemCount);
					pageNumber ++;
					// 加载下一页相册
					apiClient.loadAlbums(ownerId);
				} else if (item.title.startsWith("新建相册")) {
					// Cleared so the dialog never shows the previously typed album name.
					inputForm.inputField.setString("");
					openPage(inputForm);
				}
				break;
			case 17:
				// An album row opens the album. A userName of "0" means the page owner's
				// album, so ownerId is used.
				if (item.personId.equals("0")) {
					// it's own album
					page = new AlbumScreen(ownerId, item.subtitle, item.itemId, item.passwordFlag);
				} else {
					page = new AlbumScreen(item.personId, item.subtitle, item.itemId, item.passwordFlag);
				}
				openPage(page);
				break;
			}
		}
	}

	public final void onFormConfirm() {
		String title = inputForm.inputField.getString();
		// 创建新的相册
		apiClient.createAlbum(title);
	}

	protected final void paintScrollbar(Graphics g, int yOffset) {
	}
}
