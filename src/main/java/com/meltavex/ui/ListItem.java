/*
 * Holds and draws one row of a scrolling list. Each setter stores the row's fields, wraps or clips
 * its text with TextUtil against ListPage.screenWidth, and sets a starting height. A single paint
 * method then switches on type to draw the matching layout. Rows that show a picture submit a
 * Request on their first paint and register themselves as its listener, and onResponse stores the
 * image for later paints. Setters and paint read ListPage's font, images and screen size directly,
 * so those must be ready before the first call.
 */
package com.meltavex.ui;

import com.meltavex.api.Request;
import com.meltavex.api.RequestManager;
import com.meltavex.api.ResponseCallback;
import com.meltavex.core.util.ImageScaler;
import com.meltavex.core.util.TextUtil;
import com.meltavex.base.ListPage;
import com.meltavex.base.LoginScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListItem implements ResponseCallback {
    /**
     * Row kinds stored in type. All the values differ, including the six declared after
     * drawCheckbox, so each kind matches exactly one case in paint. They are only compared, never
     * combined as bits.
     */
    private static final int TYPE_CHECKBOX = 0x01;
    private static final int TYPE_INPUT = 0x02;
    private static final int TYPE_TEXT = 0x03;
    private static final int TYPE_BUTTON = 0x04;
    private static final int TYPE_MENU = 0x05;
    private static final int TYPE_PROFILE_HEADER = 0x06;
    private static final int TYPE_VISITOR = 0x07;
    private static final int TYPE_COMMENT = 0x10;
    private static final int TYPE_TEXT_BLOCK = 0x0a;
    private static final int TYPE_AVATAR_NAME = 0x0b;
    private static final int TYPE_CONVERSATION_MESSAGE = 0x0d;
    private static final int TYPE_GUESTBOOK_MESSAGE = 0x08;
    private static final int TYPE_BLOG_HEADER = 0x0f;
    private static final int TYPE_MESSAGE_HEADER = 0x0c;
    private static final int TYPE_BLOG_ENTRY = 0x0e;
    private static final int TYPE_PHOTO_ALBUM = 0x11;

    private static final int TYPE_PHOTO_ENTRY = 0x12;
    private static final int TYPE_PANEL_TEXT = 0x18;

    /**
     * Selects the paint branch. A new ListItem starts at 0, which no constant uses, so until a
     * setter runs, paint draws nothing.
     */
    public int type;
    /**
     * Left inset in pixels, 6 from the constructor. Most x positions and wrap widths are derived
     * from it.
     */
    private int padding;
    /**
     * Text rows wrapped once by the setters. Paint draws lines[0] to lines[lineCount - 1] and
     * never re-wraps, so a new font or screen width needs the setter called again.
     */
    private String[] lines;
    /**
     * Wrapped participant text, filled only by setMessageHeader and drawn after the title lines.
     */
    private String[] participantLines;
    /**
     * Copy of lines.length, taken right after each wrap. The height formulas and paint loops both
     * use it.
     */
    private int lineCount;
    private int participantLineCount;
    public String title;
    /**
     * Pixel width of the checkbox label, measured once in setCheckbox and used to centre box and
     * label together.
     */
    private int textWidth;
    /**
     * Checkbox alignment, read only by the checkbox branch of paint.
     */
    private int mode;
    public boolean checked;
    /**
     * Picks the highlighted background in paint. For an input row it also swaps the hint for the
     * blinking cursor.
     */
    public boolean pressed;
    /**
     * Time point that drives the cursor cycle. The cursor shows only while now is more than 400 ms
     * before it.
     */
    private long blinkTime;
    /**
     * Key for the avatar request. For photo entries and banners it is also the first part of the
     * image key.
     */
    public String personId;
    /**
     * Id of the message, blog, album or photo. Photo entries and banners build their image key
     * from it.
     */
    public String itemId;
    public String personName;
    public int onlineState;
    public String detail;
    /**
     * Address used by the profile header and photo album to fetch their picture. Empty or null
     * means the placeholder icon stays.
     */
    public String imageUrl;
    private Image photo;
    /**
     * Set when this row's single image request has been submitted, so paint never submits twice.
     * Each row type reaches only one of the avatar, photo and banner paths, so one flag serves all
     * three.
     */
    private boolean loadStarted;
    private Request photoLoader;
    /**
     * Height used for layout beside or below the picture. It is photoSize until an image arrives,
     * then the image's own height.
     */
    private int photoHeight;
    /**
     * Unclipped subject from setFullMessage. Paint draws the clipped subtitle instead.
     */
    public String fullSubject;
    /**
     * One clipped line: a message subject, blog title, album name or photo name, depending on the
     * type.
     */
    public String subtitle;
    /**
     * Category text for a blog entry, joined with the time in paint.
     */
    public String prefix;
    private Image bannerImage;
    private Request bannerLoader;
    private Image avatar;
    /**
     * Width of the avatar column, also subtracted from the text widths beside it. onResponse
     * scales avatars to 32 by 32, which matches this default.
     */
    private int avatarWidth;
    private Request avatarLoader;
    /**
     * True when the author is not LoginScreen.userId. Paint then puts the avatar on the left, and
     * own messages get it on the right.
     */
    private boolean isRemote;
    /**
     * Count shown in brackets after the title of a count label. It also holds an album's photo
     * count.
     */
    public int number;
    /**
     * Optional image for menu, count and centred-image rows. The menu and count branches skip it
     * when null.
     */
    public Image icon;
    /**
     * The list lays rows out with this value. The photo, profile header and banner branches of
     * paint overwrite it, so it can change after the first paint.
     */
    public int height;
    /**
     * Records that the arrived image has been measured, so photoHeight keeps that size on later
     * paints. Before any image arrives, photoHeight is reset to photoSize on each paint.
     */
    private boolean sizeKnown;
    /**
     * Drawing colour for blog summaries and album titles: 0 and 1 each pick a colour, and other
     * values keep the previous one.
     */
    public int passwordFlag;
    /**
     * Size of the placeholder picture and the x offset of text beside pictures, 50 by default.
     */
    private int photoSize;
    /**
     * 0 marks an unread message in the avatar-name layout.
     */
    public int readFlag;
    public int whisperFlag;
    /**
     * Number of middle button tiles, computed once in setSeparator.
     */
    private int repeatCount;

    /**
     * Sets the layout defaults. Strings start empty rather than null, so the length tests in paint
     * and loadAvatar submit no request until a setter supplies an id or address.
     */
    public ListItem() {
        avatarWidth = 32;
        photoSize = 50;
        padding = 6;
        personId = "";
        itemId = "";
        personName = "";
        detail = "";
        imageUrl = "";
    }

    /**
     * Setting blinkTime to now means the first pressed paint after this finds now past it and
     * starts a fresh 800 ms cursor cycle. The height is a fixed 39 pixels, whatever the font.
     */
    public final void setInput(String hint) {
        type = TYPE_INPUT;
        blinkTime = System.currentTimeMillis();
        title = hint;
        height = 39;
    }

    /**
     * Draws as a tiled button. The tile count is computed here only once, so ListPage.buttonImages
     * and screenWidth must be set before the call.
     */
    public final void setSeparator(String text) {
        title = text;
        type = TYPE_BUTTON;
        height = 39;
        // Example: screen 240, caps 10 wide each, middle tile 8: (240 - 10 - 10) / 8 = 27, plus 1
        // gives 28 tiles. The extra tile closes the gap left when the division has a remainder.
        repeatCount = (ListPage.screenWidth - ListPage.buttonImages[0].getWidth() - ListPage.buttonImages[1].getWidth())
                / ListPage.buttonImages[2].getWidth() + 1;
    }

    /**
     * Wrap width at screen 240 is 240 - 6 - 18 = 216. Three lines of 14 give height 14 * 3 + 10 =
     * 52.
     */
    public final void setTextBlock(String text) {
        type = TYPE_TEXT_BLOCK;
        title = text;
        lines = TextUtil.wrapLines(ListPage.listFont, text, ListPage.screenWidth - padding - 18,
                false);
        lineCount = lines.length;
        height = ListPage.lineHeight * lineCount + 10;
    }

    /**
     * Same wrap width as a text block but 4 pixels less padding in the height. Three lines of 14
     * give 48.
     */
    public final void setPanelText(String text) {
        type = TYPE_PANEL_TEXT;
        title = text;
        lines = TextUtil.wrapLines(ListPage.listFont, text, ListPage.screenWidth - padding - 18,
                false);
        lineCount = lines.length;
        height = ListPage.lineHeight * lineCount + 6;
    }

    /**
     * Height is 16 + lineHeight, 30 with lineHeight 14. A null image gives a plain text row.
     */
    public final void setIconItem(String text, Image image) {
        title = text;
        icon = image;
        type = TYPE_MENU;
        height = 16 + ListPage.lineHeight;
    }

    /**
     * Clears icon, so paint draws the label at the left margin. Title and count are joined only
     * when painting, so a later change to number shows on the next paint.
     */
    public final void setCountItem(String text, int count, Image image) {
        title = text;
        number = count;
        icon = null;
        type = TYPE_COUNT_LABEL;
        height = 16 + ListPage.lineHeight;
    }

    public final void setProfileHeader(String userId, String name,
            String status, String headUrl) {
        type = TYPE_PROFILE_HEADER;
        personId = userId;
        // The photo is requested only on the first paint, from headUrl. Until it arrives, the
        // placeholder head icon and photoSize are used.
        imageUrl = headUrl;
        // The name line sits to the right of the photo, so its width leaves out photoSize. At
        // screen width 240: 240 - 50 - 22 = 168.
        personName = TextUtil.clipText(ListPage.listFont, name,
                ListPage.screenWidth - photoSize - 22);
        if (status != null && status.length() > 0) {
            lines = TextUtil.wrapLines(ListPage.listFont, status,
                    ListPage.screenWidth - padding - 18, false);
        } else {
            // A null or empty status still yields one blank line, so lineCount is never 0 and the
            // height keeps room for one row.
            lines = new String[] { "" };
        }
        lineCount = lines.length;
        // Starting estimate using the placeholder photo size. With 2 status lines of 14: 15 + 50 +
        // 28 = 93. Paint recomputes this from the real photo height.
        height = 15 + photoSize + lineCount * ListPage.lineHeight;
    }

    /**
     * info needs at least four entries. Entry 0 is wrapped, and entries 1 to 3 become the
     * first three fixed lines.
     */
    public final void setMultiLineEntry(String[] info) {
        // info[0] is wrapped and placed after the three fixed lines. If it wraps to 2 lines there
        // are 5 lines in all, and the height is 10 + 5 * 14 = 80.
        type = TYPE_MULTI_LINE;
        String[] wrapped = TextUtil.wrapLines(ListPage.listFont, info[0],
                ListPage.screenWidth - padding - 18, false);
        lines = new String[3 + wrapped.length];
        lineCount = lines.length;
        lines[0] = info[1];
        lines[1] = info[2];
        lines[2] = info[3];
        // Wrapped rows fill positions 3 onward, in order.
        for (int i = 3; i < lineCount; i++) {
            lines[i] = wrapped[i - 3];
        }
        height = 10 + lineCount * ListPage.lineHeight;
    }

    /**
     * Name over the birthday text, with the birthday icon painted in the corner. At screen 240 the
     * name width is 240 - 6 - 22 - 32 = 180. The birthday string is stored unclipped. Height is
     * two rows plus 6, which is 34 with lineHeight 14.
     */
    public final void setUserSubtitle(String userId, String name, String birthday) {
        type = TYPE_USER_SUBTITLE;
        personId = userId;
        personName = TextUtil.clipText(ListPage.listFont, name,
                ListPage.screenWidth - padding - 22 - avatarWidth);
        detail = birthday;
        height = (ListPage.lineHeight << 1) + 6;
    }

    /**
     * Name and message are each clipped to one row beside the avatar. The message does not wrap,
     * so long text is cut.
     */
    public final void setUserDetail(String userId, String name, String message) {
        type = TYPE_USER_DETAIL;
        personId = userId;
        personName = TextUtil.clipText(
                ListPage.listFont,
                name,
                ListPage.screenWidth - padding - 22 - avatarWidth);
        title = TextUtil.clipText(ListPage.listFont, message, ListPage.screenWidth
                - padding - 22 - avatarWidth);
        height = (ListPage.lineHeight << 1) + 6;
    }

    /**
     * visitTime must not be null, because endsWith is called on it. Height is two rows plus 6.
     */
    public final void setVisitor(String visitorId, String name,
            String visitTime, int onlineCode) {
        type = TYPE_VISITOR;
        personId = visitorId;
        personName = TextUtil.clipText(ListPage.listFont, name,
                ListPage.screenWidth - padding - 22 - avatarWidth);
        onlineState = onlineCode;
        // A row reloaded from the profile cache (ScrollMenu.saveProfile stores detail) already ends
        // in its suffix, which is taken off here so it is not added a second time.
        if (visitTime.endsWith(" 在线") || visitTime.endsWith(" 离线")) {
            // Each suffix is a space plus two characters, so dropping 3 characters leaves the bare
            // time.
            visitTime = visitTime.substring(0, visitTime.length() - 3);
        }
        // onlineCode 1 gets one suffix and any other value gets the other. Paint colours the row
        // by the same test on onlineState.
        if (onlineCode == 1) {
            detail = visitTime + " 在线";
        } else {
            detail = visitTime + " 离线";
        }
        height = (ListPage.lineHeight << 1) + 6;
    }

    public final void setFullMessage(String messageId, String senderId,
            String senderName, String time, String content, String subject,
            int readStatus) {
        type = TYPE_AVATAR_NAME;
        // personId holds the sender, which loadAvatar later uses as the avatar key.
        itemId = messageId;
        personId = senderId;
        personName = TextUtil.clipText(ListPage.listFont, senderName,
                ListPage.screenWidth - padding - 22 - avatarWidth);
        detail = time;
        // Content is clipped to a single row, not wrapped, because the layout reserves exactly one
        // content row.
        title = TextUtil.clipText(ListPage.listFont, content, ListPage.screenWidth
                - padding - 18);
        // The raw subject is kept in fullSubject, and the clipped copy in subtitle is what
        // paint draws.
        fullSubject = subject;
        // Unlike the sender name, this width does not subtract padding.
        subtitle = TextUtil.clipText(ListPage.listFont, subject, ListPage.screenWidth
                - 22 - avatarWidth);
        readFlag = readStatus;
        // Four rows (sender, subject, content, time) plus 12. With lineHeight 14 the height is
        // 68.
        height = (ListPage.lineHeight << 2) + 12;
    }

    public final void setMessageHeader(String senderId, String senderName,
            String subject, String[] participants, String time) {
        // The subject gets a fixed label in front and is wrapped, unlike the clipped subject in
        // setFullMessage.
        type = TYPE_MESSAGE_HEADER;
        personId = senderId;
        personName = TextUtil.clipText(
                ListPage.listFont,
                senderName,
                ListPage.screenWidth - padding - 22 - avatarWidth);
        detail = time;
        // A null or empty subject gives one blank line, so the title block always reserves a
        // row.
        if (subject != null && subject.length() > 0) {
            String label = "标题：" + subject;
            lines = TextUtil.wrapLines(ListPage.listFont, label,
                    ListPage.screenWidth - padding - 18, false);
        } else {
            lines = new String[] { "" };
        }
        lineCount = lines.length;
        StringBuffer participantsText = new StringBuffer("参与人：");
        // participants must not be null. An empty array leaves just the label on its own.
        for (int i = 0; i < participants.length; i++) {
            // Each name gets one leading space. Names A and B give the label followed by " A B",
            // which then wraps like the title.
            participantsText.append(" " + participants[i]);
        }
        participantLines = TextUtil.wrapLines(ListPage.listFont, participantsText.toString(),
                ListPage.screenWidth - padding - 18, false);
        participantLineCount = participantLines.length;
        // Two rows for name and detail, then the title and participant lines. With 1 title line
        // and 2 participant lines of 14: (1 + 2 + 2) * 14 + 8 = 78.
        height = (lineCount + participantLineCount + 2) * ListPage.lineHeight + 8;
    }

    /**
     * senderId must not be null, because equals is called on it. Content wraps to the width beside
     * the avatar, so lines fit whichever side the avatar is on. Three lines of 14 give height (2 +
     * 3) * 14 + 8 = 78.
     */
    public final void setConversationMessage(String senderId, String senderName, String text,
            String time) {
        type = TYPE_CONVERSATION_MESSAGE;
        personId = senderId;
        personName = TextUtil.clipText(
                ListPage.listFont,
                senderName,
                ListPage.screenWidth - padding - 22 - avatarWidth);
        detail = time;
        // A null time becomes empty, so paint draws an empty detail row.
        if (detail == null) {
            detail = "";
        }
        // Comparing with LoginScreen.userId decides the layout side for paint.
        if (senderId.equals(LoginScreen.userId)) {
            isRemote = false;
        } else {
            isRemote = true;
        }
        if (text != null && text.length() > 0) {
            lines = TextUtil.wrapLines(ListPage.listFont, text,
                    ListPage.screenWidth - padding - 22 - avatarWidth, false);
        } else {
            lines = new String[] { "" };
        }
        lineCount = lines.length;
        height = (2 + lineCount) * ListPage.lineHeight + 8;
    }

    /**
     * authorId must not be null, because equals is called on it. The row shares the conversation
     * layout in paint, and whisper affects only the wrapped text built here.
     */
    public final void setGuestbookMessage(String messageId, String authorId, String authorName,
            String content, String time, int whisper) {
        type = TYPE_GUESTBOOK_MESSAGE;
        itemId = messageId;
        personId = authorId;
        personName = TextUtil.clipText(
                ListPage.listFont,
                authorName,
                ListPage.screenWidth - padding - 22 - avatarWidth);
        detail = time;
        whisperFlag = whisper;
        if (authorId.equals(LoginScreen.userId)) {
            isRemote = false;
        } else {
            isRemote = true;
        }
        // title keeps the raw content without the marker, and only lines carries the wrapped,
        // marked text.
        title = content;
        // A non-zero whisper prefixes the content with a fixed marker. Null or empty gives
        // one blank line.
        if (content != null && content.length() > 0) {
            if (whisper == 0) {
                lines = TextUtil.wrapLines(ListPage.listFont, content,
                        ListPage.screenWidth - padding - 22 - avatarWidth,
                        false);
            } else {
                lines = TextUtil.wrapLines(ListPage.listFont, "(悄悄话) " + content,
                        ListPage.screenWidth - padding - 22 - avatarWidth, false);
            }
        } else {
            lines = new String[] { "" };
        }
        lineCount = lines.length;
        // Two rows for name and detail plus the content lines. With 2 content lines of 14: 4 * 14
        // + 8 = 64.
        height = (2 + lineCount) * ListPage.lineHeight + 8;
    }

    /**
     * Title and summary are each clipped to one row. Category and time are joined with a space at
     * paint time. passwordProtected only changes the summary colour.
     */
    public final void setBlogEntry(String blogId, String ownerId, String blogTitle,
                  String summary, String time, String category, int passwordProtected) {
        type = TYPE_BLOG_ENTRY;
        itemId = blogId;
        personId = ownerId;
        subtitle = TextUtil.clipText(ListPage.listFont, blogTitle, ListPage.screenWidth - padding
                - 18);
        title = TextUtil.clipText(ListPage.listFont, summary,
                ListPage.screenWidth - padding - 18);
        detail = time;
        prefix = category;
        passwordFlag = passwordProtected;
        // Three fixed rows (title, category and time, summary) plus 10.
        height = 3 * ListPage.lineHeight + 10;
    }

    public final void setBlogHeader(String ownerId, String authorName, String blogTitle,
            String time) {
        type = TYPE_BLOG_HEADER;
        personId = ownerId;
        personName = TextUtil.clipText(
                ListPage.listFont,
                authorName,
                ListPage.screenWidth - padding - 22 - avatarWidth);
        detail = time;
        // The parameter is reassigned to the labelled text, which is then wrapped.
        if (blogTitle != null && blogTitle.length() > 0) {
            blogTitle = "标题：" + blogTitle;
            lines = TextUtil.wrapLines(ListPage.listFont, blogTitle,
                    ListPage.screenWidth - padding - 18, false);
        } else {
            lines = new String[] { "" };
        }
        lineCount = lines.length;
        // participantLineCount is set only by setMessageHeader. On an item never given that type
        // it is 0, so the height is (lineCount + 2) rows plus 8: with one title line of 14, 3 * 14
        // + 8 = 50.
        height = 8 + (lineCount + participantLineCount + 2) * ListPage.lineHeight;
    }

    /**
     * Wraps with true as the last wrapLines argument, where every other wrap in this class passes
     * false. A null or empty content still gives one blank row.
     */
    public final void setComment(String content) {
        type = TYPE_COMMENT;
        if (content != null && content.length() > 0) {
            lines = TextUtil.wrapLines(ListPage.listFont, content,
                    ListPage.screenWidth - padding - 18, true);
        } else {
            lines = new String[] { "" };
        }
        lineCount = lines.length;
        height = 10 + lineCount * ListPage.lineHeight;
    }

    /**
     * Both text lines sit right of the picture, so their widths leave out photoSize: 240 - 50 - 22
     * = 168. The starting height of 50 becomes photoHeight + 10 on the first paint.
     */
    public final void setPhotoAlbum(String albumId, String albumName, String ownerId, String ownerName, int photoCount, String updateTime,
            String coverUrl, int passwordProtected) {
        type = TYPE_PHOTO_ALBUM;
        itemId = albumId;
        personId = ownerId;
        personName = ownerName;
        subtitle = TextUtil.clipText(ListPage.listFont, albumName,
                ListPage.screenWidth - photoSize - 22);
        number = photoCount;
        detail = updateTime;
        // passwordProtected 1 shows the update time alone. Any other value prefixes the count in
        // parentheses.
        if (passwordProtected == 1) {
            title = TextUtil.clipText(ListPage.listFont, updateTime, ListPage.screenWidth
                    - photoSize - 22);
        } else {
            // Example: photoCount 12 puts "(12)" directly before the update time, with no space
            // between them.
            title = TextUtil.clipText(ListPage.listFont, "(" + photoCount + ")" + updateTime,
                    ListPage.screenWidth - photoSize - 22);
        }
        imageUrl = coverUrl;
        passwordFlag = passwordProtected;
        height = photoSize;
    }

    /**
     * The image key is built at paint time from ownerId and photoId rather than from an address.
     * commentCount 3 gives the fixed label followed by (3).
     */
    public final void setPhotoEntry(String photoId, String photoName, String ownerId,
            int commentCount) {
        type = TYPE_PHOTO_ENTRY;
        itemId = photoId;
        personId = ownerId;
        subtitle = TextUtil.clipText(ListPage.listFont, photoName, ListPage.screenWidth
                - photoSize - 22);
        title = "评论(" + commentCount + ")";
        height = photoSize;
    }

    /**
     * The full-size photo of a photo page. The banner layout fetches it on the first paint, and the
     * height stays 0 until the image has arrived.
     */
    public final void setPhotoInfo(String photoId, String ownerId) {
        type = TYPE_BANNER;
        itemId = photoId;
        personId = ownerId;
    }

    public final void setCheckbox(String text, boolean on, int alignment) {
        type = TYPE_CHECKBOX;
        title = text;
        checked = on;
        // The alignment selects the layout in paint: 0 centred, -1 left-aligned, -2 none.
        mode = alignment;
        // Measured once with listFont. Changing title later does not re-centre the row. Height is
        // lineHeight + 4, which is 18 with lineHeight 14.
        textWidth = ListPage.listFont.stringWidth(text);
        height = ListPage.lineHeight + 4;
    }

    /**
     * Draws the row with its top-left at (x, y) according to type. Picture rows submit their
     * request here, and the profile header, photo and banner branches rewrite height, so a list
     * that sums heights should read them after paint. Branches set the font, colour and clip on g,
     * and those that clip reset it to the full screen.
     */
    public final void paint(Graphics g, int x, int y) {
        switch (type) {
            case TYPE_CHECKBOX:
                switch (mode) {
                    case 0: {
                        // The whole difference is shifted, because >> binds looser than minus. Box
                        // 12 and gap 10 at screen 240 with text 60 wide give (240 - 22 - 60) / 2 =
                        // 79.
                        int tx = ListPage.screenWidth - 12 - 10 - textWidth >> 1;
                        if (pressed) {
                            g.setColor(9028086);
                            // The highlight starts at padding and is screenWidth - 3 * padding
                            // wide: 222 pixels at screen 240.
                            g.fillRect(x + padding, y,
                                    ListPage.screenWidth - padding * 3, height);
                        }
                        drawCheckbox(g, x + tx, y);
                        g.setColor(0);
                        g.drawString(title, x + tx + 12 + 10, y + 2, 0);
                        break;
                    }
                    case -1: {
                        // Left-aligned rows start the box at twice the padding, 12 pixels in.
                        int tx = x + (padding << 1);
                        if (pressed) {
                            g.setColor(9028086);
                            g.fillRect(x + padding, y,
                                    ListPage.screenWidth - padding * 3, height);
                        }
                        drawCheckbox(g, tx, y);
                        g.setColor(0);
                        g.drawString(title, tx + 12 + 10, y + 2, 0);
                        break;
                    }
                    // Mode -2 draws nothing, so the row shows as blank space of its height.
                    case -2:
                        break;
                }
                break;
            case TYPE_INPUT:
                if (pressed) {
                    // Pressed fields use images 3, 4 and 5 for the left cap, right cap and middle
                    // tile. Normal fields use 0, 1 and 2.
                    g.drawImage(ListPage.inputBg[3], x, y, 0);
                    // Same tile count rule as the button. Caps 8 wide and a middle of 4 at screen
                    // 240 give 224 / 4 + 1 = 57 tiles.
                    int count = (ListPage.screenWidth
                            - ListPage.inputBg[3].getWidth() - ListPage.inputBg[4].getWidth())
                            / ListPage.inputBg[5].getWidth() + 1;
                    // The clip keeps tiles inside the row's horizontal span starting at x.
                    g.setClip(x, 0, ListPage.screenWidth, ListPage.screenHeight);
                    for (int i = 0; i < count; i++) {
                        g.drawImage(ListPage.inputBg[5], x
                                + ListPage.inputBg[3].getWidth() + i
                                * ListPage.inputBg[5].getWidth(), y, 0);
                    }
                    g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
                    // The right cap's right edge lands on x + screenWidth and covers any tile
                    // overhang.
                    g.drawImage(ListPage.inputBg[4], x + ListPage.screenWidth, y, Graphics.TOP | Graphics.RIGHT);
                } else {
                    g.drawImage(ListPage.inputBg[0], x, y, 0);
                    int count = (ListPage.screenWidth
                            - ListPage.inputBg[0].getWidth() - ListPage.inputBg[1].getWidth())
                            / ListPage.inputBg[2].getWidth() + 1;
                    g.setClip(x, 0, ListPage.screenWidth, ListPage.screenHeight);
                    for (int i = 0; i < count; i++) {
                        g.drawImage(ListPage.inputBg[2], x
                                + ListPage.inputBg[0].getWidth() + i
                                * ListPage.inputBg[2].getWidth(), y, 0);
                    }
                    g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
                    g.drawImage(ListPage.inputBg[1], x + ListPage.screenWidth, y, Graphics.TOP | Graphics.RIGHT);
                }
                g.setColor(3421236);
                if (pressed) {
                    // blinking cursor while the field is focused
                    long now = System.currentTimeMillis();
                    // Cycle example: a reset at 1000 sets blinkTime to 1800. The cursor draws
                    // while now is before 1400, nothing draws from 1400 to 1800, and after 1800
                    // the next reset starts a new 800 ms cycle.
                    if (now < blinkTime - 400L) {
                        g.drawString("|", x + padding * 3, y
                                + (height - ListPage.lineHeight >> 1), 0);
                    } else if (now > blinkTime) {
                        blinkTime = now + 800L;
                    }
                    g.drawString("", x + padding * 3, y + (height - ListPage.lineHeight >> 1), 0);
                } else {
                    // Unfocused fields show the hint. With height 39 and lineHeight 14 it sits (39
                    // - 14) / 2 = 12 pixels down.
                    g.drawString(title, x + padding * 3, y + (height - ListPage.lineHeight >> 1), 0);
                }
                break;
            case TYPE_TEXT:
                // Text starts half a padding in, 3 pixels.
                int offsetX = x + (padding >> 1);
                g.setColor(16777215);
                g.setColor(3421236);
                if (title != null) {
                    g.setFont(ListPage.listFont);
                    for (int i = 0; i < lineCount; i++) {
                        int lineY = y + 4 + i * ListPage.lineHeight;
                        // Lines lying wholly above the screen top, or starting below screenHeight,
                        // are skipped.
                        if (lineY + ListPage.lineHeight >= 0 && lineY <= ListPage.screenHeight) {
                            g.drawString(lines[i], offsetX, lineY, 0);
                        }
                    }
                }
                break;
            case TYPE_BUTTON: {
                g.setFont(ListPage.listFont);
                g.setClip(x, 0, ListPage.screenWidth, ListPage.screenHeight);
                if (pressed) {
                    g.drawImage(ListPage.buttonImages[3], x, y, 0);
                    // Pressed tiles are placed and counted using the normal images' widths, in
                    // both states.
                    for (int i = 0; i < repeatCount; i++) {
                        g.drawImage(ListPage.buttonImages[5],
                                x + ListPage.buttonImages[0].getWidth() + i * ListPage.buttonImages[2].getWidth(),
                                y, 0);
                    }
                    g.drawImage(ListPage.buttonImages[4], x + ListPage.screenWidth, y, Graphics.TOP | Graphics.RIGHT);
                } else {
                    g.drawImage(ListPage.buttonImages[0], x, y, 0);
                    for (int i = 0; i < repeatCount; i++) {
                        g.drawImage(ListPage.buttonImages[2],
                                x + ListPage.buttonImages[0].getWidth() + i * ListPage.buttonImages[2].getWidth(),
                                y, 0);
                    }
                    g.drawImage(ListPage.buttonImages[1], x + ListPage.screenWidth, y, Graphics.TOP | Graphics.RIGHT);
                }
                g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
                g.setFont(ListPage.listFont);
                g.setColor(4086937);
                // The title is centred on x + screenCenterX and vertically centred in the
                // row.
                g.drawString(title, x + ListPage.screenCenterX, y + (height - ListPage.lineHeight >> 1),
                        Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case TYPE_MENU: {
                g.setFont(ListPage.listFont);
                // White is the fill for the normal state. The pressed state sets its own colour
                // before filling.
                g.setColor(16777215);
                g.setClip(x, 0, ListPage.screenWidth, ListPage.screenHeight);
                if (pressed) {
                    g.setColor(11263487);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    // Highlight tiles are 16 pixels apart, drawn tileCount times from 2 pixels
                    // above the row top.
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemSelectedBg, x + i * 16, y - 2, 0);
                    }
                } else {
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        // These tiles run along the bottom edge of the row.
                        g.drawImage(ListPage.itemBg, x + i * 16, y + height, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
                g.setColor(0);
                // Label at twice the padding and centred vertically: (30 - 14) / 2 = 8 pixels down
                // for a 30-pixel row.
                g.drawString(title, x + (padding << 1), y + (height - ListPage.lineHeight >> 1), 0);
                if (icon != null) {
                    // The icon is right-aligned 15 pixels from the right edge. The
                    // subtraction centres it vertically.
                    g.drawImage(icon, x + ListPage.screenWidth - 15, y
                            + (height - icon.getHeight() >> 1), Graphics.TOP | Graphics.RIGHT);
                }
                break;
            }
            case TYPE_COUNT_LABEL: {
                g.setFont(ListPage.listFont);
                g.setClip(x, 0, ListPage.screenWidth, ListPage.screenHeight);
                if (pressed) {
                    g.setColor(11263487);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemSelectedBg, x + i * 16, y - 2, 0);
                    }
                } else {
                    g.setColor(16777215);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemBg, x + i * 16, y + height, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
                g.setColor(0);
                // With an icon the label moves 15 pixels right to leave room for the icon at the
                // left margin. Title Inbox with number 3 draws Inbox(3).
                if (icon == null) {
                    g.drawString(title + "(" + number + ")", x + (padding << 1), y
                            + (height - ListPage.lineHeight >> 1), 0);
                } else {
                    g.drawString(title + "(" + number + ")", x + (padding << 1) + 15,
                            y + (height - ListPage.lineHeight >> 1), 0);
                }
                if (icon != null) {
                    g.drawImage(icon, x + (padding << 1), y
                            + (height - icon.getHeight() >> 1), 0);
                }
                break;
            }
            case TYPE_PROFILE_HEADER: {
                g.setClip(x, 0, ListPage.screenWidth, ListPage.screenHeight);
                if (pressed) {
                    g.setColor(11263487);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemSelectedBg, x + i * 16, y - 2, 0);
                    }
                } else {
                    g.setColor(16777215);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemBg, x + i * 16, y + height, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
                // Requested once, only when an address exists. Until the reply, the head icon and
                // photoSize stand in.
                if (!loadStarted && imageUrl != null && imageUrl.length() > 0) {
                    loadStarted = true;
                    photoLoader = new Request(imageUrl, 0, true);
                    photoLoader.setListener(this);
                    RequestManager.submit(photoLoader, Request.DEFAULT_PRIORITY);
                }
                g.setFont(ListPage.listFont);
                if (photo != null) {
                    g.drawImage(photo, x + padding, y + 5, 0);
                    // The real height is read once. Later paints keep that value.
                    if (!sizeKnown) {
                        sizeKnown = true;
                        photoHeight = photo.getHeight();
                    }
                } else {
                    g.drawImage(ListPage.headIcon, x + padding, y + 5, 0);
                    photoHeight = photoSize;
                }
                // Recomputed on every paint, so the row grows when the photo arrives. A photo 80
                // high with 2 status lines of 14 gives 15 + 80 + 28 = 123.
                height = 15 + photoHeight + lineCount * ListPage.lineHeight;
                g.setColor(0);
                // The name's x uses photoSize, not the real photo width: 50 + 12 = 62 from x.
                g.drawString(personName, x + photoSize + (padding << 1), y + 15, 0);
                for (int i = 0; i < lineCount; i++) {
                    // Status lines start below the picture at y + 10 + photoHeight, one row apart.
                    g.drawString(lines[i], x + padding, y + 10 + photoHeight
                            + i * ListPage.lineHeight, 0);
                }
                break;
            }
            case TYPE_GUESTBOOK_MESSAGE:
            // Guestbook and conversation rows share this layout. The whisper marker is already
            // part of lines.
            case TYPE_CONVERSATION_MESSAGE: {
                g.setClip(x, 0, ListPage.screenWidth, ListPage.screenHeight);
                if (pressed) {
                    g.setColor(11263487);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemSelectedBg, x + i * 16, y - 2, 0);
                    }
                } else {
                    g.setColor(16777215);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemBg, x + i * 16, y + height, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
                // Submits the avatar request on the first paint with a non-empty personId. The
                // fallback icon shows until the reply.
                loadAvatar();
                g.setFont(ListPage.listFont);
                // Other people's messages put the avatar on the left and indent all text past it.
                if (isRemote) {
                    if (avatar != null) {
                        g.drawImage(avatar, x + padding + 3, y + 6, 0);
                    } else {
                        g.drawImage(ListPage.friendListIcon, x + padding + 3, y + 6, 0);
                    }
                    g.setColor(7476244);
                    // Name x is 6 + 7 + 32 = 45 pixels from x. The time sits one row below.
                    g.drawString(personName, x + padding + 7 + avatarWidth, y + 4, 0);
                    g.setColor(0);
                    g.drawString(detail, x + padding + 7 + avatarWidth, y + 4
                            + ListPage.lineHeight, 0);
                    for (int i = 0; i < lineCount; i++) {
                        g.drawString(lines[i], x + padding + avatarWidth + 7, y + 4
                                + (ListPage.lineHeight << 1) + i * ListPage.lineHeight, 0);
                    }
                } else {
                    // Own messages put the avatar at the right and start text at padding + 5, 11
                    // pixels in.
                    if (avatar != null) {
                        // The avatar's right edge is 13 pixels from the screen edge.
                        g.drawImage(avatar, x + ListPage.screenWidth - 13, y + 6, Graphics.TOP | Graphics.RIGHT);
                    } else {
                        g.drawImage(ListPage.friendListIcon, x + ListPage.screenWidth - 13, y + 6, Graphics.TOP | Graphics.RIGHT);
                    }
                    g.setColor(24236);
                    g.drawString(personName, x + padding + 5, y + 4, 0);
                    g.setColor(0);
                    g.drawString(detail, x + padding + 5, y + 4
                            + ListPage.lineHeight, 0);
                    for (int i = 0; i < lineCount; i++) {
                        g.drawString(lines[i], x + padding + 5, y + 4
                                + (ListPage.lineHeight << 1) + i * ListPage.lineHeight, 0);
                    }
                }
                break;
            }
            case TYPE_VISITOR: {
                g.setClip(x, 0, ListPage.screenWidth, ListPage.screenHeight);
                if (pressed) {
                    g.setColor(11263487);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemSelectedBg, x + i * 16, y - 2, 0);
                    }
                } else {
                    g.setColor(16777215);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemBg, x + i * 16, y + height, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
                loadAvatar();
                g.setFont(ListPage.listFont);
                if (avatar != null) {
                    // The avatar is vertically centred at half the row height.
                    g.drawImage(avatar, x + padding + 2, y + (height >> 1), Graphics.LEFT | Graphics.VCENTER);
                } else {
                    g.drawImage(ListPage.friendListIcon, x + padding + 3, y + (height >> 1), Graphics.LEFT | Graphics.VCENTER);
                }
                // onlineState 1 draws name and time in black, and any other value uses the dimmer
                // colour.
                if (onlineState == 1) {
                    g.setColor(0);
                } else {
                    g.setColor(7305601);
                }
                // Name at y + 3, and the visit time with its suffix one row lower.
                g.drawString(personName, x + padding + 7 + avatarWidth, y + 3, 0);
                g.drawString(detail, x + padding + 7 + avatarWidth, y + 3
                        + ListPage.lineHeight, 0);
                break;
            }
            case TYPE_AVATAR_NAME: {
                loadAvatar();
                g.setClip(x, 0, ListPage.screenWidth, ListPage.screenHeight);
                if (pressed) {
                    g.setColor(11263487);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemSelectedBg, x + i * 16, y - 2, 0);
                    }
                } else {
                    g.setColor(16777215);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemBg, x + i * 16, y + height, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
                if (avatar != null) {
                    g.drawImage(avatar, x + padding + 3, y + 6, 0);
                } else {
                    g.drawImage(ListPage.friendListIcon, x + padding + 3, y + 6, 0);
                }
                // readFlag 0 means unread: black text and a "new" tag right-aligned on the fourth
                // row.
                if (readFlag == 0) {
                    g.setColor(0);
                } else {
                    g.setColor(7305601);
                }
                g.setFont(ListPage.listFont);
                g.drawString(personName, x + padding + 7 + avatarWidth, y + 4, 0);
                // Rows fall at y + 4, y + 18, y + 34 and y + 48 with lineHeight 14, inside the
                // 68-pixel height.
                g.drawString(subtitle, x + padding + 7 + avatarWidth, y + 4
                        + ListPage.lineHeight, 0);
                g.drawString(title, x + padding + 5, y + 6
                        + (ListPage.lineHeight << 1), 0);
                if (readFlag == 0) {
                    g.setColor(16347672);
                    // The tag's right edge is at screenWidth - 11 - padding, which is 223 at
                    // screen 240.
                    g.drawString("new", x + ListPage.screenWidth - 11 - padding,
                            y + 6 + ListPage.lineHeight * 3, Graphics.TOP | Graphics.RIGHT);
                } else {
                    g.setColor(7305601);
                }
                g.drawString(detail, x + padding + 5, y + 6 + ListPage.lineHeight * 3, 0);
                break;
            }
            // No background is drawn. The three fixed lines and the wrapped text share one colour
            // and one left margin.
            case TYPE_MULTI_LINE: {
                g.setColor(0);
                g.setFont(ListPage.listFont);
                for (int i = 0; i < lineCount; i++) {
                    g.drawString(lines[i], x + padding, y + 5 + i * ListPage.lineHeight, 0);
                }
                break;
            }
            // Lines draw in the dimmer colour over the usual row background.
            case TYPE_TEXT_BLOCK: {
                g.setClip(x, 0, ListPage.screenWidth, ListPage.screenHeight);
                if (pressed) {
                    g.setColor(11263487);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemSelectedBg, x + i * 16, y - 2, 0);
                    }
                } else {
                    g.setColor(16777215);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemBg, x + i * 16, y + height, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
                g.setColor(7305601);
                g.setFont(ListPage.listFont);
                for (int i = 0; i < lineCount; i++) {
                    g.drawString(lines[i], x + padding, y + 5 + i * ListPage.lineHeight, 0);
                }
                break;
            }
            // No background. Lines are indented padding + 5 and start 5 pixels down.
            case TYPE_COMMENT: {
                g.setFont(ListPage.listFont);
                g.setColor(0);
                for (int i = 0; i < lineCount; i++) {
                    g.drawString(lines[i], x + padding + 5, y + 5 + i * ListPage.lineHeight, 0);
                }
                break;
            }
            case TYPE_MESSAGE_HEADER: {
                loadAvatar();
                g.setClip(x, 0, ListPage.screenWidth, ListPage.screenHeight);
                if (pressed) {
                    g.setColor(11263487);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemSelectedBg, x + i * 16, y - 2, 0);
                    }
                } else {
                    g.setColor(16777215);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemBg, x + i * 16, y + height, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
                if (avatar != null) {
                    g.drawImage(avatar, x + padding + 3, y + 6, 0);
                } else {
                    g.drawImage(ListPage.friendListIcon, x + padding + 3, y + 6, 0);
                }
                g.setFont(ListPage.listFont);
                g.setColor(7476244);
                g.drawString(personName, x + padding + 7 + avatarWidth, y + 4, 0);
                g.setColor(0);
                g.drawString(detail, x + padding + 7 + avatarWidth, y + 4
                        + ListPage.lineHeight, 0);
                // Title lines start two rows down, under the name and time: y + 31 with lineHeight
                // 14.
                for (int i = 0; i < lineCount; i++) {
                    g.drawString(lines[i], x + padding + 5, y + 3
                            + (ListPage.lineHeight << 1) + i * ListPage.lineHeight, 0);
                }
                // The participant lines continue directly after the title lines.
                for (int i = 0; i < participantLineCount; i++) {
                    // With one title line of 14, participant lines fall at y + 45, y + 59 and so
                    // on.
                    g.drawString(participantLines[i], x + padding + 5, y + 3
                            + (2 + lineCount) * ListPage.lineHeight + i * ListPage.lineHeight,
                            0);
                }
                break;
            }
            case TYPE_BLOG_HEADER: {
                loadAvatar();
                g.setClip(x, 0, ListPage.screenWidth, ListPage.screenHeight);
                if (pressed) {
                    g.setColor(11263487);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemSelectedBg, x + i * 16, y - 2, 0);
                    }
                } else {
                    g.setColor(16777215);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemBg, x + i * 16, y + height, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
                if (avatar != null) {
                    g.drawImage(avatar, x + padding + 3, y + 6, 0);
                } else {
                    g.drawImage(ListPage.friendListIcon, x + padding + 3, y + 6, 0);
                }
                g.setFont(ListPage.listFont);
                g.setColor(7476244);
                g.drawString(personName, x + padding + 7 + avatarWidth, y + 4, 0);
                g.setColor(0);
                g.drawString(detail, x + padding + 7 + avatarWidth, y + 4
                        + ListPage.lineHeight, 0);
                // Same layout as the message header, without participant lines.
                for (int i = 0; i < lineCount; i++) {
                    g.drawString(lines[i], x + padding + 5, y + 3
                            + (ListPage.lineHeight << 1) + i * ListPage.lineHeight, 0);
                }
                break;
            }
            // Three rows: title, then category and time, then summary.
            case TYPE_BLOG_ENTRY: {
                g.setClip(x, 0, ListPage.screenWidth, ListPage.screenHeight);
                if (pressed) {
                    g.setColor(11263487);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemSelectedBg, x + i * 16, y - 2, 0);
                    }
                } else {
                    g.setColor(16777215);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemBg, x + i * 16, y + height, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
                g.setFont(ListPage.listFont);
                g.setColor(4086937);
                g.drawString(subtitle, x + padding + 5, y + 4, 0);
                g.setColor(16347672);
                g.drawString(prefix + " " + detail, x + padding + 5, y + 4
                        + ListPage.lineHeight, 0);
                // passwordFlag 0 or 1 picks the summary colour. Any other value keeps the colour
                // of the category row.
                if (passwordFlag == 0) {
                    g.setColor(0);
                } else if (passwordFlag == 1) {
                    g.setColor(8717325);
                }
                g.drawString(title, x + padding + 4, y + 4 + 2 * ListPage.lineHeight, 0);
                break;
            }
            case TYPE_PHOTO_ALBUM: {
                // Requested once, only when a cover address exists.
                if (!loadStarted && imageUrl != null
                        && imageUrl.length() > 0) {
                    loadStarted = true;
                    photoLoader = new Request(imageUrl,
                            Request.SIZE_SMALL_ALT, true);
                    photoLoader.setListener(this);
                    RequestManager.submit(photoLoader, Request.DEFAULT_PRIORITY);
                }
                g.setClip(x, 0, ListPage.screenWidth, ListPage.screenHeight);
                if (pressed) {
                    g.setColor(11263487);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemSelectedBg, x + i * 16, y - 2, 0);
                    }
                } else {
                    g.setColor(16777215);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemBg, x + i * 16, y + height, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
                g.setFont(ListPage.listFont);
                if (photo != null) {
                    // The scaled copy replaces photo. While the copy is no wider than 50, scaling
                    // happens once, on the first paint after the reply.
                    if (photo.getWidth() > 50) {
                        photo = ImageScaler.scale(photo, 50, 50, true);
                    }
                    g.drawImage(photo, x + padding, y + 5, 0);
                    // Records the height once, raised to at least two rows so both text lines fit
                    // beside the picture.
                    if (!sizeKnown) {
                        sizeKnown = true;
                        photoHeight = photo.getHeight();
                        // At least two text rows high, so the subtitle and title always fit beside
                        // the photo.
                        if (photoHeight < ListPage.lineHeight << 1) {
                            photoHeight = ListPage.lineHeight << 1;
                        }
                    }
                } else {
                    g.drawImage(ListPage.headIcon, x + padding, y + 5, 0);
                    photoHeight = photoSize;
                }
                // With the placeholder, photoHeight is 50 and the height is 60. An image 40 high
                // stays 40, since that exceeds 28, and gives 50.
                height = photoHeight + 10;
                // Centres the two text rows against the picture: (50 - 28) / 2 = 11 for the
                // placeholder with lineHeight 14.
                int textOffset = (photoHeight - (ListPage.lineHeight << 1)) >> 1;
                g.setColor(0);
                g.drawString(subtitle, x + photoSize + (padding << 1), y
                        + textOffset, 0);
                if (passwordFlag == 0) {
                    g.setColor(0);
                } else if (passwordFlag == 1) {
                    g.setColor(8717325);
                }
                g.drawString(title, x + photoSize + (padding << 1), y + textOffset
                        + ListPage.lineHeight, 0);
                break;
            }
            case TYPE_PHOTO_ENTRY: {
                // Requested once, keyed by the ids rather than an address.
                if (!loadStarted) {
                    loadStarted = true;
                    // personId u7 and itemId p42 give the key u7-p42-1.
                    String photoUrl = personId + "-" + itemId
                            + "-" + 1;
                    photoLoader = new Request(photoUrl,
                            Request.SIZE_SMALL_ALT, false);
                    photoLoader.setListener(this);
                    RequestManager.submit(photoLoader, Request.DEFAULT_PRIORITY);
                }
                g.setClip(x, 0, ListPage.screenWidth, ListPage.screenHeight);
                if (pressed) {
                    g.setColor(11263487);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemSelectedBg, x + i * 16, y - 2, 0);
                    }
                } else {
                    g.setColor(16777215);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemBg, x + i * 16, y + height, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
                g.setFont(ListPage.listFont);
                // Unlike the album branch, the image is drawn at the size it arrived.
                if (photo != null) {
                    g.drawImage(photo, x + padding, y + 5, 0);
                    if (!sizeKnown) {
                        sizeKnown = true;
                        photoHeight = photo.getHeight();
                        if (photoHeight < ListPage.lineHeight << 1) {
                            photoHeight = ListPage.lineHeight << 1;
                        }
                    }
                } else {
                    g.drawImage(ListPage.headIcon, x + padding, y + 5, 0);
                    photoHeight = photoSize;
                }
                height = photoHeight + 10;
                int textOffset = (photoHeight - (ListPage.lineHeight << 1)) >> 1;
                g.setColor(0);
                g.drawString(subtitle, x + photoSize + (padding << 1), y
                        + textOffset, 0);
                g.drawString(title, x + photoSize + (padding << 1), y + textOffset
                        + ListPage.lineHeight, 0);
                break;
            }
            case TYPE_BANNER: {
                if (!loadStarted) {
                    loadStarted = true;
                    // With the same ids the key here ends in 3: u7-p42-3.
                    String bannerUrl = personId + "-" + itemId
                            + "-" + 3;
                    bannerLoader = new Request(bannerUrl,
                            Request.SIZE_LARGE, false);
                    bannerLoader.setListener(this);
                    RequestManager.submit(bannerLoader, Request.DEFAULT_PRIORITY);
                }
                // Nothing is drawn and the height stays unchanged until the image arrives. After
                // setPhotoInfo that height is 0.
                if (bannerImage != null) {
                    if (!sizeKnown) {
                        sizeKnown = true;
                        photoHeight = bannerImage.getHeight();
                    }
                    // A banner 180 high gives a row height of 190, with the image centred on
                    // screenCenterX.
                    height = photoHeight + 10;
                    g.drawImage(bannerImage, x + ListPage.screenCenterX, y + 5,
                            Graphics.TOP | Graphics.HCENTER);
                }
                break;
            }
            case TYPE_USER_SUBTITLE: {
                loadAvatar();
                g.setClip(x, 0, ListPage.screenWidth, ListPage.screenHeight);
                if (pressed) {
                    g.setColor(11263487);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemSelectedBg, x + i * 16, y - 2, 0);
                    }
                } else {
                    g.setColor(16777215);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemBg, x + i * 16, y + height, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
                g.setFont(ListPage.listFont);
                if (avatar != null) {
                    // The avatar is centred at half the row height: 17 for the 34-pixel row.
                    g.drawImage(avatar, x + padding + 2, y + (height >> 1), Graphics.LEFT | Graphics.VCENTER);
                } else {
                    g.drawImage(ListPage.friendListIcon, x + padding + 3, y + (height >> 1), Graphics.LEFT | Graphics.VCENTER);
                }
                g.setColor(0);
                g.drawString(personName, x + padding + 7 + avatarWidth, y + 3, 0);
                g.drawString(detail, x + padding + 7 + avatarWidth, y + 3
                        + ListPage.lineHeight, 0);
                // The corner icon sits 15 pixels from the right edge and 5 pixels above the
                // bottom of the row.
                g.drawImage(ListPage.birthdayIcon, x + ListPage.screenWidth - 15, y + height - 5, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
            case TYPE_USER_DETAIL: {
                loadAvatar();
                g.setClip(x, 0, ListPage.screenWidth, ListPage.screenHeight);
                if (pressed) {
                    g.setColor(11263487);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemSelectedBg, x + i * 16, y - 2, 0);
                    }
                } else {
                    g.setColor(16777215);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemBg, x + i * 16, y + height, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
                g.setFont(ListPage.listFont);
                if (avatar != null) {
                    g.drawImage(avatar, x + padding + 2, y + (height >> 1), Graphics.LEFT | Graphics.VCENTER);
                } else {
                    g.drawImage(ListPage.friendListIcon, x + padding + 3, y + (height >> 1), Graphics.LEFT | Graphics.VCENTER);
                }
                g.setColor(0);
                // Name on the first row and the clipped message on the second, both beside the
                // avatar.
                g.drawString(personName, x + padding + 7 + avatarWidth, y + 3, 0);
                g.drawString(title, x + padding + 7 + avatarWidth, y + 3
                        + ListPage.lineHeight, 0);
                break;
            }
            case TYPE_IMAGE:
                // icon must not be null here, because the branch draws it without a check.
                g.drawImage(icon, x + ListPage.screenCenterX, y + 5, Graphics.TOP | Graphics.HCENTER);
                break;
            case TYPE_PANEL_TEXT: {
                g.setClip(x, 0, ListPage.screenWidth, ListPage.screenHeight);
                if (pressed) {
                    g.setColor(11263487);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemSelectedBg, x + i * 16, y - 2, 0);
                    }
                } else {
                    g.setColor(16777215);
                    g.fillRect(x, y, ListPage.screenWidth, height);
                    for (int i = 0; i < ListPage.tileCount; i++) {
                        g.drawImage(ListPage.itemBg, x + i * 16, y + height, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
                g.setColor(0);
                g.setFont(ListPage.listFont);
                for (int i = 0; i < lineCount; i++) {
                    // Lines start 3 pixels in from padding and 3 pixels down, over the row
                    // background.
                    g.drawString(lines[i], x + padding + 3, y + 3 + i * ListPage.lineHeight, 0);
                }
                break;
            }
        }
    }

    /**
     * Draws a 12-pixel box centred vertically in the row: with height 18 the box top is 3 pixels
     * down. The outline uses drawRect, which in MIDP spans width + 1 pixels.
     */
    private void drawCheckbox(Graphics g, int x, int y) {
        g.setColor(16777215);
        int boxY = y + (height - 12 >> 1);
        g.fillRect(x, boxY, 12, 12);
        g.setColor(1790587);
        g.drawRect(x, boxY, 12, 12);
        if (checked) {
            // The icon is centred on the box's middle point.
            g.drawImage(ListPage.checkedIcon, x + 6, boxY + 6, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Row kinds declared after the paint code. Their values differ from the ones above.
     */
    private static final int TYPE_COUNT_LABEL = 0x16;

    private static final int TYPE_MULTI_LINE = 0x09;

    private static final int TYPE_IMAGE = 0x17;

    private static final int TYPE_USER_SUBTITLE = 0x14;

    private static final int TYPE_USER_DETAIL = 0x15;

    private static final int TYPE_BANNER = 0x13;

    /**
     * Matches the request against the three loaders by identity. For a match it returns true,
     * storing the image only when type is 1 and data is non-null. An exception while storing or
     * scaling returns false, as does a request that matches none of them. Inside this method, type
     * is the parameter, not the row type. Nothing here repaints, so the image appears on the row's
     * next paint, where paint sets sizeKnown and height.
     */
    public final boolean onResponse(Request request, int type, String src, Image data) {
        if (request == avatarLoader) {
            switch (type) {
                case 1:
                    try {
                        if (data != null) {
                            // Avatars are scaled to 32 by 32, matching the default avatarWidth
                            // used for layout.
                            avatar = ImageScaler.scale(data, 32, 32, true);
                        }
                        break;
                    } catch (Exception t) {
                        return false;
                    }
                default:
                    break;
            }
            return true;
        }
        if (request == photoLoader) {
            switch (type) {
                case 1:
                    try {
                        if (data != null) {
                            // Stored as it arrived. The album branch of paint scales it later if
                            // it is wider than 50.
                            photo = data;
                        }
                        break;
                    } catch (Exception t) {
                        return false;
                    }
                default:
                    break;
            }
            return true;
        }
        if (request == bannerLoader) {
            switch (type) {
                case 1:
                    try {
                        if (data != null) {
                            // Screens wider than 210 keep the banner as it arrived. Otherwise it
                            // is scaled with bounds of screenWidth - 10, which is 166 on a
                            // 176-pixel screen.
                            if (ListPage.screenWidth > 210) {
                                bannerImage = data;
                            } else {
                                bannerImage = ImageScaler.scale(data,
                                        ListPage.screenWidth - 10,
                                        ListPage.screenWidth - 10, true);
                            }
                        }
                        break;
                    } catch (Exception t) {
                        return false;
                    }
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Requests the avatar keyed by personId. With an empty or null id nothing is submitted and
     * the flag stays clear, so later paints check again.
     */
    private void loadAvatar() {
        if (!loadStarted) {
            if (personId != null && personId.length() > 0) {
                loadStarted = true;
                // Uses personId alone as the key, with 0 and false as the other Request arguments,
                // and reports back to onResponse through this row.
                avatarLoader = new Request(personId, 0, false);
                avatarLoader.setListener(this);
                RequestManager.submit(avatarLoader, Request.DEFAULT_PRIORITY);
            }
        }
    }
}
