/*
 * Shows a guestbook board as a list: a 写新留言 separator at index 0, then messages, then usually a
 * 显示更多留言... row at the end. The constructor builds the first page from items that are passed in,
 * and addMessage adds further rows, either at index 1 or at the end. Selecting a row posts a new
 * message, opens the reply or home-page menu, or requests the next page. onFormConfirm posts
 * through apiClient and at once inserts a local echo row at index 1. It also prepends that row to
 * the HomePage cache for this board, which is ownMessages for the user's own board and messages
 * otherwise.
 */
package com.meltavex.ui;

import com.meltavex.base.HomePage;
import com.meltavex.base.ListPage;
import com.meltavex.base.LoginScreen;
import com.meltavex.core.util.DateUtil;

public final class GuestbookScreen extends ListPage {
	private String ownerId;
	private boolean replying;        //是否为回复留言
	private boolean isOwnBoard = false;
	   
		// 网络好友留言页面构造方法
	    public GuestbookScreen(String ownerId, String userName, ListItem[] items) {  //构造方法 三参数
	        this.ownerId = ownerId;
		// With an empty or null userName no title strip is set and contentBeginY is 0.
		// NoticeListScreen relies on this by passing "".
		if (userName != null && userName.length() > 0) { //userName 用户名
               	  // An empty ownerId is treated the same as the logged-in user's own id.
               	  if (ownerId.equals("") || ownerId.equals(LoginScreen.userId)) //两种选择
		    {
		        isOwnBoard = true;
		        setTextStrip("我的留言板");      //如果是自己的留言板   显示我的留言板
		    } else {
		        setTextStrip("" + userName + " 的留言板"); //显示该用户的留言板
		    }
		} else {
		    contentBeginY = 0;
		}
		   
		ListItem item;//每一项
        item = new ListItem();
        item.setSeparator("写新留言");      //分割线（写新留言）
        this.menuItems.addElement(item);       //往items添加
        this.itemCount++;                  // 项目计数加一（1）
        System.out.println("---------------------------: total: " + totalCount);
        			// 如果items不为空   显示留言
        if (items != null ) {
            // itemCount becomes 1 + items.length, so the loop bound itemCount - 1 copies each
            // passed item once, after the separator.
            this.itemCount = this.itemCount + items.length;
            for (int i = 0; i < this.itemCount - 1; i++) {
                this.menuItems.addElement(items[i]);  //存入项目组
            }
            addFixedItems();
            return;
        }
			//没有传入留言时，给出有无留言的提示
			if(HomePage.guestbookCount > 0){
				addItem("第一页留言都是悄悄话，点“显示更多留言...”获取第二页。");	
			}else{
				addItem("该用户没有留言。");	
			}
		}

    /**
     * Appends the more-messages row. onSelect removes the element at itemCount - 1, so
     * this row must stay last.
     */
    public final void addFixedItems() {
        ListItem item;
        item = new ListItem();
        item.setSeparator("显示更多留言...");
        this.menuItems.addElement(item);
        this.itemCount++;
    }

    public final void addMessage(String gossipId, String uid, String userName, String content, String timestamp, int whisperFlag) {
        ListItem item;
        item = new ListItem();
        item.setGuestbookMessage(gossipId, uid, userName, content, timestamp, whisperFlag);
    	if(this.insertAtTop){
    		// Index 1 places the message just below the 写新留言 separator.
    		this.menuItems.insertElementAt(item, 1);
    	}else{
    		this.menuItems.addElement(item);
    	}
        this.itemCount++;
    }

