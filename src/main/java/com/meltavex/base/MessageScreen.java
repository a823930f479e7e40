/*
 * Site-message list that fills itself from the local rmessage record store at construction, then
 * fetches from the server once a session exists. Record 1 holds an int count followed, for each
 * message, by six UTF strings (from, sender, subject, date, replyTo, body) and an int status;
 * these are read into the static inbox and copied into menuItems. updateTimers calls loadMessages
 * once per instance when LoginScreen.sessionParams is non-empty. addInboxItem appends further
 * messages, and selecting an item of type 4 removes it and asks for the next page.
 */
package com.meltavex.base;

import com.meltavex.api.ApiClient;
import com.meltavex.core.storage.RecordStoreUtil;
import com.meltavex.ui.DialogConstants;
import com.meltavex.ui.HelpMenu;
import com.meltavex.ui.ListItem;
import com.meltavex.ui.SiteMessagePage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/**
 * 站内信列表页。
 * 从 RecordStore 加载本地存储的站内信列表，
 * 支持查看信件详情和加载更多。
 */
public final class MessageScreen extends ListPage {

    /** 是否已请求站内信数据 */
    private boolean syncing;

    /** 收件箱站内信列表 */
    public static ListItem[] inbox;

    public MessageScreen() {
        this.setImageStrip(ListPage.tabIcons);
        this.setSoftKeys("菜单", "查看");
        this.setMenu(this,
                new String[] {"帮助", "切换用户", "退出"});
        this.contentEndY = ListPage.screenHeight - 27;

        RecordStore rs = null;
        try {
            // Passing true creates the store when it is absent. Only record 1 is ever read, and an
            // empty store leaves inbox as it was.
            rs = RecordStore.openRecordStore("rmessage", true);
            if (rs.getNumRecords() != 0) {
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);

                int count = dis.readInt();
                // A negative count read from corrupt data makes this throw, and the catch handles
                // it like any other broken record.
                this.inbox = new ListItem[count];

                for (int i = 0; i < count; i++) {
                    String from = dis.readUTF();
                    String sender = dis.readUTF();
                    String subject = dis.readUTF();
                    String date = dis.readUTF();
                    String replyTo = dis.readUTF();
                    String body = dis.readUTF();
                    int status = dis.readInt();

                    this.inbox[i] = new ListItem();
                    this.inbox[i].setFullMessage(from, sender, subject,
                            date, replyTo, body, status);
                }
                dis.close();
                bais.close();
            }
        } catch (Exception e) {
            // A record that breaks off leaves null entries behind, so the list is dropped with its
            // store.
            this.inbox = null;
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                    RecordStoreUtil.deleteStore("rmessage");
                } catch (Exception e2) {
                }
            }
            e.printStackTrace();
        } finally {
            // This runs after the catch as well. Closing a store that the catch already closed
            // throws, and that exception is only printed.
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The static inbox entries are appended after loading, so each new screen lists whatever
        // inbox holds at that moment.
        if (this.inbox != null) {
            for (int i = 0; i < this.inbox.length; i++) {
                this.menuItems.addElement(this.inbox[i]);
                this.itemCount++;
            }
        }
        this.pageTitle = "站内信";
    }

    public final void onMenuConfirm() {
        switch (this.scrollMenu.selectedIndex) {
            case 0: // 帮助
                GameCanvas.currentScreen = new HelpMenu(this);
                return;
            case 1: // 切换用户
                // Each confirmation sets its own ApiClient.errorCode value before its dialog is
                // shown.
                ApiClient.errorCode = 911340;
                GameCanvas.dialog.show(DialogConstants.TYPE_CONFIRM,
                        "确定要更改用户吗？注销会清空当前用户的所有本地数据。");
                return;
            case 2: // 退出
                ApiClient.errorCode = 911341;
                GameCanvas.dialog.show(DialogConstants.TYPE_CONFIRM,
                        "真的要退出手机友圈吗？");
                return;
        }
    }

    /**
     * 添加站内信到列表。
     */
    public final void addInboxItem(String from, String sender, String subject,
                                   String date, String replyTo, String body,
                                   int status) {
        ListItem item = new ListItem();
        item.setFullMessage(from, sender, subject, date, replyTo, body, status);
        this.menuItems.addElement(item);
        this.itemCount++;
    }

    /**
     * 定时回调：首次检测到 sessionParams 非空时拉取站内信数据。
     */
    protected final void updateTimers() {
        super.updateTimers();
        // This runs on every timer tick; the syncing flag limits the request to one per screen
        // instance.
        if (!this.syncing && LoginScreen.sessionParams != null
                && LoginScreen.sessionParams.length() > 0) {
            this.syncing = true;
            this.apiClient.loadMessages();
        }
    }

    protected final void onBackPressed() {
        // The back key behaves exactly like select.
        this.onSelect();
    }

    public final void onSelect() {
        if (this.itemCount > 0) {
            ListItem item = (ListItem) this.menuItems.elementAt(this.selectedIndex);
            // An item of type 4 is removed from the end: itemCount is decremented first so that it
            // indexes the last element. The selection then steps back by one, and pageNumber
            // advances by one before the next request.
            if (item.type == 4) {
                this.itemCount--;
                this.selectedIndex--;
                this.menuItems.removeElementAt(this.itemCount);
                this.pageNumber++;
                this.apiClient.loadMessages();
                return;
            }
            ListPage.openPage(new SiteMessagePage(
                    item.itemId,
                    item.fullSubject,
                    item.personId,
                    item.personName,
                    item.detail
            ));
            // The item is marked read after its page is opened; only the list item is changed
            // here.
            item.readFlag = 1;
        }
    }
}
