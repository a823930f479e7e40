/*
 * Shows one site message thread. The constructor keeps the header fields, requests the
 * conversation and builds one reply form that is reused. Callbacks fill the list with a header
 * row, conversation rows and a final reply row. A sent reply is inserted just above that last row,
 * and removeSentItem removes the row in that same position.
 */
package com.meltavex.ui;

import com.meltavex.core.util.DateUtil;
import com.meltavex.base.ListPage;
import com.meltavex.base.LoginScreen;

/**
 * Conversation page. The last item is expected to be the reply entry added by addReplyRow.
 */
public final class SiteMessagePage extends ListPage
{
    private String messageId;
    private String subject;

    private String senderId;
    private String senderName;
    private String time;

    /**
     * Not set in this class; onFormConfirm passes whatever value it holds to sendMessage.
     */
    public String threadId;

    public SiteMessagePage(final String messageId,
    		final String subject,
    		final String senderId,
    		final String senderName,
    		final String time)
    {
        this.messageId = messageId;
        this.subject = subject;

        this.senderId = senderId;
        this.senderName = senderName;
        this.time = time;

        // Set screen title.
        setTextStrip("站内信");

        // Request conversation.
        apiClient.loadMessage(messageId);

        // Build reply input dialog.
        inputForm = new InputForm("回复", this);
        // Built once here; onSelect clears its field before each opening.
        inputForm.setupText("", null, 500, 0);
    }

    public final void addMessageItem(String[] recipientIds, String[] recipientNames)
    {
        ListItem item = new ListItem();
        // The header combines the sender, subject and time kept by the constructor with the
        // recipient names passed in.
        item.setMessageHeader(senderId, senderName, subject, recipientNames, time);
        menuItems.addElement(item);
        itemCount++;
    }

    public final void addSimpleItem(String uid, String uname, String text, String timeInfo)
    {
        ListItem item = new ListItem();
        item.setConversationMessage(uid, uname, text, timeInfo);
        menuItems.addElement(item);
        itemCount++;
    }

    public final void addReplyRow()
    {
        ListItem item = new ListItem();
        item.setSeparator("回复...");
        menuItems.addElement(item);
        itemCount++;
    }

    protected final void onSelect()
    {
        if (itemCount > 0) // Nothing to select in an empty list.
        {
            ListItem item = (ListItem)menuItems.elementAt(selectedIndex);

            // Reply entry.
            if (item.type == 4)
            {
                inputForm.inputField.setString("");
                openPage(inputForm);
            }
            else if (!item.personId.equals(LoginScreen.userId))
            {
                openHomePage(item.personId, item.personName);
            }
        }
    }

    public final void onFormConfirm()
    {
        String reply = inputForm.inputField.getString();
        apiClient.sendMessage(threadId, messageId, reply, "", "");

        // Insert feed immediately.
        ListItem item = new ListItem();
        item.setConversationMessage(LoginScreen.userId, "我", reply, DateUtil.currentTime());
        // Inserting at itemCount - 1 keeps the reply row last: with 5 rows the new message goes to
        // index 4, the count becomes 6, the reply row moves to index 5, and selectedIndex 4
        // selects the new message.
        menuItems.insertElementAt(item, itemCount - 1);
        itemCount++;
        selectedIndex = itemCount - 2;
    }

    public final void removeSentItem()
    {
        // Clean up.
        ListItem sendItem = (ListItem)menuItems.elementAt(itemCount - 2);
        itemCount--;
        menuItems.removeElement(sendItem);
    }
}
