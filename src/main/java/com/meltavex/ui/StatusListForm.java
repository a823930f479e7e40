package com.meltavex.ui;

import com.meltavex.base.HomePage;
import com.meltavex.base.ListPage;
import com.meltavex.base.LoginScreen;

public final class StatusListForm extends ListPage {

    public String userId;
    private FeedScreen replyPage;

    public StatusListForm(String userId, String userName) {
        this.userId = userId;
        rows = 20;
        if(userName != null && userName.length() > 0) {
            if(!userId.equals("") && !userId.equals(LoginScreen.currentUserId))
                setTextStrip(userName + " 的状态列表");
            else
                setTextStrip("我的状态列表");
        } else {
            setTextStrip("状态列表");
        }
        // 加载缓存
        if(userId.equals(LoginScreen.currentUserId)) {
            ScrollMenu.loadStatuses();
            if(HomePage.ownFeeds != null) {
                int maxShow = HomePage.ownFeeds.length;
                for(int i = 0; i < maxShow; i++) {
                    items.addElement(HomePage.ownFeeds[i]);
                    ++itemCount;
                }
            }
        }
        listLoader.requestStatuses(userId);
    }


    public final void addStatus(String author, String content, String date, int statusId, int lastStatusId) {
        FeedEntry item;
        item = new FeedEntry(91101, author, "", "", content, date, statusId, 0);
        items.addElement(item);
        ++itemCount;
    }

    public final void onSelectionChanged() {
        if(itemCount==0) {
            return;
        }
        Object item;
        item = items.elementAt(selectedIndex);
        if(item instanceof FeedEntry) {
            FeedEntry feed;
            feed = (FeedEntry)item;
            if(feed.replyCount > 0) {
                replyPage = new FeedScreen(0, feed.targetName, feed.feedId, userId);
                openPage(replyPage);
            } else {
                dialog = new InputForm("添加回复", this);
                dialog.setupText("", null, 500, 0);
                dialog.inputField.setString("");
                openPage(dialog);
            }
        } else {
            ListItem cmd;
            cmd = (ListItem)item;
            if(cmd.type == 4) {
                itemCount--;
                selectedIndex--;
                items.removeElementAt(itemCount);
                columns++;
                listLoader.requestStatuses(userId);
            }
        }

    }

    public final void onShow() {
        String status = dialog.inputField.getString();
        FeedEntry entry = (FeedEntry)items.elementAt(selectedIndex);
        listLoader.replyStatus(entry.sourceId, userId, entry.feedId, status);
    }
}
