/*
 * Builds a profile page as a scrolling list, either for the logged-in user (userId empty or equal
 * to LoginScreen.userId) or for another user. For the own profile, the constructor restores name,
 * status, head URL, visitors, labels and guestbook messages from the "rprofile" record store, and
 * contacts backup settings from "rcontacts", into static fields that other pages read; a store
 * that fails to parse is deleted. Index 0 of the list is a header, followed by entries from
 * buildMenu, and onSelect opens a page chosen by the selected entry's title. updateTimers requests
 * the profile from the server once, after login has produced session parameters.
 */
package com.meltavex.base;

import com.meltavex.ui.FilePickerPage;
import com.meltavex.ui.ListItem;
import com.meltavex.ui.DialogConstants;
import com.meltavex.ui.DiaryPage;
import com.meltavex.ui.GuestbookScreen;
import com.meltavex.ui.HelpMenu;
import com.meltavex.ui.BlogWriteForm;
import com.meltavex.ui.RecentVisitorsForm;
import com.meltavex.ui.StatusListForm;
import com.meltavex.ui.InputForm;
import com.meltavex.ui.SiteMessageForm;
import com.meltavex.ui.CameraCapture;
import com.meltavex.ui.FreshNewsPage;
import com.meltavex.ui.AlbumPage;
import com.meltavex.ui.FeedEntry;
import com.meltavex.ui.ContactBackupPage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

public final class HomePage extends ListPage {
	/**
	 * Empty, or equal to LoginScreen.userId, marks the logged-in user's own page; every branch in
	 * this class tests it that way.
	 */
	public String userId = "";

	/**
	 * Static fields named own* hold the logged-in user's data and are shared by every HomePage;
	 * clearStatics resets them.
	 */
	public static String ownName = "";

	public String profileName = "";

	public static String ownHeadUrl = "";

	/**
	 * When false on another user's page, buildMenu adds an add-friend entry.
	 */
	public boolean isFriend;

	public static String[] ownLabels;

	/**
	 * labels, profileVisitors, messages and feeds hold another user's data and are passed to the
	 * pages opened from onSelect.
	 */
	public String[] labels;

	public static ListItem visitors[];

	public ListItem profileVisitors[];

	public static int guestbookCount;

	public static ListItem ownMessages[];

	public static ListItem messages[];

	public FeedEntry feeds[];
	public static FeedEntry ownStatuses[];

	public static ListItem[] ownBlogs;

	public static ListItem[] ownPhotoAlbums;

	private boolean syncDone;

	private ListItem headerItem;

	private ListItem menuItem;

	/**
	 * Null until a backup time is read from "rcontacts"; buildMenu uses null to label the contacts
	 * entry as a first backup.
	 */
	public static String contactsBackupTime;

	/**
	 * These defaults stand until the contacts record is read.
	 */
	public static boolean contactsEnabled = true;

	public static int contactsMode = 1;

	/**
	 * When set, buildMenu shows a no-access notice with add-friend and site-message entries
	 * instead of the normal list.
	 */
	public boolean noAccess;

