/*
 * Lists friends' birthdays from a ListItem array and opens the chosen friend's home page.
 */
package com.meltavex.ui;

import com.meltavex.base.ListPage;

/** 生日信息页面类。 */
public final class BirthdayScreen
        extends ListPage {
    /**
     * 生日信息页面的构造函数。
     */
    public BirthdayScreen(
            ListItem[] birthdayEntries) {
        setTextStrip("好友生日");
        // itemCount is set from the array length and every entry is appended in the given order;
        // an empty array gives an empty list, on which select does nothing.
        itemCount =
                birthdayEntries.length;
        for (int i = 0; i < itemCount; i++) {
            menuItems
                    .addElement(birthdayEntries[i]);
        }
    }

    /**
     * 跳转至所选好友的主页。
     */
    protected final void
            onSelect() {
        if (itemCount > 0) {
            ListItem selectedBirthday =
                    (ListItem) menuItems
                            .elementAt(selectedIndex);
            // Opens the friend's page using the entry's personId and personName.
            openHomePage(
                    selectedBirthday.personId,
                    selectedBirthday.personName);
        }
    }
}
