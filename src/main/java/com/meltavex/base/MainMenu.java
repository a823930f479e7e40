/*
 * Builds the 消息 tab page: a list of notice entries with count badges, plus an options menu for
 * help, switching user and exit. The constructor adds the reply, guestbook and friend-request
 * entries at indexes 0, 1 and 2. The badge setters address entries by those indexes, so that order
 * must not change. onSelect instead finds the page to open by the selected entry's title prefix.
 */
package com.meltavex.base;

import com.meltavex.api.ApiClient;
import com.meltavex.ui.BirthdayScreen;
import com.meltavex.ui.DialogConstants;
import com.meltavex.ui.FriendRequestPage;
import com.meltavex.ui.HelpMenu;
import com.meltavex.ui.ListItem;
import com.meltavex.ui.NoticeListScreen;
import com.meltavex.ui.ReplyNoticeScreen;

public final class MainMenu extends ListPage implements UiStrings {

   private ListItem currentItem;
   
   /**
    * Set true on the first tick; nothing in this class reads it.
    */
   private boolean initialized;
   public int guestbookNoticeCount;
   public int replyNoticeCount;
   public boolean newReplyNotice;
   public boolean newGuestbookNotice;
   public int friendRequestCount;
   
   public MainMenu() {
      this.setImageStrip(tabIcons);
      this.setSoftKeys("菜单", "查看");
      this.setMenu(this, new String[] { "帮助", "切换用户", "退出" });
      // Ends the list area 27 pixels above the bottom, where GameCanvas places the soft-key bar.
      this.contentEndY = screenHeight - 27;
      this.currentItem = new ListItem();
      // The counts are still 0 here because the fields have not been assigned yet; the badge
      // setters change them later.
      this.currentItem.setCountItem("评论回复", this.replyNoticeCount, null);
      this.menuItems.addElement(this.currentItem);
      ++this.itemCount;
      this.currentItem = new ListItem();
      this.currentItem.setCountItem("留言", this.guestbookNoticeCount, null);
      this.menuItems.addElement(this.currentItem);
      ++this.itemCount;
      this.currentItem = new ListItem();
      this.currentItem.setCountItem("好友申请", this.friendRequestCount, null);
      this.menuItems.addElement(this.currentItem);
      ++this.itemCount;
      this.pageTitle = "消息";
   }

   public final void onMenuConfirm() {
      // Help replaces currentScreen directly, with no slide and no stack push. The other two items
      // set an error code and show a confirm dialog. The code stays set until the dialog's left
      // key hands it to handleErrorCode or its right key clears it.
      switch ( this.scrollMenu.selectedIndex ) {
         case 0:
            GameCanvas.currentScreen = new HelpMenu(this);
            return;
         case 1: {
            ApiClient.errorCode = 911340;
            GameCanvas.dialog.show(DialogConstants.TYPE_CONFIRM, "确定要更改用户吗？注销会清空当前用户的所有本地数据。");
            return;
         }
         case 2: {
            ApiClient.errorCode = 911341;
            GameCanvas.dialog.show(DialogConstants.TYPE_CONFIRM, "真的要退出手机人人吗？");
            return;
         }
         default: 
            return;
      }
   }
   
   /**
    * show only adds the bubble icon and never removes it. onSelect clears the icon when the entry
    * is opened.
    */
   public final void setReplyNoticeBadge(int count, boolean show) {
      ListItem item = (ListItem) this.menuItems.elementAt(0);                
      item.number = count;
      if ( show ) {
         item.icon = bubbleIcon;                
      }
   }
   
   public final void setGuestbookNoticeBadge(int count, boolean show) {
      ListItem item = (ListItem) this.menuItems.elementAt(1);     
      item.number = count;
      if ( show ) {
         item.icon = bubbleIcon;
      }
   }
   
   /**
    * Unlike the other two setters, this one ignores show and never sets an icon.
    */
   public final void setFriendRequestBadge(int count, boolean show) {
      ListItem item = (ListItem) this.menuItems.elementAt(2);     
      item.number = count;
   }
   
   /**
    * Adds a fourth entry only when birthdays exist. Each call appends another entry, since nothing
    * checks for an existing one.
    */
   public final void addBirthdayItem() {
      if ( AppManager.statusFeedScreen.birthdays != null ) {
         this.currentItem = new ListItem();
         this.currentItem.setCountItem("生日提醒", AppManager.statusFeedScreen.birthdays.length, null);
         this.menuItems.addElement(this.currentItem);
         ++this.itemCount;
      }
   }
   
   /**
    * The new-notice flags last only until the next tick, because each tick clears them.
    */
   public final void updateTimers() {
      super.updateTimers();
      this.newReplyNotice = false;
      this.newGuestbookNotice = false;
      if ( !this.initialized ) {
         this.initialized = true;
      }
   }
   
   public final void onSelect() {
      // Guards against an empty list before the selected entry is read.
      if ( this.itemCount == 0 ) return;
      ListItem item =(ListItem) this.menuItems.elementAt(this.selectedIndex);
      // Titles are matched by prefix, so the order of these checks decides which page opens.
      if ( item.title.startsWith("评论回复") ) {
         this.openPage(new ReplyNoticeScreen(AppManager.statusFeedScreen.replyNotices));
         item.icon = null;
      } else if ( item.title.startsWith("留言") ) {
         this.openPage(new NoticeListScreen(AppManager.statusFeedScreen.guestbookNotices));
         item.icon = null;
      } else if ( item.title.startsWith("好友申请") ) {
         this.openPage(new FriendRequestPage());
      } else if ( item.title.startsWith("生日提醒") ) {
         this.openPage(new BirthdayScreen(AppManager.statusFeedScreen.birthdays));
      }
   }
   
   /**
    * Back on this page does not leave it; it opens the selected entry, the same as select.
    */
   protected final void onBackPressed() {
      this.onSelect();
   }   
}
