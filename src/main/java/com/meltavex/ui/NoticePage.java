package com.meltavex.ui;

import com.meltavex.base.GameCanvas;
import com.meltavex.base.ListPage;

/**
 * 此类用来在本地显示一些文字提示信息
 */
public final class NoticePage extends ListPage {
	private ListPage returnPage;

	public NoticePage(ListPage returnList, String topText, String tips) {
		returnPage = returnList;
		// 设置顶端文字
		setTextStrip(topText);
		// 显示文字
		ListItem item = new ListItem();
		item.setComment(tips);
		itemCount++;
		menuItems.addElement(item);
	}

	/**
	 * Returns to the same page object, so it keeps its list and selection.
	 */
	public final void goBack() {
		// Opened through openPage (the FAQ error path) this page is on the history; it leaves it.
		GameCanvas.screens.pages.removeElement(this);
		GameCanvas.currentScreen = returnPage;
	}
}
