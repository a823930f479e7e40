/*
 * Shows a friend list as a scrolling page. Rows are kept grouped by a one-letter initial, and the
 * selected row expands to two rows that show a subtitle and a 32 px avatar. addEntry builds
 * menuItems in sorted order, and paintList, paintRows and paintHeader draw them. paintRows also
 * starts one avatar download at a time for the selected row, and the reply comes back through
 * onResponse. Taps, drags and both menus act on selectedIndex, and they lead to chat, home page,
 * message and site-message screens. Key codes 10 to 17 pick a letter in tryMoveSelection, and
 * receiveMessage and openChat route messages to per-peer chat screens found by findOrCreate.
 */
package com.meltavex.chat;

import com.meltavex.api.ApiClient;
import com.meltavex.api.Request;
import com.meltavex.api.RequestManager;
import com.meltavex.api.ResponseCallback;
import com.meltavex.core.util.ImageScaler;
import com.meltavex.core.util.TextUtil;
import com.meltavex.base.GameCanvas;
import com.meltavex.base.ListPage;
import com.meltavex.ui.AllFriendsScreen;
import com.meltavex.ui.DialogConstants;
import com.meltavex.ui.HelpMenu;
import com.meltavex.ui.InputForm;
import com.meltavex.ui.SiteMessageForm;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FriendListScreen extends ListPage implements ResponseCallback
{
  /**
   * Drawn centred on screen by paintList whenever itemCount is 0.
   */
  public String emptyListText;
  /**
   * Set when an avatar request starts and on every key through afterKey. The next request waits
   * until loadDelay has passed since this time.
   */
  protected long lastLoadTime;
  /**
   * True while an avatar request is pending, which blocks paintRows from starting another. Only a
   * matching onResponse clears it.
   */
  protected boolean loadingAvatar;
  protected Request avatarRequest;
  /**
   * Holds the entry's index field (its insertion number), not its list position, because later
   * sorted inserts can shift positions.
   */
  protected int loadingIndex;
  /**
   * Milliseconds that must pass since lastLoadTime before an avatar is requested for the selected
   * row.
   */
  protected long loadDelay = 3000L;
  
  public FriendListScreen()
  {
    this.emptyListText = "读取在线好友...";
    this.alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    this.indexHint = "首字母快速检索";
    
    // A null letterHint with keyPressCount -1 means no keypad letter search is pending.
    this.letterHint = null;
    this.keyPressCount = -1;
    
    // Rebuilds the shared static initial table on every construction.
    initInitialMap();
    
	setImageStrip(ListPage.tabIcons);
    setSoftKeys("菜单", "聊天");
    setMenu(this, new String[] { "查看所有好友", "帮助", "切换用户", 
      "退出" });
    // rowHeight is the font height + 4, e.g. 20 px for a 16 px font. headerHeight
    // is one row. iconWidth is the text offset past the placeholder icon. offsetX is the
    // left margin.
    this.contentEndY = ListPage.screenHeight - 27;
    this.rowHeight = ListPage.lineHeight + 4;
    this.iconWidth = ListPage.friendListIcon.getWidth();
    this.headerHeight = this.rowHeight;
    this.offsetX = 15;
    this.pageTitle = "好友";
  }
  
  public final void onMenuConfirm()
  {
    // Both confirm dialogs are preceded by their own ApiClient.errorCode value. The help entry
    // replaces GameCanvas.currentScreen directly instead of going through openPage.
    switch (this.scrollMenu.selectedIndex)
    {
    case 0:
      ListPage.openPage(new AllFriendsScreen());
      break;
    case 1:
        GameCanvas.currentScreen = new HelpMenu(this);  
      break;
    case 2:
      ApiClient.errorCode = 911340;
      GameCanvas.dialog.show(DialogConstants.TYPE_CONFIRM, "确定要更改用户吗？注销会清空当前用户的所有本地数据。");
      break;
    case 3:
      ApiClient.errorCode = 911341;
      GameCanvas.dialog.show(DialogConstants.TYPE_CONFIRM, "真的要退出手机友邻吗？");
    }
  }
  
  protected void onBackPressed()
  {
    // Opens a chat with the selected friend, and does nothing on an empty list.
    if (this.itemCount > 0) {
      openChat(((ChatMessage)this.menuItems.elementAt(this.selectedIndex)).peerId);
    }
  }
  
  protected void onSelect()
  {
    if (this.itemCount > 0)
    {
      // The submenu's y is the selected row's top on screen plus one row, just under its title
      // line. For example, with selectedIndex 3, rowHeight 20, scrollOffset -20 and contentBeginY
      // 30, y is 60 - 20 + 30 + 20 = 90.
      setSubMenu(this, new String[] {
        "聊天", "个人主页", "留言", "站内信" }, 
        scrollPosition() + this.scrollOffset + this.contentBeginY + this.rowHeight);
      openSubMenu();
    }
  }
  
  public void onSubMenuConfirm()
  {
	// The entry is read at selectedIndex, so the selection must not change between opening the
	// submenu and confirming it.
	ChatMessage entry  =  (ChatMessage)this.menuItems.elementAt(this.selectedIndex);
    switch (this.subMenu.selectedIndex)
    {
    case 0:
      openChat(entry.peerId);
      break;
    case 1:
      openHomePage(entry.peerId,entry.title);
      break;
    case 2:
      // The form gets this screen as its owner, and onFormConfirm later reads inputField and
      // optionGroup back from inputForm.
      this.inputForm = new InputForm("写新留言", this);
      this.inputForm.setupReply(0);
      ListPage.openPage(this.inputForm);
      break;
    case 3:
        ListPage.openPage(new SiteMessageForm(entry.peerId,this));
    }
  }
  
  public final void onFormConfirm()
  {
    // Uses selectedIndex again at confirm time, so it posts to whichever friend is selected when
    // the form is confirmed.
    ChatMessage entry  =  (ChatMessage)this.menuItems.elementAt(this.selectedIndex);
    String text = this.inputForm.inputField.getString();
    // Only the first option's flag is read. When it is set, postGossip gets 1 as its last
    // argument, and 0 otherwise.
    boolean[] flags = new boolean[1];
    this.inputForm.optionGroup.getSelectedFlags(flags);
    if (flags[0]) {
      this.apiClient.postGossip(entry.peerId, "", text, 1);
    } else {
      this.apiClient.postGossip(entry.peerId, "", text, 0);
    }
  }
  
  public final void openChat(String peerId)
  {
    // Opens the screen at once and passes an empty title, which is used only when the peer is not
    // in the list.
    ChatScreen screen = findOrCreate(peerId, true, "");
    // Clearing newMessageText and setting chatOpen before opening stops receiveMessage from
    // flagging messages while a chat is open.
    ListPage.newMessageText = null;
    ChatScreen.chatOpen = true;
    ListPage.openPage(screen);
  }
  
  protected final void onDragEnd(int x, int y)
  {
	this.dragActive = false;
    // A release within 3 px of the press point counts as a tap, not a drag.
    if ((this.dragY - y <= 3) && (this.dragY - y >= -3)) {
      this.dragging = false;
    }
    if (this.dragging)
    {
      this.dragging = false;
      GameCanvas.keyHeld = false;
      this.lastDragY = 0;
      // After a drag, the row at contentMiddleY becomes selected, clamped to 0..itemCount-1. With
      // an empty list it ends at 0.
      this.selectedIndex = ((this.contentMiddleY - this.scrollOffset) / this.rowHeight - 1);
      if (this.selectedIndex > this.itemCount - 1)
      {
        this.selectedIndex = (this.itemCount - 1);
      }
      if (this.selectedIndex < 0)
      {
        this.selectedIndex = 0;
        return;
      }
    }
    else if ((y > this.contentBeginY)&&(y < this.contentEndY))
    {
      // menuY is the on-screen top of the selected row less 1 px. A tap inside its two-row block
      // opens the submenu.
      int menuY = this.scrollOffset + this.contentBeginY - 1 + scrollPosition();
      if ((y >= menuY) && (y <= menuY + (this.rowHeight << 1)))
      {
        onSelect();
        return;
      }
      if (y < menuY)
      {
        if (y < this.scrollOffset) {
          return;
        }
        // Rows above the selected block are one row tall. With contentBeginY 30, scrollOffset 0
        // and rowHeight 20, a tap at y = 50 gives (50 - 30) / 20 = 1.
        this.selectedIndex = ((y - this.scrollOffset - this.contentBeginY) / this.rowHeight);
      }
      else if ((y - this.scrollOffset - this.contentBeginY) / this.rowHeight - 1 < this.itemCount)
      {
        this.selectedIndex = ((y - this.scrollOffset - this.contentBeginY) / this.rowHeight - 1);
      }
    }
  }
  
  public final void addEntry(String avatarUrl,String status,String title,String subtitle, String peerId, String sortKey)
  {
	ChatMessage entry = new ChatMessage();
    entry.avatarUrl = avatarUrl;
    // Wrap width leaves the left margin offsetX, the 32 px avatar and a 5 px gap. For a 240
    // px screen: 240 - 15 - 32 - 5 = 188 px.
    entry.title = TextUtil.clipText(ListPage.listFont, title, ListPage.screenWidth - this.offsetX - 32 - 5);
    entry.subtitle = TextUtil.clipText(ListPage.listFont, subtitle, ListPage.screenWidth - this.offsetX - 32 - 5);
    entry.peerId = peerId;
    if (sortKey != null) {
      entry.sortKey = sortKey;
    }
    // index records insertion order and never changes, so onResponse can still find the entry
    // after other entries are inserted before it.
    entry.index = this.itemCount;
    if ((this.itemCount == 0) || (entry.sortKey.equals("")))
    {
      this.menuItems.addElement(entry);
    }
    else
    {
      // Keep entries ordered by their initial; entries without one stay at the end
      char firstChar = entry.sortKey.charAt(0);
      for (int i = 0; i < this.itemCount; i++)
      {
        ChatMessage other = (ChatMessage)this.menuItems.elementAt(i);
        if (other.sortKey.equals(""))
        {
          this.menuItems.insertElementAt(entry, i);
          break;
        }
        // Only first characters are compared. An equal initial inserts before the existing ones,
        // so the newest entry leads its group. For example, keys [A, C, ""] plus a new B give [A,
        // B, C, ""].
        if (firstChar <= other.sortKey.charAt(0))
        {
          this.menuItems.insertElementAt(entry, i);
          break;
        }
        // Reached only when no earlier slot fit, which appends the entry after every keyed entry
        // when there are no entries without a key.
        if (i == this.itemCount - 1) {
          this.menuItems.addElement(entry);
        }
      }
    }
    this.itemCount += 1;
  }
  
  public final void afterKey()
  {
    // Pushes back the avatar timer, so moving quickly through rows does not start a request for
    // each row passed.
    this.lastLoadTime = System.currentTimeMillis();
  }
  
  public final void receiveMessage(String peerId, String message, String title)
  {
    ChatScreen screen = findOrCreate(peerId, false, title);
    screen.appendMessage(peerId, message);
    // The peer is flagged in newMessageText only when no chat screen is open, and the message is
    // appended either way.
    if (!ChatScreen.chatOpen) {
      ListPage.newMessageText = peerId;
    }
  }
  
  private ChatScreen findOrCreate(String peerId, boolean openNow, String title)
  {
    ChatMessage entry = null;
    // Linear search by peerId. An unknown peer gets a temporary entry built from title that is
    // never added to menuItems, so the list is unchanged.
    for (int i = 0; i < this.itemCount; i++) {
      ChatMessage candidate = (ChatMessage)this.menuItems.elementAt(i);
      if (peerId.equals(candidate.peerId)) {
        entry = candidate;
        break;
      }
    }
    if (entry == null)
    {
      entry = new ChatMessage();
      entry.peerId = peerId;
      entry.title = title;
    }
    return ChatScreen.open(entry, openNow);
  }
 
  protected final void paintList(Graphics g, int dx)
  {
	g.setFont(ListPage.listFont);
    
    g.setColor(0);
    if (this.itemCount > 0)
    {
      // selectedY is the selected row's top in list coordinates. clampScroll gets its on-screen
      // position.
      int selectedY = this.contentBeginY + this.selectedIndex * this.rowHeight;
      clampScroll(selectedY + this.scrollOffset);
      // While a key is held, every row, the selected one included, is one row tall. Otherwise the
      // selection band spans two rows.
      if (!GameCanvas.keyHeld) {
        paintSelection(g, dx, selectedY + this.scrollOffset, this.rowHeight << 1);
      } else {
        paintSelection(g, dx, selectedY + this.scrollOffset, this.rowHeight);
      }
      // The clip stops above the header band at the bottom, so rows do not draw over it. The full
      // clip is restored before the header is painted.
      g.setClip(0, 0, ListPage.screenWidth, this.contentEndY - this.headerHeight - 1);
      paintRows(g, dx, this.contentBeginY + 2 + this.scrollOffset);
      g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
      paintHeader(g, dx, this.contentEndY - 1);
    }
    else
    {
      g.drawString(this.emptyListText, (ListPage.screenWidth >> 1) + dx, ListPage.screenHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);
    }
  }
  
  protected void paintHeader(Graphics g, int dx, int bottom)
  {
    // The band keeps a margin of 2*offsetX on each side: on a 240 px screen x = 30 and width
    // = 240 - 60 = 180. headerHeight equals rowHeight, so the text y works out to yStart + 2.
    int xStart = (this.offsetX << 1) + dx;
    // The header band sits with its bottom edge at bottom, one headerHeight tall.
    int yStart = bottom - this.headerHeight + 1;
    g.setColor(16702582);
    g.fillRect(xStart, yStart, ListPage.screenWidth - (this.offsetX << 2), this.headerHeight);
    g.setColor(0);
    if (this.letterHint == null)
    {
      // The hint and the friend count alternate. indexHint shows for 2 s after hintTime and the
      // count for the next 2 s. After that, hintTime is reset so the cycle repeats.
      if (System.currentTimeMillis() - this.hintTime < 2000L)
      {
        g.drawString(this.indexHint, dx + ListPage.screenCenterX, yStart + (this.headerHeight - (this.rowHeight - 2) >> 1) + 1, Graphics.TOP | Graphics.HCENTER);
      }
      else if (System.currentTimeMillis() - this.hintTime < 4000L)
      {
        g.drawString(new StringBuffer().append("在线好友(").append(this.itemCount).append(")").toString(), dx + ListPage.screenCenterX, yStart + (this.headerHeight - (this.rowHeight - 2) >> 1) + 1, Graphics.TOP | Graphics.HCENTER);
      }
      else
      {
        g.drawString(new StringBuffer().append("在线好友(").append(this.itemCount).append(")").toString(), dx + ListPage.screenCenterX, yStart + (this.headerHeight - (this.rowHeight - 2) >> 1) + 1, Graphics.TOP | Graphics.HCENTER);
        this.hintTime = System.currentTimeMillis();
      }
    }
    else
    {
      g.drawString(this.letterHint, dx + ListPage.screenCenterX, yStart + (this.headerHeight - (this.rowHeight - 2) >> 1) + 1, Graphics.TOP | Graphics.HCENTER);
      // After a second without further key presses, jump to the first friend with that initial
      if (System.currentTimeMillis() - this.letterTime > 1000L)
      {
    	ChatMessage chatMessage;
    	int j = 0;
        // Because the list is ordered by initial, the first exact match is the first friend with
        // that letter. When no sortKey equals letterHint, the last entry is selected.
        while (j < this.itemCount)
        {
          chatMessage = (ChatMessage)this.menuItems.elementAt(j);
          if (this.letterHint.equals(chatMessage.sortKey))
          {
            this.selectedIndex = j;
            break;
          }
          if (j == this.itemCount - 1)
          {
            this.selectedIndex = j;
            break;
          }
          j++;
        }
        // Clearing these ends the search. lastKey is kept, so a further press of the same key
        // starts again from that key's first letter.
        this.letterHint = null;
        this.keyPressCount = -1;
      }
    }
  }
  
  protected void paintRows(Graphics g, int xStart, int yStart)
  {
	  ChatMessage chatMessage;
	  int i = 0;
    while (i < this.itemCount)
    {
      chatMessage = (ChatMessage)this.menuItems.elementAt(i);
      // rowOffset is the row's distance from the first row before any shift for the expanded
      // selection.
      int rowOffset = i * this.rowHeight;
      // Rows wholly outside contentBeginY..contentEndY are skipped. The two-row allowance keeps a
      // partly visible expanded row drawn.
      if ((yStart + rowOffset <= this.contentEndY) && (yStart + rowOffset + (this.rowHeight << 1) >= this.contentBeginY))
      {
        int yStartTitle = 0;
        // Rows after the selection move down one rowHeight to make room for the selected row's
        // second line.
        if ((!GameCanvas.keyHeld) && (i > this.selectedIndex)) {
          yStartTitle = yStart + this.rowHeight + rowOffset;
        } else {
          yStartTitle = yStart + rowOffset;
        }
        int xStartAvatar = 0;
        if ((!GameCanvas.keyHeld) && (this.selectedIndex == i))
        {
          if (chatMessage.avatar == null)
          {
            xStartAvatar = this.iconWidth;
            // The placeholder and the avatar are centred on yStartTitle + rowHeight, which is the
            // middle of the two-row block. Unselected rows centre the icon in a single row.
            g.drawImage(ListPage.friendListIcon, this.offsetX + xStart, yStartTitle + this.rowHeight, Graphics.VCENTER | Graphics.LEFT);
            // At most one request is pending at a time. It starts only after loadDelay has passed
            // since the last request or key, and only for an entry whose avatar is still null.
            if ((this.selectedIndex == i) && (!this.loadingAvatar) && 
              (System.currentTimeMillis() - this.lastLoadTime > this.loadDelay))
            {
              this.lastLoadTime = System.currentTimeMillis();
              this.loadingAvatar = true;
              this.loadingIndex = chatMessage.index;
              this.avatarRequest = new Request(chatMessage.avatarUrl, 0, true);
              this.avatarRequest.setListener(this);
              RequestManager.submit(this.avatarRequest, Request.IMAGE_QUEUE);
            }
          }
          else
          {
            xStartAvatar = 32;
            g.drawImage(chatMessage.avatar, this.offsetX + xStart, yStartTitle + this.rowHeight, Graphics.VCENTER | Graphics.LEFT);
          }
        }
        else
        {
          xStartAvatar = this.iconWidth;
          g.drawImage(ListPage.friendListIcon, this.offsetX + xStart, yStartTitle + (this.rowHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
        }
        g.setColor(0);
        // Text starts 5 px past the icon. With offsetX 15 and a 32 px avatar, x = 52 + xStart.
        g.drawString(chatMessage.title, this.offsetX + xStartAvatar + 5 + xStart, yStartTitle + 1, 0);
        if ((!GameCanvas.keyHeld) && (i == this.selectedIndex)) {
          g.drawString(chatMessage.subtitle, this.offsetX + xStartAvatar + 5 + xStart, yStartTitle + 1 + this.rowHeight, 0);
        }
      }
      i++;
    }
  }
  
  public final boolean onResponse(Request request, int status, String text, Image image)
  {
    // Searches by the stored index rather than by position, because sorted inserts may have moved
    // the entry. Returns true only when the response was taken.
    int size = this.menuItems.size();
    int i = 0;
    while (i < size)
    {
      ChatMessage chatMessage = (ChatMessage)this.menuItems.elementAt(i);
      // A response counts only if it is the pending avatarRequest and the entry with loadingIndex
      // is still in items. Then loadingAvatar is cleared whatever status is, and only status 1 with
      // an image sets a 32x32 avatar. If scaling throws, avatar stays null and a new request
      // follows after loadDelay.
      if ((this.loadingIndex == chatMessage.index) && (request == this.avatarRequest)) {
        switch (status)
        {
        case 1: 
          try
          {
            if (image != null) {
              chatMessage.avatar = ImageScaler.scale(image, 32, 32, true);
            }
          }
          catch (Exception e)
          {
			e.printStackTrace();
          }
          break;
        }
        this.menuItems.setElementAt(chatMessage, i);
        this.loadingAvatar = false;
        return true;
      }
      i++;
    }
    return false;
  }
  
  protected final int contentHeight()
  {
    // Counts one row per entry, without the selected row's extra height.
    return this.itemCount * this.rowHeight;
  }
  
  protected final int scrollPosition()
  {
    // The selected row's top offset from the start of the list. For example, selectedIndex 4 with
    // rowHeight 20 gives 80.
    return this.selectedIndex * this.rowHeight;
  }
  
  protected int headerHeight;
  /**
   * Start time of the current 4 s alternation between indexHint and the friend count.
   */
  protected long hintTime;
  /**
   * The 26 capital letters that tryMoveSelection indexes by key code and press count.
   */
  private String alphabet;
  protected String indexHint;
  /**
   * The single letter picked by the keypad, or null when no search is pending.
   */
  protected String letterHint;
  /**
   * Number of repeat presses of lastKey, wrapped to the size of its letter group. It is -1 when
   * idle.
   */
  protected int keyPressCount;
  private int lastKey;
  /**
   * Static and shared by all instances. Maps a one-character string, a Chinese surname character
   * or a Latin letter in either case, to its capital initial.
   */
  private static Hashtable initialMap = null;
  protected long letterTime;
  
  public static void initInitialMap()
  {
    // A fresh table replaces the old one. Keys put twice just overwrite the same value.
    initialMap = new Hashtable();
    initialMap.put("阿","A");
    initialMap.put("安","A");
    initialMap.put("艾","A");
    initialMap.put("a","A");
    initialMap.put("A","A");
    
    initialMap.put("白","B");
    initialMap.put("巴","B");
    initialMap.put("贝","B");
    initialMap.put("比","B");
    initialMap.put("爱","A");
    initialMap.put("布","B");
    initialMap.put("b","B");
    initialMap.put("B","B");
    
    initialMap.put("陈","C");
    initialMap.put("曹","C");
    initialMap.put("程","C");
    initialMap.put("蔡","C");
    initialMap.put("崔","C");
    initialMap.put("常","C");
    initialMap.put("成","C");
    initialMap.put("昌","C");
    initialMap.put("c","C");
    initialMap.put("C","C");
    
    initialMap.put("董","D");
    initialMap.put("杜","D");
    initialMap.put("丁","D");
    initialMap.put("戴","D");
    initialMap.put("段","D");
    initialMap.put("d","D");
    initialMap.put("D","D");
    
    initialMap.put("e","E");
    initialMap.put("E","E");
    
    initialMap.put("冯","F");
    initialMap.put("范","F");
    initialMap.put("傅","F");
    initialMap.put("方","F");
    initialMap.put("付","F");
    initialMap.put("房","F");
    initialMap.put("f","F");
    initialMap.put("F","F");
    
    initialMap.put("郭","G");

    initialMap.put("高","G");
    initialMap.put("顾","G");
    initialMap.put("龚","G");
    initialMap.put("戈","G");
    initialMap.put("耿","G");
    initialMap.put("谷","G");
    initialMap.put("g","G");
    initialMap.put("G","G");
    
    initialMap.put("黄","H");
    initialMap.put("胡","H");
    initialMap.put("何","H");
    initialMap.put("韩","H");
    initialMap.put("侯","H");
    initialMap.put("郝","H");
    initialMap.put("洪","H");
    initialMap.put("贺","H");
    initialMap.put("h","H");
    initialMap.put("H","H");
    
    initialMap.put("i","I");
    initialMap.put("I","I");
    
    initialMap.put("蒋","J");
    initialMap.put("姜","J");
    initialMap.put("江","J");
    initialMap.put("金","J");
    initialMap.put("贾","J");
    initialMap.put("吉","J");
    initialMap.put("j","J");
    initialMap.put("J","J");
    
    initialMap.put("孔","K");
    initialMap.put("康","K");
    initialMap.put("匡","K");
    initialMap.put("寇","K");
    initialMap.put("克","K");
    initialMap.put("卡","K");
    initialMap.put("科","K");
    initialMap.put("k","K");
    initialMap.put("K","K");
    
    initialMap.put("李","L");
    initialMap.put("刘","L");
    initialMap.put("林","L");
    initialMap.put("梁","L");
    
    initialMap.put("罗","L");
    initialMap.put("李","L");
    initialMap.put("吕","L");
    initialMap.put("卢","L");
    initialMap.put("陆","L");
    initialMap.put("廖","L");
    initialMap.put("雷","L");
    initialMap.put("龙","L");
    initialMap.put("赖","L");
    initialMap.put("黎","L");
    initialMap.put("拉","L");
    initialMap.put("罗","L");
    initialMap.put("凌","L");
    initialMap.put("骆","L");
    initialMap.put("l","L");
    initialMap.put("L","L");
    
    initialMap.put("马","M");
    initialMap.put("孟","M");
    initialMap.put("毛","M");
    initialMap.put("苗","M");
    initialMap.put("穆","M");
    initialMap.put("迈","M");
    initialMap.put("莫","M");
    initialMap.put("闵","M");
    initialMap.put("梅","M");
    initialMap.put("m","M");
    initialMap.put("M","M");
    
    initialMap.put("牛","N");
    initialMap.put("倪","N");
    initialMap.put("n","N");
    initialMap.put("N","N");
    
    initialMap.put("欧","O");
    initialMap.put("o","O");
    initialMap.put("O","O");
    
    initialMap.put("彭","P");
    initialMap.put("潘","P");
    initialMap.put("逄","P");
    initialMap.put("皮","P");
    initialMap.put("p","P");
    initialMap.put("P","P");
    
    initialMap.put("邱","Q");
    initialMap.put("秦","Q");
    initialMap.put("钱","Q");
    initialMap.put("曲","Q");
    initialMap.put("齐","Q");
    initialMap.put("乔","Q");
    initialMap.put("q","Q");
    initialMap.put("Q","Q");
    
    initialMap.put("任","R");
    initialMap.put("冉","R");
    initialMap.put("r","R");
    initialMap.put("R","R");
    
    initialMap.put("孙","S");
    initialMap.put("宋","S");
    initialMap.put("苏","S");
    initialMap.put("沈","S");
    initialMap.put("石","S");
    initialMap.put("邵","S");
    initialMap.put("史","S");
    initialMap.put("施","S");
    initialMap.put("隋","S");
    initialMap.put("s","S");
    initialMap.put("S","S");
    
    initialMap.put("唐","T");
    initialMap.put("田","T");
    initialMap.put("谭","T");
    initialMap.put("t","T");
    initialMap.put("T","T");
    
    initialMap.put("u","U");
    initialMap.put("U","U");
    
    initialMap.put("v","V");
    initialMap.put("V","V");
    
    initialMap.put("王","W");
    initialMap.put("吴","W");
    initialMap.put("魏","W");
    initialMap.put("汪","W");
    initialMap.put("韦","W");
    initialMap.put("万","W");
    initialMap.put("武","W");
    initialMap.put("微","W");
    initialMap.put("闻","W");
    initialMap.put("沃","W");
    initialMap.put("w","W");
    initialMap.put("W","W");
    
    initialMap.put("新","X");
    initialMap.put("徐","X");
    initialMap.put("谢","X");
    initialMap.put("许","X");
    initialMap.put("萧","X");
    initialMap.put("夏","X");
    initialMap.put("熊","X");
    initialMap.put("薛","X");
    initialMap.put("肖","X");
    initialMap.put("项","X");
    initialMap.put("晓","X");
    initialMap.put("x","X");
    initialMap.put("X","X");
    
    initialMap.put("杨","Y");
    initialMap.put("袁","Y");
    initialMap.put("于","Y");
    initialMap.put("余","Y");
    initialMap.put("叶","Y");
    initialMap.put("阎","Y");
    initialMap.put("严","Y");
    initialMap.put("尹","Y");
    initialMap.put("姚","Y");
    initialMap.put("莜","Y");
    initialMap.put("俞","Y");
    initialMap.put("喻","Y");
    initialMap.put("y","Y");
    initialMap.put("Y","Y");
    
    initialMap.put("张","Z");
    initialMap.put("赵","Z");
    initialMap.put("周","Z");
    initialMap.put("朱","Z");
    initialMap.put("郑","Z");
    initialMap.put("邓","D");
    initialMap.put("曾","Z");
    initialMap.put("钟","Z");
    initialMap.put("邹","Z");
    initialMap.put("翟","Z");
    initialMap.put("庄","Z");
    initialMap.put("中","Z");
    initialMap.put("祝","Z");
    initialMap.put("z","Z");
    initialMap.put("Z","Z");
  }
  /**
   * The whole string is the key, so callers must pass one character. For example, "张" gives "Z",
   * while a longer string, null or an unmapped character gives "".
   */
  public static String getInitial(String str)
  {
    if (str == null) {
      return "";
    }
    String initial = (String)initialMap.get(str);
    if (initial == null) {
      return "";
    }
    return initial;
  }
  /**
   * Returns false on every path. When the parent class handles the key as a move, the letter logic
   * is skipped.
   */
  protected final boolean tryMoveSelection(int keyCode)
  {
    if (super.tryMoveSelection(keyCode)) {
      return false;
    }
    // Starts the timing for a new search. Each press below refreshes letterTime again, so the jump
    // in paintHeader waits one second after the last press.
    if (this.letterHint == null) {
      this.letterTime = System.currentTimeMillis();
    }
    // Repeated presses of the same key cycle through its letters, as on a phone keypad
    if (keyCode == this.lastKey)
    {
      this.keyPressCount += 1;
      int index = 0;
      // Codes 10 to 14 each own three letters: 10 gives A to C and 14 gives M to O. Code 15 owns P
      // to S, 16 starts at index 19 for T to V, and 17 starts at index 22 for W to Z.
      if ((keyCode > 9) && (keyCode < 15))
      {
        this.keyPressCount %= 3;
        index = (keyCode - 10) * 3 + this.keyPressCount;
      }
      else if (keyCode == 15)
      {
        // For example, code 15 pressed five times gives indices 15, 16, 17, 18, then 15 again,
        // that is P, Q, R, S, P.
        this.keyPressCount %= 4;
        index = (keyCode - 10) * 3 + this.keyPressCount;
      }
      else if (keyCode == 16)
      {
        this.keyPressCount %= 3;
        index = (keyCode - 10) * 3 + 1 + this.keyPressCount;
      }
      else if (keyCode == 17)
      {
        this.keyPressCount %= 4;
        index = (keyCode - 10) * 3 + 1 + this.keyPressCount;
      }
      else
      {
        // A repeat of a code outside 10 to 17 leaves letterHint unchanged.
        return false;
      }
      this.letterHint = this.alphabet.substring(index, index + 1);
      this.letterTime = System.currentTimeMillis();
      return false;
    }
    // A new key starts at its group's first letter. A code outside 10 to 17 sets no letter but
    // still becomes lastKey.
    this.keyPressCount = 0;
    if ((keyCode > 9) && (keyCode < 16))
    {
      int index = (keyCode - 10) * 3;
      this.letterHint = this.alphabet.substring(index, index + 1);
    }
    else if ((keyCode >= 16) && (keyCode <= 17))
    {
      int index = (keyCode - 10) * 3 + 1;
      this.letterHint = this.alphabet.substring(index, index + 1);
    }
    this.lastKey = keyCode;
    this.letterTime = System.currentTimeMillis();
    return false;
  }
  

}
