package com.meltavex.chat;

import javax.microedition.lcdui.Image;

/**
 * A friend-list entry (FriendListScreen, AllFriendsScreen, the contact of a Conversation) or one
 * line of a conversation (Conversation.addMessage).
 */
public final class ChatMessage {
    // Friend entry: avatar URL, uid, display name, status text, initial ("" = none), insertion number.
    public String avatarUrl;
    public String peerId;
    public String title;
    public String subtitle;
    public String sortKey = "";
    public int index;
    public Image avatar;
    // Chat line: 0 me / 1 peer, the time for the header, the wrapped body and the height in pixels.
    public int sender;
    public String time;
    public String[] lines;
    public int height;
}
