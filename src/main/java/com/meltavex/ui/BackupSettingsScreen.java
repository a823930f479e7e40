/*
 * Builds the scheduled-backup settings list from the static HomePage.contactsMode and
 * contactsEnabled values and writes changes straight back to them. The constructor lays out the
 * rows once through addFixedItems. onSelect then edits those static fields in place and calls
 * ScrollMenu.saveContacts after every selection, so the stored setting follows each tap.
 */
package com.meltavex.ui;

import com.meltavex.base.HomePage;
import com.meltavex.base.ListPage;

/**
 * 定时备份设置页面
 * 
 * 
 */
public final class BackupSettingsScreen extends ListPage {

    public BackupSettingsScreen() {
        this.setTextStrip("定时备份设置");  //定时备份设置

        addFixedItems();
    }

    /**
     * Row order is fixed: a text block at 0, periods for contactsMode 0..3 at 1..4, and the on/off
     * toggle at 5. onSelect maps index - 1 to contactsMode.
     */
    public final void addFixedItems() {               //设置定时备份时间
        ListItem item = new ListItem();      
        item.setTextBlock(" 设置定时备份时间 ：");
        this.menuItems.addElement(item);
        this.itemCount++;

        item = new ListItem();
        // Exactly one of the four period rows starts checked, the one matching contactsMode; a
        // mode outside 0..3 leaves all four unchecked.
        if (HomePage.contactsMode == 0) {             // 每日一次
            item.setCheckbox("每日备份", true, -1);
        } else {
            item.setCheckbox("每日备份", false, -1);
        }
        this.menuItems.addElement(item);
        this.itemCount++;

        item = new ListItem();
        if (HomePage.contactsMode == 1) {
            item.setCheckbox("每周备份", true, -1);   //每周一次
        } else {
            item.setCheckbox("每周备份", false, -1);
        }
        this.menuItems.addElement(item);
        this.itemCount++;

        item = new ListItem();
        if (HomePage.contactsMode == 2) {             //两周一次
            item.setCheckbox("每两周备份", true, -1);
        } else {
            item.setCheckbox("每两周备份", false, -1);
        }
        this.menuItems.addElement(item);
        this.itemCount++;

        item = new ListItem();
        if (HomePage.contactsMode == 3) {             //每月一次
            item.setCheckbox("每月备份", true, -1);
        } else {
            item.setCheckbox("每月备份", false, -1);
        }
        this.menuItems.addElement(item);
        this.itemCount++;

        item = new ListItem();                        //open switch
        if (HomePage.contactsEnabled) {
            item.setIconItem("关闭定时备份", null);
        } else {
            item.setIconItem("启动定时备份", null);
        }

        this.menuItems.addElement(item);
        this.itemCount++;

        // Starts the cursor on the daily row rather than on the read-only text block at index 0.
        selectedIndex = 1;                              //第二项
    }

    public final void onSelect() {    //响应选择
        ListItem item = (ListItem)this.menuItems.elementAt(selectedIndex);
        if (item.type == 1) {
            ListItem row;
            // Clears every row, not just the four periods, so only the tapped checkbox ends up
            // checked.
            for (int i = 0; i < this.itemCount; i++) {
                row = (ListItem) this.menuItems.elementAt(i);
                row.checked = false;
            }
            item.checked = true;
            // For example, selecting row 3 (每两周备份) stores mode 2.
            HomePage.contactsMode = selectedIndex - 1;   //选中项对应的备份周期
        } else if (item.type == 5) {
            if (HomePage.contactsEnabled) {
                item.title = "启动定时备份";
                HomePage.contactsEnabled = false;
            } else {
                item.title = "关闭定时备份";
                HomePage.contactsEnabled = true;
            }
        }
        // Runs for any row, including the text block, so saving happens even when nothing changed.
        ScrollMenu.saveContacts();    //保存备份设置
    }
}
