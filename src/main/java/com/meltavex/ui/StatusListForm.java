/*
 * Shows one user's statuses: the logged-in user sees cached statuses at once, then
 * apiClient.loadStatus fetches more, each delivered through addStatus as a FeedEntry. Selecting a
 * status opens its replies, or a reply form when it has none, whose confirm posts through
 * replyStatus.
 */
package com.meltavex.ui;

import com.meltavex.base.HomePage;
import com.meltavex.base.ListPage;
import com.meltavex.base.LoginScreen;

public final class StatusListForm extends ListPage {

    public String userId;
    private FeedScreen replyPage;

    public StatusListForm(String userId, String userName) {
        this.userId = userId;
        pageSize = 20;
        if(userName != null && userName.length() > 0) {
            if(!userId.equals("") && !userId.equals(LoginScreen.userId))
                setTextStrip(userName + " 的状态列表");
            else
                setTextStrip("我的状态列表");
        } else {
            setTextStrip("状态列表");
        }
        // 加载缓存
        if(userId.equals(LoginScreen.userId)) {
            // The cache is loaded into HomePage.ownStatuses before being copied into the list.
            ScrollMenu.loadStatuses();
            if(HomePage.ownStatuses != null) {
                int maxShow = HomePage.ownStatuses.length;
                for(int i = 0; i < maxShow; i++) {
                    menuItems.addElement(HomePage.ownStatuses[i]);
                    ++itemCount;
                }
            }
        }
        apiClient.loadStatus(userId);
    }


    public final void addStatus(String statusId, String content, String time, int replyCount, int lastStatusId) {
        menuItems.addElement(new FeedEntry(91101, statusId, "", "", content, time, replyCount, 0));
        ++itemCount;
    }

    public final void onSelect() {
        if(itemCount==0) {
            return;
        }
        Object item;
        item = menuItems.elementAt(selectedIndex);
        if(item instanceof FeedEntry) {
            FeedEntry feed;
            feed = (FeedEntry)item;
            if(feed.replyCount > 0) {
                replyPage = new FeedScreen(0, feed.targetName, feed.feedId, userId);
                openPage(replyPage);
            } else {
                inputForm = new InputForm("添加回复", this);
                // Constraint 0 is TextField.ANY; the text is cleared again after setup.
                inputForm.setupText("", null, 500, 0);
                inputForm.inputField.setString("");
                openPage(inputForm);
            }
        } else {
            ListItem cmd;
            cmd = (ListItem)item;
            // A type 4 item acts as the load-more entry: it is assumed to be last, since
            // removeElementAt(itemCount) runs after the decrement, and the selection moves up one
            // before the next page is requested.
            if(cmd.type == 4) {
                itemCount--;
                selectedIndex--;
                menuItems.removeElementAt(itemCount);
                pageNumber++;
                apiClient.loadStatus(userId);
            }
        }

    }

    /**
     * Relies on selectedIndex still pointing at the FeedEntry chosen in onSelect; the reply goes
     * out with that entry's sourceId and feedId.
     */
    public final void onFormConfirm() {
        String reply = inputForm.inputField.getString();
        FeedEntry entry = (FeedEntry)menuItems.elementAt(selectedIndex);
        apiClient.replyStatus(entry.sourceId, userId, entry.feedId, reply);
    }
}