	/**
	 * The own-profile branch sets the icon strip, soft keys and main menu, then loads cached data
	 * before building the list.
	 */
	public HomePage(String userId, String name) {
		this.userId = userId;
		if (this.userId.equals(LoginScreen.userId) || this.userId.equals("")) {
			ownName = name;
			setImageStrip(ListPage.tabIcons);
			setSoftKeys("菜单", "拍照");
			setMenu(this, UiStrings.mainMenuLabels);
			RecordStore profileStore = null;
			DataInputStream in = null;
			ByteArrayInputStream inputStream = null;
			int size;
			byte[] record;
			RecordStore contactsStore;
			try {
				// The profile record is read in this fixed order: name, status, head URL, then
				// a visitor count with id, name, image URL and status per visitor, a label count
				// with one string per label, and a message count with five strings and a
				// notification count per message. The writer must keep the same order.
				profileStore = RecordStore.openRecordStore("rprofile", true);
				// Only record 1 is read; an empty store leaves every static as it was and still
				// yields the header and menu.
				if ((size = profileStore.getNumRecords()) != 0) {
					record = profileStore.getRecord(1);
					inputStream = new ByteArrayInputStream(record);
					in = new DataInputStream(inputStream);

					ownName = in.readUTF();
					LoginScreen.statusText = in
							.readUTF();

					ownHeadUrl = in.readUTF();
					// A count of zero or less skips the block and leaves the static array as it
					// was, so data from an earlier load stays visible. clearStatics, or a record
					// that breaks off, is what empties these arrays.
					if ((size = in.readInt()) > 0) {
						visitors = new ListItem[size];

						String visitorId;
						String visitorName;
						String imageUrl;
						int status;
						for (int index = 0; index < size; ++index) {
							visitorId = in.readUTF();
							visitorName = in.readUTF();
							imageUrl = in.readUTF();
							status = in.readInt();
							visitors[index] = new ListItem();
							visitors[index].setVisitor(visitorId,
									visitorName, imageUrl, status);
						}
					}
					if ((size = in.readInt()) > 0) {
						ownLabels = new String[size];
						for (int index = 0; index < size; ++index)
							ownLabels[index] = in.readUTF();
					}

					if ((size = in.readInt()) > 0) {
						ownMessages = new ListItem[size];
						for (int index = 0; index < size; ++index) {
							String headline = in.readUTF();
							String imageUrl = in.readUTF();
							String senderName = in.readUTF();
							String timestamp = in.readUTF();
							String text = in.readUTF();
							int notificationCount = in.readInt();
							ownMessages[index] = new ListItem();
							ownMessages[index].setGuestbookMessage(headline,
									imageUrl, senderName, timestamp, text,
									notificationCount);
						}
					}
					in.close();
					inputStream.close();
				}
			} catch (Exception e) {
				// A record that breaks off leaves null entries behind, so the lists are dropped with
				// their store.
				visitors = null;
				ownLabels = null;
				ownMessages = null;
				// The store is closed before deleteStore is called, since MIDP cannot delete a
				// record store that is still open; with the store gone, the next open creates it
				// empty.
				if (profileStore != null)
					try {
						profileStore.closeRecordStore();
						com.meltavex.core.storage.RecordStoreUtil.deleteStore("rprofile");
					} catch (Exception ignored) {
					}
				e.printStackTrace();
			} finally {
				try {

					if (profileStore != null)
						profileStore.closeRecordStore();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			contactsStore = null;
			DataInputStream contactsIn = null;
			ByteArrayInputStream contactsBytes = null;
			try {
				// The contacts record holds the backup time as a string, the enabled flag as a
				// boolean and the mode as an int, read in that order; on failure, fields read
				// before the break keep their new values and the store is closed and deleted.
				contactsStore = RecordStore.openRecordStore(
						"rcontacts",
						true);
				if ((size = contactsStore.getNumRecords()) != 0) {
					record = contactsStore.getRecord(1);
					contactsBytes = new ByteArrayInputStream(
							record);
					contactsIn = new DataInputStream(
							contactsBytes);

					contactsBackupTime = contactsIn.readUTF();
					contactsEnabled = contactsIn
							.readBoolean();
					contactsMode = contactsIn.readInt();
					contactsIn.close();
					contactsBytes.close();
				}
			} catch (Exception exception) {
				if (contactsStore != null)
					try {
						contactsStore.closeRecordStore();

						com.meltavex.core.storage.RecordStoreUtil
								.deleteStore("rcontacts");
					} catch (Exception ignored) {
					}
				exception.printStackTrace();
			} finally {
				try {
					if (contactsStore != null)
						contactsStore.closeRecordStore();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			headerItem = new ListItem();
			headerItem.setProfileHeader(userId, ownName, LoginScreen.statusText,
					ownHeadUrl);
			// The header must be the first list item, because onSelect treats index 0 as
			// the header.
			itemCount = itemCount + 1;
			menuItems.addElement(headerItem);
			contentEndY = ListPage.screenHeight - 27;
			buildMenu();
			pageTitle = "个人主页";
		} else {
			profileName = name;
			setTextStrip(name);
			setMenu(this, UiStrings.friendMenuItems);
			headerItem = new ListItem();
			headerItem.setProfileHeader(userId, profileName, "", "");
			itemCount = itemCount + 1;
			menuItems.addElement(headerItem);
			contentEndY = ListPage.screenHeight - 27;
		}
	}

	/**
	 * Cases are matched by position in the open menu, so they must stay aligned with the label
	 * array passed to setMenu.
	 */
	public final void onMenuConfirm() {
		switch (scrollMenu.selectedIndex)
		{
		case 0: //发布状态
			inputForm = new InputForm("发布状态", this);
			// The text typed here reaches the server through onFormConfirm, which posts
			// inputForm's field as the new status.
			inputForm.setupText("", null, 140, 0);
			inputForm.inputField.setString("");
			ListPage.openPage(inputForm);
			break;
		
		case 1: //拍照
			// Without camera support, or without file access in case 2, the choice does nothing.
			if (CameraCapture.isCameraSupported())
				new CameraCapture(this);
			break;
		
		case 2:
			if (FilePickerPage.checkFileAccess())
				ListPage.openPage(new FilePickerPage());
			break;
		
		case 3:
			ListPage.openPage(new BlogWriteForm("", "", this));
			break;
		
		case 4:
			apiClient.checkUpdate(0);
			break;
		
		case 5:
			GameCanvas.currentScreen = new HelpMenu(this);
			break;
		
		case 6:
			// The error code is set before the dialog appears: 911340 goes with the logout prompt,
			// 911341 with the exit prompt below.
			com.meltavex.api.ApiClient.errorCode = 911340;
			GameCanvas.dialog.show(DialogConstants.TYPE_CONFIRM, "确定要更改用户吗？注销会清空当前用户的所有本地数据。");
			break;
		
		case 7: //退出手机人人
			com.meltavex.api.ApiClient.errorCode = 911341;
			GameCanvas.dialog.show(DialogConstants.TYPE_CONFIRM, "真的要退出手机人人吗？");
			break;
		}
	}

	/**
	 * Resets the own-profile statics; the contacts settings and the static messages array are not
	 * touched.
	 */
	public static void clearStatics() {
		ownName = "";
		ownHeadUrl = "";
		guestbookCount = 0;
		ownLabels = null;
		visitors = null;
		ownMessages = null;
		ownStatuses = null;
		ownBlogs = null;
		ownPhotoAlbums = null;
	}

	protected final void updateTimers() {
		super.updateTimers();

		// The profile is requested only once, on the first tick where a non-empty sessionParams
		// exists. syncDone keeps later ticks from sending it again.
		if (!syncDone) {
			if ((LoginScreen.sessionParams != null)
					&& (LoginScreen.sessionParams.length() > 0)) {
				syncDone = true;
				apiClient.loadProfile(userId);
			}
		}
	}

	/**
	 * Appends entries after whatever menuItems already holds and does not clear it, so calling it
	 * twice duplicates the list.
	 */
	public final void buildMenu() {
		if (noAccess) {
			menuItem = new ListItem();
			menuItem.setTextBlock("没有访问权限");
			menuItems.addElement(menuItem);
			itemCount++;
			menuItem = new ListItem();
			menuItem.setIconItem("加为好友", null);
			menuItems.addElement(menuItem);
			itemCount++;
			menuItem = new ListItem();
			menuItem.setIconItem("发站内信", null);
			menuItems.addElement(menuItem);
			itemCount++;
			return;
		}
		// Own page: seven entries, ending with the address-book entry. Another user's page: six
		// shared entries plus a site-message entry, and add-friend when isFriend is false.
		if (userId.equals(LoginScreen.userId) || userId.equals("")) {
			menuItem = new ListItem();
			menuItem.setIconItem("状态", ListPage.statusIcon);
			menuItems.addElement(menuItem);
			itemCount++;
			menuItem = new ListItem();
			menuItem.setIconItem("最近来访", ListPage.recentVisitIcon);
			menuItems.addElement(menuItem);
			itemCount++;
			menuItem = new ListItem();
			menuItem.setIconItem("个人信息", ListPage.infoIcon);
			menuItems.addElement(menuItem);
			itemCount++;
			menuItem = new ListItem();
			menuItem.setIconItem("留言板", ListPage.gossipBoardIcon);
			menuItems.addElement(menuItem);
			itemCount++;
			menuItem = new ListItem();
			menuItem.setIconItem("日志", ListPage.blogIcon);
			menuItems.addElement(menuItem);
			itemCount++;
			menuItem = new ListItem();
			menuItem.setIconItem("相册", ListPage.albumIcon);
			menuItems.addElement(menuItem);
			itemCount++;
			// The phone's address book: a first backup until one exists, then the synced book.
			menuItem = new ListItem();
			menuItem.setIconItem(contactsBackupTime == null ? "备份通讯簿" : "手机通讯簿", null);
			menuItems.addElement(menuItem);
			itemCount++;
		} else {
			menuItem = new ListItem();
			menuItem.setIconItem("状态", ListPage.statusIcon);
			menuItems.addElement(menuItem);
			itemCount++;
			menuItem = new ListItem();
			menuItem.setIconItem("最近来访", ListPage.recentVisitIcon);
			menuItems.addElement(menuItem);
			itemCount++;
			menuItem = new ListItem();
			menuItem.setIconItem("个人信息", ListPage.infoIcon);
			menuItems.addElement(menuItem);
			itemCount++;
			menuItem = new ListItem();
			menuItem.setIconItem("留言板", ListPage.gossipBoardIcon);
			menuItems.addElement(menuItem);
			itemCount++;
			menuItem = new ListItem();
			menuItem.setIconItem("日志", ListPage.blogIcon);
			menuItems.addElement(menuItem);
			itemCount++;
			menuItem = new ListItem();
			menuItem.setIconItem("相册", ListPage.albumIcon);
			menuItems.addElement(menuItem);
			itemCount++;
			menuItem = new ListItem();
			menuItem.setIconItem("发站内信", null);
			menuItems.addElement(menuItem);
			itemCount++;

			if (isFriend == false) {
				menuItem = new ListItem();
				menuItem.setIconItem("加为好友", null);
				menuItems.addElement(menuItem);
				itemCount++;
			}
		}
	}

	/**
	 * Posts the text in inputForm as the new status; inputForm is the one created by menu case 0.
	 */
	public final void onFormConfirm() {
		apiClient.setStatus(inputForm.inputField.getString());
	}

	/**
	 * On the own page the back key opens the camera when supported and otherwise does nothing, so
	 * it never leaves the page; another user's page goes back.
	 */
	protected final void onBackPressed() {
		if (userId.equals(LoginScreen.userId) || userId.equals("")) {
			if (CameraCapture.isCameraSupported()) {
				new CameraCapture(this);
				return;
			}
		} else {
			goBack();
		}
	}

	/**
	 * Fewer than two items means only the header is present, and index 0 is the header, so neither
	 * opens anything.
	 */
	public final void onSelect() {
		if (itemCount < 2)
			return;
		if (selectedIndex != 0) {
			// Entries are dispatched by title rather than position, so each title here must match
			// the string buildMenu sets.
			ListItem item = (ListItem) menuItems.elementAt(selectedIndex);

			if (!item.title.equals("备份通讯簿")) {
				if (!item.title.equals("手机通讯簿")) {
					if (item.title.equals("个人信息")) {
						// Own data comes from the static own* fields and another user's from
						// instance fields; the same choice repeats for each entry below.
						FreshNewsPage newsPage;
						if (userId.equals(LoginScreen.userId) || userId.equals(""))
							newsPage = new FreshNewsPage(userId, ownName,
									ownLabels);
						else
							newsPage = new FreshNewsPage(userId, profileName,
									labels);
						ListPage.openPage(newsPage);
					} else if (item.title.equals("状态")) {
						StatusListForm statusPage;
						if (userId.equals(LoginScreen.userId) || userId.equals(""))
							statusPage = new StatusListForm(userId, ownName);
						else
							statusPage = new StatusListForm(userId, profileName);
						ListPage.openPage(statusPage);
					} else if (item.title.equals("最近来访")) {
						RecentVisitorsForm visitorsPage;
						if (userId.equals(LoginScreen.userId) || userId.equals(""))
							visitorsPage = new RecentVisitorsForm(userId, ownName,
									visitors);
						else
							visitorsPage = new RecentVisitorsForm(userId,
									profileName, profileVisitors);
						ListPage.openPage(visitorsPage);
					} else if (item.title.equals("新鲜事")) {
						ListPage.openPage(new FreshNewsPage(userId, profileName,
								feeds));
					} else if (item.title.equals("留言板")) {
						GuestbookScreen guestbook;
						if (userId.equals(LoginScreen.userId) || userId.equals(""))
							guestbook = new GuestbookScreen(userId, ownName,
									ownMessages);
						else
							guestbook = new GuestbookScreen(userId, profileName,
									messages);
						ListPage.openPage(guestbook);
					} else if (item.title.equals("相册"))
					{
						AlbumPage newPage;
	
						if (userId.equals(LoginScreen.userId) || userId.equals("")) {
							newPage = new AlbumPage(userId, ownName);
						} else {
							newPage = new AlbumPage(userId, profileName);
						}
						ListPage.openPage(newPage);
					} else if (item.title.equals("日志"))
					{
						DiaryPage newPage;
	
						if (userId.equals(LoginScreen.userId) || userId.equals("")) {
							newPage = new DiaryPage(userId, ownName);
						} else {
							newPage = new DiaryPage(userId, profileName);
						}
	
						ListPage.openPage(newPage);
					} else if (item.title.equals("加为好友")) {
						// Sends a friend request to this page's user with a fixed greeting text.
						apiClient.sendFriendRequest(userId,
								"你好...");
					} else if (item.title.equals("发站内信"))
					{
						ListPage.openPage(new SiteMessageForm(userId, this));
					}
				} else {
					// The contacts page is given the same title the entry showed, which buildMenu
					// picked from contactsBackupTime.
					ListPage.openPage(new ContactBackupPage("手机通讯簿"));
				}
			} else {
				ListPage.openPage(new ContactBackupPage("备份通讯簿"));
			}
		}
	}
}