    public final void onSelect() {         //处理选中的列表项
        ListItem selItem;
        if (this.itemCount > 0) {
            selItem = (ListItem) this.menuItems.elementAt(this.selectedIndex);
            // Type 4 is checked for the two separator rows; other rows are handled as messages
            // that carry a personId.
            if (selItem.type == 4) {
                if (selItem.title.startsWith("显示更多留言...")) { //获取更多留言
                    // The more-messages row is last, so after the decrement it sits at index
                    // itemCount and is removed; the cursor moves up onto the row above, and the
                    // next page is requested for the same owner.
                    this.itemCount--;
                    this.selectedIndex--;
                    this.menuItems.removeElementAt(this.itemCount);
                    this.pageNumber++;
                    this.apiClient.loadGossipWall(this.ownerId);
                    return;
                } else if (selItem.title.startsWith("写新留言")) {
                    this.replying = false;
                    this.inputForm = new InputForm("写新留言", this);
                    this.inputForm.setupReply(0);
                    ListPage.openPage(this.inputForm);
                    return;
                }
            } else if (!selItem.personId.equals(LoginScreen.userId) && !selItem.personId.equals("")) {
                // The menu is anchored at the vertical middle of the selected row: scroll position
                // plus offset plus content top plus half the row height.
                this.setSubMenu(this, new String[]{"回复" + selItem.personName, selItem.personName + "的主页"},
                        this.scrollPosition() + this.scrollOffset + this.contentBeginY + (ListPage.itemHeight(this.menuItems.elementAt(this.selectedIndex)) >> 1));
                this.openSubMenu();
            }
        }
    }

    public final void onSubMenuConfirm() {
		ListItem selItem = (ListItem) this.menuItems.elementAt(this.selectedIndex);
        switch (this.subMenu.selectedIndex) {
            case 0:
                // replying makes onFormConfirm take the reply branch once the dialog returns.
                this.replying = true;
				this.inputForm = new InputForm("回复留言", this);
                // The reply form is set up with the selected message's whisperFlag.
                this.inputForm.setupReply(selItem.whisperFlag);

                ListPage.openPage(this.inputForm);
                return;
            case 1:
                this.openHomePage(selItem.personId, selItem.personName);
                break;
        }
    }
    

