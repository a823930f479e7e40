/*
 * Draws and animates one pop-up message box that slides up from the bottom edge of the screen.
 * show wraps the text to the screen width and sizes the box; tick must run every frame to move it
 * and to auto-close info boxes; paint draws it at its current position. dismiss starts the slide
 * out, and showing an info box also sets ApiClient.errorCode to 0.
 */
package com.meltavex.ui;

import com.meltavex.api.ApiClient;
import com.meltavex.base.ListPage;
import com.meltavex.core.util.TextUtil;
import javax.microedition.lcdui.Graphics;

public final class DialogConstants {
    public int x;
    private int y;
    public int width;
    private int height;
    private boolean closing;
    public boolean visible;
    private long shownAt;
    private String[] lines;
    private int lineCount;
    private int velocity;
    private int mode;
    public static int TYPE_INFO =
            0;
    public static int TYPE_CONFIRM =
            1;
    public static int TYPE_ERROR =
            2;

    public final void show(int type,
            String message) {
        visible = true;
        closing = false;
        mode = type;
        width = ListPage.screenWidth - 3;
        if (message != null) {
            lines =
                    TextUtil.wrapLines(ListPage.listFont,
                            message,
                            this.width - 20,
                            false);
        } else {
            lines = new String[] { "" };
        }
        lineCount = lines.length;
        // The height is one line more than the text, for the button row, plus 20 px of padding:
        // two wrapped lines at lineHeight 16 give 3 * 16 + 20 = 68.
        height =
                (1 + lineCount)
                        * ListPage.lineHeight + 20;
        // velocity starts at the full height and y at the bottom edge, so the box begins off
        // screen.
        velocity = height;
        x = 1;
        y = ListPage.screenHeight;
        shownAt =
                System
                        .currentTimeMillis();
        if (type == TYPE_INFO) {
            ApiClient.errorCode = 0;
        }
    }

    public final void dismiss() {
        // Resetting mode to TYPE_INFO makes getMode report an info box while it slides out.
        closing = true;
        mode = TYPE_INFO;
    }

    public final int getMode() {
        return mode;
    }

    public final void tick() {
        if (visible
                && mode == TYPE_INFO) {
            // Info boxes begin closing once more than 2500 ms have passed since show.
            if (System
                    .currentTimeMillis()
                    - shownAt > 2500L) {
                closing = true;
            }
        }
        if (!closing) {
            // Sliding in, each tick moves the box up by a third of velocity, rounded up, and
            // shrinks velocity by the same step. For height 68 the steps are 23, 16, 10, 7, 5, 3,
            // 2, 1 and 1, which add up to exactly 68 at rest.
            if (y > ListPage.screenHeight
                    - height) {
                y -=
                        (velocity + 3) / 3;
                velocity -=
                        (velocity + 3) / 3;
            }
        } else {
            // Sliding out, the first closing tick drops the box by its remaining velocity plus
            // height / 8. The next tick finds it below its rest position, hides it and restores
            // the off-screen start values for the next show.
            if (y <= ListPage.screenHeight
                    - height) {
                velocity += height >> 3;
                y += velocity;
            } else {
                visible = false;
                closing = false;
                velocity = height;
                y = ListPage.screenHeight;
            }
        }
    }

    public final void paint(
            Graphics g) {
        g.setColor(0x85040d);
        g.setFont(ListPage.listFont);
        g.fillRect(x, y, width, height);
        g.setColor(0xde5d66);
        // The divider under the text separates it from the button row; the grey lines along the
        // bottom and right edges form a shadow.
        g.drawLine(x, y
                + lineCount * ListPage.lineHeight
                + 14, ListPage.screenWidth - 3,
                y
                        + lineCount
                        * ListPage.lineHeight + 14);
        g.setColor(0x5c5c5c);
        g.drawLine(x + 1, y + height,
                ListPage.screenWidth - 3, y
                        + height);
        g.setColor(0xa0a0a0);
        g.drawLine(x + 2, y + height + 1,
                ListPage.screenWidth - 2, y
                        + height + 1);
        g.setColor(0xa0a0a0);
        g.drawLine(x + width, y,
                x + width, y + height);
        g.setColor(0xffffff);
        for (int i = 0; i < lineCount; i++) {
            g.drawString(lines[i], x + 10, y
                    + 10 - 3
                    + i * ListPage.lineHeight, 0);
        }
        g.drawString("确认", x + 10, y
                + lineCount * ListPage.lineHeight
                + 10 + 6, Graphics.TOP | Graphics.LEFT);
        // The cancel label is drawn only for confirm dialogs, right-aligned.
        if (mode == TYPE_CONFIRM) {
            g
                    .drawString("取消", x
                            + width - 10, y
                            + lineCount
                            * ListPage.lineHeight + 16,
                            Graphics.TOP | Graphics.RIGHT);
        }
    }
}
