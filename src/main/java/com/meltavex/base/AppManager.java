/*
 * Keeps a stack of ListPage objects in a Vector and, when constructed, creates one instance of
 * each main screen in static fields, replacing any earlier ones.
 */
package com.meltavex.base;

import com.meltavex.chat.FriendListScreen;

import java.util.Vector;

public final class AppManager {
	public AppManager() {
		pages = new Vector();
		statusFeedScreen = new StatusFeedScreen();
		messageScreen = new MessageScreen();
		friendListScreen = new FriendListScreen();
		mainMenu = new MainMenu();
		homePage = new HomePage("", "");
	}

	public final void push(ListPage page) {
		pages.addElement(page);
	}

	/**
	 * Never removes the last page: with zero or one page it returns null and leaves the stack
	 * unchanged. With pages A, B it drops B and returns A.
	 */
	public final ListPage pop() {
		ListPage page;
		if (pages.size() > 1) {
			pages.removeElementAt(pages.size() - 1);
			page = (ListPage) pages.elementAt(pages.size() - 1);
		} else {
			page = null;
		}
		return page;
	}

	public final int size() {
		return pages.size();
	}

	public Vector pages;

	public static StatusFeedScreen statusFeedScreen;
	public static MessageScreen messageScreen;
	public static MainMenu mainMenu;
	public static FriendListScreen friendListScreen;
	public static HomePage homePage;

}