    public final void onFormConfirm() {
        ListItem item;
        if (this.replying) {
            // The selected row is read again here, so selectedIndex must still point at the
            // message being answered.
            item = (ListItem) this.menuItems.elementAt(this.selectedIndex);
			String text = this.inputForm.inputField.getString();
            // A board opened from a notice has no cached first page: start the cache empty, as below.
            if (!this.isOwnBoard && HomePage.messages == null) HomePage.messages = new ListItem[0];
            // Without an option group the reply is always posted and echoed with flag 1; otherwise
            // the first checkbox chooses 1 or 0.
            if (this.inputForm.optionGroup == null) {
							
				this.apiClient.postGossip(this.ownerId, item.personId, text, 1);  //回复项目
								
                // The echo row has an empty gossip id and the current time and appears locally
                // right after posting.
                ListItem tempListItem = new ListItem();
                tempListItem.setGuestbookMessage("",LoginScreen.userId, "我", "回复 " + item.personName + "：" + text + "[手机发送]",
                        DateUtil.currentTime(), 1);
                ListItem[] itemArray;
                if (this.isOwnBoard) {
                    // The own board's cached array is non-null here: only a board with cached rows has rows to answer.
                    itemArray = new ListItem[HomePage.ownMessages.length + 1];
                    // Prepending copies the old cache one slot to the right: a cache of 3 becomes
                    // 4, with the new row at index 0.
                    System.arraycopy(HomePage.ownMessages, 0, itemArray, 1, HomePage.ownMessages.length);
                    itemArray[0] = tempListItem;
                    HomePage.ownMessages = itemArray;
                } else {
                    itemArray = new ListItem[HomePage.messages.length + 1];
                    System.arraycopy(HomePage.messages, 0, itemArray, 1, HomePage.messages.length);
                    itemArray[0] = tempListItem;
                    HomePage.messages = itemArray;
                }
                // Index 1 keeps the echo just under the 写新留言 separator, matching its index 0 in
                // the cache.
                this.menuItems.insertElementAt(tempListItem, 1);
                this.itemCount++;
            } else {
                boolean[] result = new boolean[1];
                this.inputForm.optionGroup.getSelectedFlags(result);
                ListItem itemTemp = new ListItem();
                if (result[0]) {
                    this.apiClient.postGossip(this.ownerId, item.personId, text, 1);
                    itemTemp.setGuestbookMessage("", LoginScreen.userId, "我", "回复 " + item.personName + "：" + text + "[手机发送]",
                            DateUtil.currentTime(), 1);
                } else{
                    this.apiClient.postGossip(this.ownerId, item.personId, text, 0);
                    itemTemp.setGuestbookMessage("", LoginScreen.userId, "我", "回复 " + item.personName + "：" + text + "[手机发送]",
                            DateUtil.currentTime(), 0);
                }
                ListItem[] itemArray;
                if (this.isOwnBoard) {
                    itemArray = new ListItem[HomePage.ownMessages.length + 1];
                    System.arraycopy(HomePage.ownMessages, 0, itemArray, 1, HomePage.ownMessages.length);
                    itemArray[0] = itemTemp;
                    HomePage.ownMessages = itemArray;
                } else {
                    itemArray = new ListItem[HomePage.messages.length + 1];
                    System.arraycopy(HomePage.messages, 0, itemArray, 1, HomePage.messages.length);
                    itemArray[0] = itemTemp;
                    HomePage.messages = itemArray;
                }
                this.menuItems.insertElementAt(itemTemp, 1);
                this.itemCount++;
            }
        } else {
			// A new message goes to the board owner with an empty target id.
			String text = this.inputForm.inputField.getString();
            boolean[] result = new boolean[1];
            this.inputForm.optionGroup.getSelectedFlags(result);
            ListItem itemTemp = new ListItem();
            if (result[0]) {
                this.apiClient.postGossip(this.ownerId, "", text, 1);
                itemTemp.setGuestbookMessage("", LoginScreen.userId, "我", text + "[手机发送]", DateUtil.currentTime(), 1);
            } else {
                this.apiClient.postGossip(this.ownerId, "", text, 0);
                itemTemp.setGuestbookMessage("", LoginScreen.userId, "我", text + "[手机发送]", DateUtil.currentTime(), 0);
            }

            ListItem[] itemArray ;
            if (this.isOwnBoard) {
            	 // Unlike the reply path, this path handles a null cache by starting a one-element
            	 // array.
            	 if (HomePage.ownMessages != null) {
	                itemArray = new ListItem[HomePage.ownMessages.length + 1];
	                System.arraycopy(HomePage.ownMessages, 0, itemArray, 1, HomePage.ownMessages.length);
	                itemArray[0] = itemTemp;
	            	 } else {
	                    itemArray = new ListItem[1];
	                    itemArray[0] = itemTemp;
	                }             
                HomePage.ownMessages = itemArray;
            } else {
               if (HomePage.messages != null) {
            	   itemArray = new ListItem[HomePage.messages.length + 1];
                   System.arraycopy(HomePage.messages, 0, itemArray, 1, HomePage.messages.length);
                   itemArray[0] = itemTemp;
               } else {
                   itemArray = new ListItem[1];
                   itemArray[0] = itemTemp;
               }
                HomePage.messages = itemArray;
            }
            this.menuItems.insertElementAt(itemTemp, 1);
            this.itemCount++;
        }
        
        // Moves the cursor to the newly inserted row at index 1.
        this.selectedIndex = 1;
    } 
        
	/*
	 * 删除列表中索引 1 处的留言项
	 */
	public final void removeFirstReply() {
		// Index 1 is where onFormConfirm, and addMessage with insertAtTop, place the newest row;
		// only the list row is removed, and the cached HomePage arrays keep their copy.
		ListItem item = (ListItem) this.menuItems.elementAt(1);
		this.itemCount--;
		this.menuItems.removeElement(item);
	}
}
