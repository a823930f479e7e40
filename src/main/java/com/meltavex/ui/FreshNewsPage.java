/*
 * Builds a read-only list in one of two forms: a feed list of FeedEntry rows, or a single
 * personal-information row. Both constructors pick a generic, own or owner-named title the same
 * way.
 */
package com.meltavex.ui;

import com.meltavex.base.ListPage;
import com.meltavex.base.LoginScreen;

public class FreshNewsPage extends ListPage{
	public FreshNewsPage(String userId, String ownerName, FeedEntry[] entries) {
		
		if (ownerName == null || ownerName.length() <= 0) {
			setTextStrip("新鲜事");
		} else {
			if (userId.equals("") || userId.equals(LoginScreen.userId)) {
				setTextStrip("我的新鲜事");
			} else {
				setTextStrip(ownerName + " 的新鲜事");
			}
		}		
		
		if (entries != null) {
			// An empty array leaves the list with no rows; only null gets the placeholder.
			itemCount = entries.length;
			for(int i = 0; i < itemCount; i++) {
				menuItems.addElement(entries[i]);
			}
		} else {
			ListItem item = new ListItem();
			item.setTextBlock("暂时无法获取新鲜事。");
			menuItems.addElement(item);
			itemCount ++;
		}
	}

	public FreshNewsPage(String userId, String ownerName, String[] info) {
		
		if (ownerName == null || ownerName.length() <= 0) {
			setTextStrip("个人信息");
		} else {
			if (userId.equals("") || userId.equals(LoginScreen.userId)) {
				setTextStrip("我的个人信息");
			} else {
				setTextStrip(ownerName + " 的个人信息");
			}
		}
		
		ListItem item = new ListItem();
		// null info shows the privacy message in place of any details.
		if (info == null) {
			item.setTextBlock("无法获得其个人资料，因为对方已设置隐私。");
			menuItems.addElement(item);
			itemCount ++;
		} else {
			item.setMultiLineEntry(info);
			menuItems.addElement(item);
			itemCount ++;
		}
	}
}
