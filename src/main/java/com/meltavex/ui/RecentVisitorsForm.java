/*
 * Lists recent visitors with a title naming whose visits they are; selecting an entry of type 7
 * opens that person's home page.
 */
package com.meltavex.ui;

import com.meltavex.base.ListPage;
import com.meltavex.base.LoginScreen;

public final class RecentVisitorsForm extends ListPage {

    public RecentVisitorsForm(String userId, String userName, ListItem[] visitors) {
        if(userName != null && userName.length() > 0) {
            // The other user's name is used only when userId is non-empty and not the logged-in
            // user; otherwise the title reads as the user's own list.
            if(!userId.equals("") && !userId.equals(LoginScreen.userId))
                setTextStrip(userName + " 的最近来访");
            else
                setTextStrip("我的最近来访");
        } else {
            setTextStrip("最近来访");
        }
        // A null array yields one placeholder text item, so itemCount is 1.
        if(visitors == null) {
            ListItem item = new ListItem();
            item.setTextBlock("没有最近来访好友。");
            menuItems.addElement(item);
            ++itemCount;
        }
        else {
            itemCount = visitors.length;
            for(int i = 0; i < itemCount; i++)
                menuItems.addElement(visitors[i]);
        }
    }


    protected final void onSelect() {
        if(itemCount>0) {
            ListItem item;
            item = (ListItem)menuItems.elementAt(selectedIndex);
            if(item.type == 7) {
                openHomePage(item.personId, item.personName);
            }
        }
    }

}
