/*
 * Holds one contact's conversation: a capped list of wrapped ChatMessage entries, the view state
 * ChatScreen stores when switching away, an unread count and avatar images. The constructor
 * requests the contact's picture and registers itself as the listener. onResponse then scales the
 * result into the avatar and rebuilds the thumbnail.
 */
package com.meltavex.chat;

import com.meltavex.base.ListPage;
import com.meltavex.base.UiStrings;
import com.meltavex.api.Request;
import com.meltavex.api.RequestManager;
import com.meltavex.api.ResponseCallback;
import com.meltavex.core.util.ImageScaler;
import com.meltavex.core.util.TextUtil;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Conversation implements ResponseCallback, UiStrings {
    /**
     * Copied from the contact; ChatScreen matches conversations by it.
     */
    protected String peerId = "";
    public ChatMessage contact;
    public Vector messages = null;
    /**
     * Selection, pending text and scroll offset that ChatScreen saves here and restores in
     * loadCurrent.
     */
    protected int savedSelection = 0;
    protected String savedInput = null;
    protected int savedScroll = 0;
    /**
     * 24 px head icon shown in the active tab until the contact's picture arrives; thumbnail is
     * the 20 px version for inactive tabs.
     */
    private Image defaultAvatar = ImageScaler.scale(ListPage.headIcon, 24, 24, false);
    public Image avatar = this.defaultAvatar;
    public Image thumbnail = ImageScaler.scale(ListPage.headIcon, 20, 20, false);
    protected int unreadCount = 0;
    /**
     * Kept equal to the size of messages so the cap needs no size call.
     */
    private int messageCount = 0;
    private Request imageLoader = null;

    public Conversation(ChatMessage contact) {
        this.contact = contact;
        this.peerId = contact.peerId;
        this.messages = new Vector();
        this.imageLoader = new Request(this.contact.peerId, 0, false);
        this.imageLoader.setListener(this);
        RequestManager.submit(this.imageLoader, Request.MODE_RESIZE_LARGE);
    }

    /**
     * Wraps the text to the screen width less 24 px; height is one header line plus one per
     * wrapped line plus 5 px, e.g. three lines at 16 px give 69. savedSelection becomes the new
     * message's index, so loadCurrent selects the newest one.
     */
    public final void addMessage(String text, int sender, String time) {
        // Keep at most 20 messages; drop the oldest one first
        if (this.messageCount == 20) {
            this.messages.removeElementAt(0);
            this.messageCount = 19;
        }
        ChatMessage message = new ChatMessage();
        message.sender = sender;
        message.time = time;
        message.lines = TextUtil.wrapLines(ListPage.listFont, text, ListPage.screenWidth - 6 - 18, true);
        message.height = (message.lines.length + 1) * ListPage.lineHeight + 5;
        this.messages.addElement(message);
        this.savedSelection = this.messageCount;
        this.messageCount++;
    }

    @Override
    public final boolean onResponse(Request request, int status, String text, Image image) {
        if (request == this.imageLoader) {
            switch (status) {
                case 1:
                    try {
                        if (image != null) {
                            this.avatar = ImageScaler.scale(image, 24, 24, false);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    break;
            }
            this.thumbnail = ImageScaler.scale(this.avatar, 20, 20, false);
            return true;
        }
        return false;
    }
}
