/*
 * Draws a pop-up list menu over a ListPage and turns taps and up/down actions into a selected row.
 * It also holds static routines that write app state into named record stores and read some of it
 * back. The constructors clip the labels and call computeLayout, which sizes the box and clamps it
 * inside minX..maxX and minY..maxY; if the rows don't fit above maxY, the menu scrolls by pixels
 * through scrollOffset and scrollExtent. handleAction only sets scrollUpPending or
 * scrollDownPending, and the next paint applies the shift, so a key step scrolls when the menu is
 * redrawn. While selecting is true, taps and keys act on the page's subMenu instead. Every save
 * method builds one byte array with DataOutputStream and passes it to RecordStoreUtil.writeRecord;
 * the rhome, rstatus, rblogs and ralbums loaders read record 1 in the same field order and delete
 * the store if reading fails.
 */
package com.meltavex.ui;

import com.meltavex.base.AppManager;
import com.meltavex.base.HomePage;
import com.meltavex.base.ListPage;
import com.meltavex.base.LoginScreen;
import com.meltavex.base.Renren;
import com.meltavex.base.StatusFeedScreen;
import com.meltavex.api.RequestManager;
import com.meltavex.core.util.DateUtil;
import com.meltavex.core.storage.RecordStoreUtil;
import com.meltavex.core.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class ScrollMenu {
    private ListPage screen;
    /**
     * handlePointer and handleAction return at once unless this is true. No method in this class
     * sets it, so it must be set from outside once the menu is built.
     */
    public boolean visible;
    /**
     * When true, taps inside the page's subMenu and up/down actions go to that sub menu instead of
     * this one. A tap inside this menu or action 3 clears it, and computeLayout clears it when the
     * rows need scrolling.
     */
    public boolean selecting;
    private String[] items;
    private int itemCount;
    private int x;
    private int y;
    /**
     * Pixel shift of the rows, used only when scrollExtent is nonzero; the selected row's bar is
     * drawn at 2 + y - scrollOffset + selectedIndex * rowHeight. It starts at -rowHeight + 2,
     * which puts the first item below the up-arrow strip, and each pending flag moves it by one
     * rowHeight.
     */
    private int scrollOffset;
    /**
     * How many pixels of rows lie beyond the visible height. A value of 0 means every row fits,
     * and paint, handlePointer and handleAction then take their non-scrolling paths.
     */
    private int scrollExtent;
    /**
     * Set by handleAction and cleared by the next paint, which moves scrollOffset by one
     * rowHeight. If both flags are set, that paint applies only the upward shift.
     */
    private boolean scrollUpPending;
    private boolean scrollDownPending;
    /**
     * Bounds for the clamp in computeLayout. maxY is also where paint places the down-arrow strip
     * and where handlePointer and handleAction find the bottom row.
     */
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;
    private int width;
    private int height;
    /**
     * Pixels between rows. The row pitch used throughout is ListPage.lineHeight + gap, and height
     * gets one extra gap at the top.
     */
    private int gap;
    public int selectedIndex;
    /**
     * Per-row flag: 1 draws the label in the normal or selected colour, and any other value draws
     * it grey. resetItemFlags sets every flag to 1, and nothing in this class changes them.
     */
    private int[] itemEnabled;
    /**
     * Number of whole menuSelectedBg copies that fit in width, found by integer division. paint
     * covers the leftover with one extra copy aligned to the right edge.
     */
    private int highlightTileCount;

    /**
     * Shared setup that clips the labels, sets the bounds and gap, and marks every row enabled. It
     * leaves x, y and the size to the public constructors, which set x and y and only then call
     * computeLayout, because the clamp there needs them.
     */
    private ScrollMenu(ListPage listPage, String[] labels, int left, int top, int maxX, int maxY) {
        this.screen = listPage;
        if (labels != null) {
            this.items = new String[labels.length];
            for (int i = 0; i < labels.length; ++i) {
                // The clip width is screenWidth - 26, the same 26 pixels that computeLayout adds
                // to width, so a clipped label plus the margins fits the screen width.
                this.items[i] = TextUtil.clipText(ListPage.listFont, labels[i], ListPage.screenWidth - 26);
            }
        } else {
            this.items = labels;
        }
        this.itemCount = this.items.length;
        this.resetItemFlags();
        this.minX = 0;
        this.minY = 0;
        this.maxX = maxX;
        this.maxY = maxY;
        this.selectedIndex = 0;
        this.gap = 4;
    }

    /**
     * Bottom-anchored menu: x stays 0 and y starts at screenHeight, so the clamp in computeLayout
     * pulls y up until the bottom edge meets maxY, 27 pixels above the screen bottom. Example:
     * screenHeight 320 and a 104-pixel menu give maxY 293 and y 189.
     */
    public ScrollMenu(ListPage listPage, String[] labels) {
        this(listPage, labels, 0, 0, ListPage.screenWidth, ListPage.screenHeight - 27);
        this.selectedIndex = 0;
        this.y = ListPage.screenHeight;
        this.computeLayout();
    }

    /**
     * Places the menu a third of the way across at the requested y. computeLayout moves it left or
     * up if it would pass maxX or maxY; here maxY is one pixel higher on screen than in the other
     * constructor.
     */
    public ScrollMenu(ListPage listPage, String[] labels, int menuY) {
        this(listPage, labels, 0, 0, ListPage.screenWidth, ListPage.screenHeight - 27 - 1);
        this.x = ListPage.screenWidth / 3;
        this.y = menuY;
        this.computeLayout();
    }

    /**
     * Rebuilds the flag array at itemCount length with every row enabled, so it must run after
     * items and itemCount are set.
     */
    private void resetItemFlags() {
        this.itemEnabled = new int[this.itemCount];
        for (int i = 0; i < this.itemEnabled.length; ++i) {
            this.itemEnabled[i] = 1;
        }
    }

    /**
     * Sizes and places the box. Width is the widest label, or the width of a fixed string if that
     * is wider, plus 26; height is gap + itemCount * (lineHeight + gap). Example: lineHeight 16,
     * gap 4 and five items give 4 + 5 * 20 = 104. If that exceeds maxY, height is cut to whole
     * rows and the remainder becomes scrollExtent.
     */
    private void computeLayout() {
        this.width = 0;
        this.height = 0;
        for (int i = 0; i < this.itemCount; ++i) {
            int textWidth = ListPage.listFont.stringWidth(this.items[i]);
            if (this.width < textWidth) {
                this.width = textWidth;
            }
        }
        // The width of this fixed string sets the minimum, so a menu of short labels is still at
        // least that wide.
        int textWidth = ListPage.listFont.stringWidth("\u6211\u7684\u7535\u8111");
        if (this.width < textWidth) {
            this.width = textWidth;
        }
        this.width += 26;
        this.height = this.gap + this.itemCount * (ListPage.lineHeight + this.gap);
        this.highlightTileCount = this.width / ListPage.menuSelectedBg.getWidth();
        if (this.height > this.maxY) {
            // Example: maxY 90 with 20-pixel rows gives 80 visible pixels, four rows. With height
            // 104, scrollExtent becomes 24, and the top row is taken by the up-arrow strip that
            // paint draws.
            int visibleHeight = this.maxY / (ListPage.lineHeight + this.gap) * (ListPage.lineHeight + this.gap);
            this.scrollExtent = this.height - visibleHeight;
            this.height = visibleHeight;
            // With 20-pixel rows the starting offset is -18, so rows are drawn 18 pixels below
            // their unscrolled place, under the up-arrow strip. Selection restarts at item 0 and
            // selection mode ends.
            this.scrollOffset = -(ListPage.lineHeight + this.gap) + 2;
            this.selectedIndex = 0;
            if (this.selecting) {
                this.selecting = false;
            }
        }
        // The minimum clamps run first and the maximum clamps last. If the box is larger than the
        // bounds, it ends flush with maxX or maxY and may start above minY or left of minX.
        if (this.x < this.minX) {
            this.x = this.minX;
        }
        if (this.y < this.minY) {
            this.y = this.minY;
        }
        if (this.x + this.width > this.maxX) {
            this.x = this.maxX - this.width;
        }
        if (this.y + this.height > this.maxY) {
            this.y = this.maxY - this.height;
        }
    }

    /**
     * Maps a tap to a row by scanning rows until the first one whose bottom edge, y + rowHeight *
     * (row + 1), lies below py. Example: y 100, rowHeight 20 and py 135 skip row 0 (bottom 120)
     * and pick row 1 (bottom 140). A tap outside the box closes the menu and any sub menu; a tap
     * in the box below the last row does nothing.
     */
    public final void handlePointer(int px, int py) {
        if (!this.visible) {
            return;
        }
        int rowHeight = ListPage.lineHeight + this.gap;
        int row;
        int visibleRow;
        if (this.scrollExtent == 0) {
            // In selection mode a tap on the page's sub menu, shown over this one, selects in it.
            if (this.selecting && px >= this.screen.subMenu.x && px <= this.screen.subMenu.x + this.screen.subMenu.width
                    && py >= this.screen.subMenu.y && py <= this.screen.subMenu.y + this.screen.subMenu.height) {
                // Same row scan, measured from the sub menu's own y. The chosen index is set on
                // the sub menu before action 5 is passed on.
                for (row = 0; row < this.screen.subMenu.itemCount; ++row) {
                    if (py >= this.screen.subMenu.y + rowHeight * (row + 1)) continue;
                    this.screen.subMenu.selectedIndex = row;
                    this.handleAction(5);
                    return;
                }
            }
            // A hit in the box normally confirms. If the page's scrollMenu is showing,
            // onMenuConfirm then closeMenu run; otherwise a present subMenu gets onSubMenuConfirm
            // then closeSubMenu. In each pair, confirm runs before close.
            if (px >= this.x && px <= this.x + this.width && py >= this.y && py <= this.y + this.height) {
                for (row = 0; row < this.itemCount; ++row) {
                    if (py >= this.y + rowHeight * (row + 1)) continue;
                    this.selectedIndex = row;
                    // In selection mode, a tap on this menu only moves the selection here and
                    // leaves selection mode, without confirming.
                    if (this.selecting) {
                        this.selecting = false;
                        return;
                    }
                    if (this.screen.scrollMenu != null && this.screen.scrollMenu.visible) {
                        this.screen.onMenuConfirm();
                        this.screen.closeMenu();
                        return;
                    }
                    if (this.screen.subMenu != null) {
                        this.screen.onSubMenuConfirm();
                        this.screen.closeSubMenu();
                    }
                    return;
                }
                return;
            } else {
                this.screen.closeMenu();
                if (this.screen.subMenu != null) {
                    this.screen.closeSubMenu();
                }
                return;
            }
        } else if (this.selecting && px >= this.screen.subMenu.x && px <= this.screen.subMenu.x + this.screen.subMenu.width
                && py >= this.screen.subMenu.y && py <= this.screen.subMenu.y + this.screen.subMenu.height) {
            // Scrolling sub menu: a tap in its top row is an up step, and a tap in the row ending
            // at its maxY is a down step. Both go through this menu's handleAction, which moves
            // the sub menu while selecting is true. A tap in the sub menu that matches no row
            // falls through to the checks below.
            if (py < this.screen.subMenu.y + rowHeight) {
                this.handleAction(1);
                return;
            }
            if (py > this.screen.subMenu.maxY - rowHeight) {
                this.handleAction(2);
                return;
            }
            for (visibleRow = 0; visibleRow < this.screen.subMenu.itemCount; ++visibleRow) {
                if (py >= this.screen.subMenu.y + rowHeight * (visibleRow + 1)) continue;
                this.screen.subMenu.selectedIndex = visibleRow + (this.screen.subMenu.scrollOffset + rowHeight) / rowHeight - 1;
                this.handleAction(5);
                return;
            }
        }
        // Reached only when this menu scrolls, because every non-scrolling path has returned
        // above. The top row holds the up arrow and steps up; the row ending at maxY holds the
        // down arrow and steps down.
        if (px >= this.x && px <= this.x + this.width && py >= this.y && py <= this.y + this.height) {
            if (py < this.y + rowHeight) {
                this.handleAction(1);
                return;
            }
            if (py > this.maxY - rowHeight) {
                this.handleAction(2);
                return;
            }
            for (visibleRow = 0; visibleRow < this.itemCount; ++visibleRow) {
                if (py >= this.y + (ListPage.lineHeight + this.gap) * (visibleRow + 1)) continue;
                // Converts a visible row to an item index; (scrollOffset + rowHeight) / rowHeight
                // turns the offset into whole rows. Example: rowHeight 20 and offset -18 give 2 /
                // 20 = 0, so visible row 1 is item 0. After one downward step the offset is 2, 22
                // / 20 = 1, and visible row 1 is item 1.
                this.selectedIndex = visibleRow + (this.scrollOffset + rowHeight) / rowHeight - 1;
                if (this.selecting) {
                    this.selecting = false;
                    return;
                }
                if (this.screen.scrollMenu != null && this.screen.scrollMenu.visible) {
                    this.screen.onMenuConfirm();
                    this.screen.closeMenu();
                    return;
                }
                if (this.screen.subMenu != null) {
                    this.screen.onSubMenuConfirm();
                    this.screen.closeSubMenu();
                }
                return;
            }
        } else {
            this.screen.closeMenu();
            if (this.screen.subMenu != null) {
                this.screen.closeSubMenu();
            }
        }
    }

    /**
     * Applies a key action: 1 moves the selection up, 2 moves it down, 3 leaves selection mode,
     * and any other value does nothing. Up and down wrap around the ends and, while selecting is
     * true, change the page's subMenu fields instead of this menu's. Scrolling is only requested
     * here through the pending flags, and paint applies it.
     */
    public final void handleAction(int action) {
        int rowHeight;
        if (!this.visible) {
            return;
        }
        switch (action) {
            case 3: {
                this.selecting = false;
                break;
            }
            case 1: {
                rowHeight = ListPage.lineHeight + this.gap;
                if (this.selecting) {
                    // In selection mode the keys move the page's sub menu, shown over this one.
                    if (this.screen.subMenu.scrollOffset > 0 && this.screen.subMenu.selectedIndex * rowHeight
                            - this.screen.subMenu.scrollOffset - rowHeight < this.screen.subMenu.y) {
                        this.screen.subMenu.scrollUpPending = true;
                    }
                    if (--this.screen.subMenu.selectedIndex >= 0) break;
                    this.screen.subMenu.selectedIndex = this.screen.subMenu.itemCount - 1;
                    if (this.screen.subMenu.scrollExtent == 0) break;
                    this.screen.subMenu.scrollOffset = this.screen.subMenu.scrollExtent + rowHeight - 1;
                    break;
                }
                // The test uses the index before the decrement. When it passes, the next paint
                // moves the rows one step toward the top.
                if (this.scrollOffset > 0 && this.selectedIndex * rowHeight - this.scrollOffset - rowHeight < this.y) {
                    this.scrollUpPending = true;
                }
                // Wrapping from the first row to the last also jumps scrollOffset to scrollExtent
                // + rowHeight - 1, so the end of the list shows. Example: extent 24 and rowHeight
                // 20 give 43.
                if (--this.selectedIndex >= 0) break;
                this.selectedIndex = this.itemCount - 1;
                if (this.scrollExtent == 0) break;
                this.scrollOffset = this.scrollExtent + rowHeight - 1;
                break;
            }
            case 2: {
                rowHeight = ListPage.lineHeight + this.gap;
                if (this.selecting) {
                    // In selection mode the keys move the page's sub menu, shown over this one.
                    if (this.screen.subMenu.scrollOffset < this.screen.subMenu.scrollExtent
                            && (this.screen.subMenu.selectedIndex + 2) * rowHeight - this.screen.subMenu.scrollOffset + rowHeight > this.screen.subMenu.maxY) {
                        this.screen.subMenu.scrollDownPending = true;
                    }
                    if (++this.screen.subMenu.selectedIndex <= this.screen.subMenu.itemCount - 1) break;
                    this.screen.subMenu.selectedIndex = 0;
                    if (this.screen.subMenu.scrollExtent == 0) break;
                    this.screen.subMenu.scrollOffset = -rowHeight + 2;
                    break;
                }
                // Requests a downward step while scrollOffset is still below scrollExtent and the
                // row after next would reach past maxY; the test uses the index before the
                // increment. Example: with extent 24 and 20-pixel rows, the offset can go -18, 2,
                // 22, 42 and then stops, since 42 is not below 24.
                if (this.scrollOffset < this.scrollExtent && (this.selectedIndex + 2) * rowHeight - this.scrollOffset + rowHeight > this.maxY) {
                    this.scrollDownPending = true;
                }
                // Wrapping past the last row returns to item 0 and resets scrollOffset to its
                // starting value, -rowHeight + 2.
                if (++this.selectedIndex <= this.itemCount - 1) break;
                this.selectedIndex = 0;
                if (this.scrollExtent == 0) break;
                this.scrollOffset = -rowHeight + 2;
            }
        }
    }

    /**
     * Draws a white fill, a blue bar with the tiled image behind the selected row, the labels, and
     * then a border. Enabled labels are white on the selected row and blue elsewhere; disabled
     * labels are grey. A scrolling menu first applies one pending step, clips the labels to the
     * inside of the frame, and then paints the up and down arrow strips over the top and bottom
     * rows.
     */
    public final void paint(Graphics graphics) {
        graphics.setFont(ListPage.listFont);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(this.x, this.y, this.width, this.height);
        int drawY = 0;
        int rowHeight = 0;
        if (this.scrollExtent == 0) {
            rowHeight = ListPage.lineHeight + this.gap;
            drawY = 1 + this.y + this.selectedIndex * rowHeight;
            graphics.setColor(0x185BBD);
            // The bar starts one pixel below the selected row's top and is rowHeight + 3 pixels
            // tall.
            graphics.fillRect(this.x + 1, drawY, this.width - 1, rowHeight + 3);
            for (int i = 0; i < this.highlightTileCount; ++i) {
                graphics.drawImage(ListPage.menuSelectedBg, this.x + 1 + ListPage.menuSelectedBg.getWidth() * i, drawY, 0);
            }
            // This copy of the image ends flush at the right edge.
            graphics.drawImage(ListPage.menuSelectedBg, this.x + this.width, drawY, Graphics.TOP | Graphics.RIGHT);
            for (int i = 0; i < this.itemCount; ++i) {
                if (this.itemEnabled[i] == 1) {
                    if (i == this.selectedIndex) {
                        graphics.setColor(0xFFFFFF);
                    } else {
                        graphics.setColor(0x5EAC);
                    }
                } else {
                    graphics.setColor(0xCCCCCC);
                }
                // Shift binds looser than + and -, so the centring term is (rowHeight + 1 -
                // lineHeight) >> 1. Example: lineHeight 16 and gap 4 give (21 - 16) >> 1 = 2, so
                // row 0's text starts at y + 5.
                graphics.drawString(this.items[i], this.x + 10, this.y + 3 + i * rowHeight + (rowHeight + 1 - ListPage.lineHeight >> 1), 0);
            }
        } else {
            rowHeight = ListPage.lineHeight + this.gap;
            // Only one pending step is applied per paint, and up wins if both are set. Several key
            // steps between paints still scroll only one row, although selectedIndex moves for
            // each.
            if (this.scrollUpPending) {
                this.scrollUpPending = false;
                this.scrollOffset -= rowHeight;
            } else if (this.scrollDownPending) {
                this.scrollDownPending = false;
                this.scrollOffset += rowHeight;
            }
            drawY = 2 + this.y - this.scrollOffset + this.selectedIndex * rowHeight;
            graphics.setColor(0x185BBD);
            graphics.fillRect(this.x + 1, drawY, this.width - 1, rowHeight + 3);
            for (int i = 0; i < this.highlightTileCount; ++i) {
                graphics.drawImage(ListPage.menuSelectedBg, this.x + 1 + ListPage.menuSelectedBg.getWidth() * i, drawY, 0);
            }
            graphics.drawImage(ListPage.menuSelectedBg, this.x + this.width, drawY, Graphics.TOP | Graphics.RIGHT);
            // Labels are drawn for every item but clipped to the inside of the frame, so rows
            // scrolled away are cut off. The clip is then reset to the whole screen so that later
            // drawing is not clipped.
            graphics.setClip(this.x, this.y + 1, this.width, this.height - 2);
            for (int i = 0; i < this.itemCount; ++i) {
                if (this.itemEnabled[i] == 1) {
                    if (i == this.selectedIndex) {
                        graphics.setColor(0xFFFFFF);
                    } else {
                        graphics.setColor(0x5EAC);
                    }
                } else {
                    graphics.setColor(0xCCCCCC);
                }
                int textY = this.y - this.scrollOffset + 3 + i * rowHeight + (rowHeight + 1 - ListPage.lineHeight >> 1);
                graphics.drawString(this.items[i], this.x + 10, textY, 0);
            }
            graphics.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
            graphics.setColor(0xFFFFFF);
            // White strip over the top row that holds the up triangle. It covers any label drawn
            // there.
            graphics.fillRect(this.x + 1, this.y + 1, this.width - 2, rowHeight);
            graphics.setColor(0x5EAC);
            drawY = this.y + 1 + (rowHeight - 5 >> 1);
            // The up triangle turns grey when scrollOffset is within 4 pixels of its start.
            // Example: rowHeight 20 makes the limit -14, and the starting offset -18 is below it.
            if (this.scrollOffset <= -(ListPage.lineHeight + this.gap) + 6) {
                graphics.setColor(0xCCCCCC);
            }
            graphics.fillTriangle(this.x + (this.width >> 1), drawY, this.x + (this.width >> 1) - 6, drawY + 6, this.x + (this.width >> 1) + 6, drawY + 6);
            graphics.setColor(0xFFFFFF);
            // The down strip is placed one row above maxY, not measured from y + height.
            drawY = this.maxY - ListPage.lineHeight - this.gap;
            graphics.fillRect(this.x + 1, drawY, this.width - 2, rowHeight);
            graphics.setColor(0x5EAC);
            drawY += rowHeight - 5 >> 1;
            // The down triangle turns grey once scrollOffset - rowHeight reaches scrollExtent - 6.
            // Example: extent 24 and rowHeight 20 need an offset of at least 38, so it greys at
            // 42.
            if (this.scrollOffset - rowHeight >= this.scrollExtent - 6) {
                graphics.setColor(0xCCCCCC);
            }
            graphics.fillTriangle(this.x + (this.width >> 1), drawY + 5, this.x + (this.width >> 1) - 5, drawY, this.x + (this.width >> 1) + 5, drawY);
        }
        graphics.setColor(0x328CE6);
        // The border is drawn last so nothing painted earlier covers it. drawRect spans width + 1
        // by height + 1 pixels.
        graphics.drawRect(this.x, this.y, this.width, this.height);
    }

    /**
     * Builds a menu with every field left at its default value.
     */
    public ScrollMenu() {}

    /**
     * Writes the home feed list in statusFeedScreen.menuItems to store rhome. Element 0 is never
     * written and the list is capped at 22 elements, so at most 21 entries are stored. A list of
     * exactly one element writes nothing and leaves the older record in place.
     */
    public static void saveHomeEntries() {
        try {
            int n = AppManager.statusFeedScreen.menuItems.size();
            if (n == 1) {
                return;
            }
            if (n > 22) {
                n = 22;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // The count written first assumes elements 1 to n - 2 are all FeedEntry objects and
            // only element n - 1 may not be. Example: 30 elements are capped to n = 22; if element
            // 21 is a FeedEntry the count is 21, otherwise 20.
            Object obj = AppManager.statusFeedScreen.menuItems.elementAt(n - 1);
            if (obj instanceof FeedEntry) {
                dataOutputStream.writeInt(n - 1);
            } else {
                dataOutputStream.writeInt(n - 2);
            }
            for (int i = 1; i < n; ++i) {
                FeedEntry feedEntry;
                obj = AppManager.statusFeedScreen.menuItems.elementAt(i);
                if (!(obj instanceof FeedEntry)) continue;
                feedEntry = (FeedEntry)obj;
                dataOutputStream.writeInt(feedEntry.type);
                // writeUTF cannot take null, so each null string field is set to an empty string
                // in the live entry itself before it is written. loadHomeEntries then gets empty
                // strings back, not nulls, and reads the fields in exactly this order.
                if (feedEntry.feedId == null) {
                    feedEntry.feedId = "";
                }
                dataOutputStream.writeUTF(feedEntry.feedId);
                if (feedEntry.sourceId == null) {
                    feedEntry.sourceId = "";
                }
                dataOutputStream.writeUTF(feedEntry.sourceId);
                if (feedEntry.actorName == null) {
                    feedEntry.actorName = "";
                }
                dataOutputStream.writeUTF(feedEntry.actorName);
                if (feedEntry.ownerId == null) {
                    feedEntry.ownerId = "";
                }
                dataOutputStream.writeUTF(feedEntry.ownerId);
                if (feedEntry.fromName == null) {
                    feedEntry.fromName = "";
                }
                dataOutputStream.writeUTF(feedEntry.fromName);
                if (feedEntry.diaryTitle == null) {
                    feedEntry.diaryTitle = "";
                }
                dataOutputStream.writeUTF(feedEntry.diaryTitle);
                if (feedEntry.objectId == null) {
                    feedEntry.objectId = "";
                }
                dataOutputStream.writeUTF(feedEntry.objectId);
                if (feedEntry.targetName == null) {
                    feedEntry.targetName = "";
                }
                dataOutputStream.writeUTF(feedEntry.targetName);
                if (feedEntry.photoName == null) {
                    feedEntry.photoName = "";
                }
                dataOutputStream.writeUTF(feedEntry.photoName);
                if (feedEntry.photoId == null) {
                    feedEntry.photoId = "";
                }
                dataOutputStream.writeUTF(feedEntry.photoId);
                dataOutputStream.writeInt(feedEntry.count);
                dataOutputStream.writeInt(feedEntry.replyCount);
                if (feedEntry.message == null) {
                    feedEntry.message = "";
                }
                dataOutputStream.writeUTF(feedEntry.message);
            }
            dataOutputStream.flush();
            byte[] record = byteArrayOutputStream.toByteArray();
            if (record != null) {
                RecordStoreUtil.writeRecord(record, "rhome");
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads store rhome into StatusFeedScreen.cachedFeeds: the count, then per entry an int, ten
     * strings, two ints and the message, as saveHomeEntries wrote them. A new or empty store
     * returns with cachedFeeds unchanged.
     */
    public static void loadHomeEntries() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("rhome", true);
            if (store.getNumRecords() == 0) {
                return;
            }
            byte[] record = store.getRecord(1);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            // cachedFeeds is replaced before any entry is read, so if reading fails partway the
            // new array stays with its unread slots null.
            StatusFeedScreen.cachedFeeds = new FeedEntry[dataInputStream.readInt()];
            for (int i = 0; i < StatusFeedScreen.cachedFeeds.length; ++i) {
                int type = dataInputStream.readInt();
                String feedId = dataInputStream.readUTF();
                String sourceId = dataInputStream.readUTF();
                String actorName = dataInputStream.readUTF();
                String ownerId = dataInputStream.readUTF();
                String fromName = dataInputStream.readUTF();
                String diaryTitle = dataInputStream.readUTF();
                String objectId = dataInputStream.readUTF();
                String targetName = dataInputStream.readUTF();
                String photoName = dataInputStream.readUTF();
                String photoId = dataInputStream.readUTF();
                int count = dataInputStream.readInt();
                int replyCount = dataInputStream.readInt();
                String message = dataInputStream.readUTF();
                StatusFeedScreen.cachedFeeds[i] = new FeedEntry(type, feedId, sourceId, actorName, ownerId, fromName, diaryTitle, objectId, targetName, photoName, photoId, count, replyCount, message, false);
            }
            dataInputStream.close();
            byteArrayInputStream.close();
        }
        catch (Exception exception) {
            // Any failure, such as a truncated record, closes and deletes the store, so the same
            // record isn't read again. The finally block then tries to close the store again and
            // only prints whatever that throws.
            if (store != null) {
                try {
                    store.closeRecordStore();
                    RecordStoreUtil.deleteStore("rhome");
                }
                catch (Exception ignored) {}
            }
            exception.printStackTrace();
        }
        finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the first 10 items of messageScreen.menuItems to store rmessage. The layout is a
     * count, then per item six strings (itemId, personId, personName, detail, title, subtitle) and
     * readFlag. An empty list returns without writing, so an older record stays.
     */
    public static void saveMessages() {
        try {
            int n = AppManager.messageScreen.menuItems.size();
            if (n == 0) {
                return;
            }
            if (n > 10) {
                n = 10;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(n);
            for (int i = 0; i < n; ++i) {
                ListItem listItem = (ListItem)AppManager.messageScreen.menuItems.elementAt(i);
                // Null strings become empty in the live ListItem, since writeUTF cannot write
                // null.
                if (listItem.itemId == null) {
                    listItem.itemId = "";
                }
                dataOutputStream.writeUTF(listItem.itemId);
                if (listItem.personId == null) {
                    listItem.personId = "";
                }
                dataOutputStream.writeUTF(listItem.personId);
                if (listItem.personName == null) {
                    listItem.personName = "";
                }
                dataOutputStream.writeUTF(listItem.personName);
                if (listItem.detail == null) {
                    listItem.detail = "";
                }
                dataOutputStream.writeUTF(listItem.detail);
                if (listItem.title == null) {
                    listItem.title = "";
                }
                dataOutputStream.writeUTF(listItem.title);
                if (listItem.subtitle == null) {
                    listItem.subtitle = "";
                }
                dataOutputStream.writeUTF(listItem.subtitle);
                dataOutputStream.writeInt(listItem.readFlag);
            }
            dataOutputStream.flush();
            byte[] record = byteArrayOutputStream.toByteArray();
            if (record != null) {
                RecordStoreUtil.writeRecord(record, "rmessage");
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the user's profile to store rprofile: ownName, statusText and ownHeadUrl, then three
     * counted lists. These are visitors (personId, personName, detail, onlineState), ownLabels,
     * and ownMessages (itemId, personId, personName, title, detail, whisperFlag). The strings go
     * to writeUTF as they are, so each must be non-null.
     */
    public static void saveProfile() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeUTF(HomePage.ownName);
            dataOutputStream.writeUTF(LoginScreen.statusText);
            dataOutputStream.writeUTF(HomePage.ownHeadUrl);
            int length = 0;
            // A null array is written as count 0, so the layout keeps all three count fields
            // either way.
            if (HomePage.visitors == null) {
                dataOutputStream.writeInt(0);
            } else {
                length = HomePage.visitors.length;
                dataOutputStream.writeInt(length);
                for (int i = 0; i < length; ++i) {
                    dataOutputStream.writeUTF(HomePage.visitors[i].personId);
                    dataOutputStream.writeUTF(HomePage.visitors[i].personName);
                    dataOutputStream.writeUTF(HomePage.visitors[i].detail);
                    dataOutputStream.writeInt(HomePage.visitors[i].onlineState);
                }
            }
            if (HomePage.ownLabels == null) {
                dataOutputStream.writeInt(0);
            } else {
                length = HomePage.ownLabels.length;
                dataOutputStream.writeInt(length);
                for (int i = 0; i < length; ++i) {
                    dataOutputStream.writeUTF(HomePage.ownLabels[i]);
                }
            }
            if (HomePage.ownMessages == null) {
                dataOutputStream.writeInt(0);
            } else {
                length = HomePage.ownMessages.length;
                dataOutputStream.writeInt(length);
                for (int i = 0; i < length; ++i) {
                    dataOutputStream.writeUTF(HomePage.ownMessages[i].itemId);
                    dataOutputStream.writeUTF(HomePage.ownMessages[i].personId);
                    dataOutputStream.writeUTF(HomePage.ownMessages[i].personName);
                    dataOutputStream.writeUTF(HomePage.ownMessages[i].title);
                    dataOutputStream.writeUTF(HomePage.ownMessages[i].detail);
                    dataOutputStream.writeInt(HomePage.ownMessages[i].whisperFlag);
                }
            }
            dataOutputStream.flush();
            byte[] record = byteArrayOutputStream.toByteArray();
            if (record != null) {
                RecordStoreUtil.writeRecord(record, "rprofile");
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes HomePage.ownStatuses to store rstatus in the layout that loadStatuses reads. The
     * layout is a count, then per status its type, five strings (feedId, sourceId, actorName,
     * targetName, message), replyCount and whisperFlag. An empty array returns without writing,
     * leaving any older record.
     */
    public static void saveStatuses() {
        try {
            int n = HomePage.ownStatuses.length;
            if (n == 0) {
                return;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(n);
            for (int i = 0; i < n; ++i) {
                dataOutputStream.writeInt(HomePage.ownStatuses[i].type);
                // Null strings are replaced in the live entries, since writeUTF cannot write null.
                if (HomePage.ownStatuses[i].feedId == null) {
                    HomePage.ownStatuses[i].feedId = "";
                }
                dataOutputStream.writeUTF(HomePage.ownStatuses[i].feedId);
                if (HomePage.ownStatuses[i].sourceId == null) {
                    HomePage.ownStatuses[i].sourceId = "";
                }
                dataOutputStream.writeUTF(HomePage.ownStatuses[i].sourceId);
                if (HomePage.ownStatuses[i].actorName == null) {
                    HomePage.ownStatuses[i].actorName = "";
                }
                dataOutputStream.writeUTF(HomePage.ownStatuses[i].actorName);
                if (HomePage.ownStatuses[i].targetName == null) {
                    HomePage.ownStatuses[i].targetName = "";
                }
                dataOutputStream.writeUTF(HomePage.ownStatuses[i].targetName);
                if (HomePage.ownStatuses[i].message == null) {
                    HomePage.ownStatuses[i].message = "";
                }
                dataOutputStream.writeUTF(HomePage.ownStatuses[i].message);
                dataOutputStream.writeInt(HomePage.ownStatuses[i].replyCount);
                dataOutputStream.writeInt(HomePage.ownStatuses[i].whisperFlag);
            }
            dataOutputStream.flush();
            byte[] record = byteArrayOutputStream.toByteArray();
            if (record != null) {
                RecordStoreUtil.writeRecord(record, "rstatus");
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads store rstatus into HomePage.ownStatuses in the order saveStatuses writes. A new or
     * empty store returns with ownStatuses unchanged. On failure the store is closed and deleted,
     * and ownStatuses keeps the array made from the count, with unread slots null.
     */
    public static void loadStatuses() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("rstatus", true);
            if (store.getNumRecords() == 0) {
                return;
            }
            byte[] record = store.getRecord(1);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            HomePage.ownStatuses = new FeedEntry[dataInputStream.readInt()];
            for (int i = 0; i < HomePage.ownStatuses.length; ++i) {
                int type = dataInputStream.readInt();
                String feedId = dataInputStream.readUTF();
                String sourceId = dataInputStream.readUTF();
                String actorName = dataInputStream.readUTF();
                String targetName = dataInputStream.readUTF();
                String message = dataInputStream.readUTF();
                int replyCount = dataInputStream.readInt();
                int whisperFlag = dataInputStream.readInt();
                HomePage.ownStatuses[i] = new FeedEntry(type, feedId, sourceId, actorName, targetName, message, replyCount, whisperFlag);
            }
            dataInputStream.close();
            byteArrayInputStream.close();
        }
        catch (Exception exception) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                    RecordStoreUtil.deleteStore("rstatus");
                }
                catch (Exception ignored) {}
            }
            exception.printStackTrace();
        }
        finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    public static void saveBlogs() {
        try {
            // HomePage.ownBlogs is written to store "rblogs", and loadBlogs reads it back in this
            // field order.
            int n = HomePage.ownBlogs.length;
            // An empty array returns without writing, leaving any older rblogs record in place.
            // Null strings below are made empty in the live items first, since writeUTF cannot
            // write null.
            if (n == 0) {
                return;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(n);
            for (int i = 0; i < n; ++i) {
                if (HomePage.ownBlogs[i].itemId == null) {
                    HomePage.ownBlogs[i].itemId = "";
                }
                dataOutputStream.writeUTF(HomePage.ownBlogs[i].itemId);
                if (HomePage.ownBlogs[i].personId == null) {
                    HomePage.ownBlogs[i].personId = "";
                }
                dataOutputStream.writeUTF(HomePage.ownBlogs[i].personId);
                if (HomePage.ownBlogs[i].subtitle == null) {
                    HomePage.ownBlogs[i].subtitle = "";
                }
                dataOutputStream.writeUTF(HomePage.ownBlogs[i].subtitle);
                if (HomePage.ownBlogs[i].title == null) {
                    HomePage.ownBlogs[i].title = "";
                }
                dataOutputStream.writeUTF(HomePage.ownBlogs[i].title);
                if (HomePage.ownBlogs[i].detail == null) {
                    HomePage.ownBlogs[i].detail = "";
                }
                dataOutputStream.writeUTF(HomePage.ownBlogs[i].detail);
                if (HomePage.ownBlogs[i].prefix == null) {
                    HomePage.ownBlogs[i].prefix = "";
                }
                dataOutputStream.writeUTF(HomePage.ownBlogs[i].prefix);
                dataOutputStream.writeInt(HomePage.ownBlogs[i].passwordFlag);
            }
            dataOutputStream.flush();
            byte[] record = byteArrayOutputStream.toByteArray();
            if (record != null) {
                RecordStoreUtil.writeRecord(record, "rblogs");
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads store rblogs into HomePage.ownBlogs: six strings and then passwordFlag per blog,
     * passed to setBlogEntry in the same order. A new or empty store leaves ownBlogs unchanged; a
     * failed read closes and deletes the store.
     */
    public static void loadBlogs() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("rblogs", true);
            if (store.getNumRecords() == 0) {
                return;
            }
            byte[] record = store.getRecord(1);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            HomePage.ownBlogs = new ListItem[dataInputStream.readInt()];
            for (int i = 0; i < HomePage.ownBlogs.length; ++i) {
                String itemId = dataInputStream.readUTF();
                String personId = dataInputStream.readUTF();
                String subtitle = dataInputStream.readUTF();
                String title = dataInputStream.readUTF();
                String detail = dataInputStream.readUTF();
                String prefix = dataInputStream.readUTF();
                int passwordFlag = dataInputStream.readInt();
                HomePage.ownBlogs[i] = new ListItem();
                HomePage.ownBlogs[i].setBlogEntry(itemId, personId, subtitle, title, detail, prefix, passwordFlag);
            }
            dataInputStream.close();
            byteArrayInputStream.close();
        }
        catch (Exception exception) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                    RecordStoreUtil.deleteStore("rblogs");
                }
                catch (Exception ignored) {}
            }
            exception.printStackTrace();
        }
        finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    public static void saveAlbums() {
        try {
            // HomePage.ownPhotoAlbums is written to store "ralbums", with number and passwordFlag as
            // ints placed between the strings.
            int n = HomePage.ownPhotoAlbums.length;
            // An empty array returns without writing. Null strings below are made empty in the
            // live items because writeUTF cannot write null.
            if (n == 0) {
                return;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(n);
            for (int i = 0; i < n; ++i) {
                if (HomePage.ownPhotoAlbums[i].itemId == null) {
                    HomePage.ownPhotoAlbums[i].itemId = "";
                }
                dataOutputStream.writeUTF(HomePage.ownPhotoAlbums[i].itemId);
                if (HomePage.ownPhotoAlbums[i].personId == null) {
                    HomePage.ownPhotoAlbums[i].personId = "";
                }
                dataOutputStream.writeUTF(HomePage.ownPhotoAlbums[i].personId);
                if (HomePage.ownPhotoAlbums[i].personName == null) {
                    HomePage.ownPhotoAlbums[i].personName = "";
                }
                dataOutputStream.writeUTF(HomePage.ownPhotoAlbums[i].personName);
                if (HomePage.ownPhotoAlbums[i].subtitle == null) {
                    HomePage.ownPhotoAlbums[i].subtitle = "";
                }
                dataOutputStream.writeUTF(HomePage.ownPhotoAlbums[i].subtitle);
                dataOutputStream.writeInt(HomePage.ownPhotoAlbums[i].number);
                if (HomePage.ownPhotoAlbums[i].detail == null) {
                    HomePage.ownPhotoAlbums[i].detail = "";
                }
                dataOutputStream.writeUTF(HomePage.ownPhotoAlbums[i].detail);
                if (HomePage.ownPhotoAlbums[i].imageUrl == null) {
                    HomePage.ownPhotoAlbums[i].imageUrl = "";
                }
                dataOutputStream.writeUTF(HomePage.ownPhotoAlbums[i].imageUrl);
                dataOutputStream.writeInt(HomePage.ownPhotoAlbums[i].passwordFlag);
            }
            dataOutputStream.flush();
            byte[] record = byteArrayOutputStream.toByteArray();
            if (record != null) {
                RecordStoreUtil.writeRecord(record, "ralbums");
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads store ralbums into HomePage.ownPhotoAlbums, with the two ints read at the same places
     * saveAlbums wrote them. A new or empty store leaves the array unchanged; a failed read closes
     * and deletes the store.
     */
    public static void loadAlbums() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("ralbums", true);
            if (store.getNumRecords() == 0) {
                return;
            }
            byte[] record = store.getRecord(1);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            HomePage.ownPhotoAlbums = new ListItem[dataInputStream.readInt()];
            for (int i = 0; i < HomePage.ownPhotoAlbums.length; ++i) {
                String itemId = dataInputStream.readUTF();
                String personId = dataInputStream.readUTF();
                String personName = dataInputStream.readUTF();
                String subtitle = dataInputStream.readUTF();
                int number = dataInputStream.readInt();
                String detail = dataInputStream.readUTF();
                String imageUrl = dataInputStream.readUTF();
                int passwordFlag = dataInputStream.readInt();
                HomePage.ownPhotoAlbums[i] = new ListItem();
                // setPhotoAlbum takes subtitle before personId, which is not the order the stream
                // holds them in. The stream order must keep matching saveAlbums.
                HomePage.ownPhotoAlbums[i].setPhotoAlbum(itemId, subtitle, personId, personName, number, detail, imageUrl, passwordFlag);
            }
            dataInputStream.close();
            byteArrayInputStream.close();
        }
        catch (Exception exception) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                    RecordStoreUtil.deleteStore("ralbums");
                }
                catch (Exception ignored) {}
            }
            exception.printStackTrace();
        }
        finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the contacts backup settings to store rcontacts: contactsBackupTime as a string,
     * contactsEnabled as a single byte, and then the contactsMode int.
     */
    public static void saveContacts() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeUTF(HomePage.contactsBackupTime);
            dataOutputStream.writeBoolean(HomePage.contactsEnabled);
            dataOutputStream.writeInt(HomePage.contactsMode);
            // DataOutputStream passes each write straight to the byte stream, so the array is
            // complete before close even without a flush. A null contactsBackupTime makes writeUTF
            // throw; the catch prints it and nothing is written.
            byte[] record = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            RecordStoreUtil.writeRecord(record, "rcontacts");
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void saveFlowStats() {
        try {
            // The bytes sent and received since the last save are added to currentTraffic before
            // saving, and their counts start again from 0.
            Renren.currentTraffic += RequestManager.bytesReceived + RequestManager.bytesSent;
            // Example: currentTraffic 1000 with 300 bytes received and 200 sent becomes 1500, and
            // both counters return to 0. The counters are cleared before the write, so if writing
            // fails those bytes stay counted only in memory.
            RequestManager.bytesReceived = RequestManager.bytesSent = 0;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // The layout is day, currentTraffic, previousTraffic, then lastLoginTime. loadFlowStats reads it
            // back in this order.
            dataOutputStream.writeInt(Renren.trafficDay);
            dataOutputStream.writeInt(Renren.currentTraffic);
            dataOutputStream.writeInt(Renren.previousTraffic);
            // The fourth field is ListPage.lastUpdateCheck, written as an eight-byte long.
            // loadFlowStats puts it back into the same field.
            dataOutputStream.writeLong(ListPage.lastUpdateCheck);
            byte[] record = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            RecordStoreUtil.writeRecord(record, "rflow");
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Restores the traffic counters and lastUpdateCheck from store rflow, then rolls the counters
     * over to today. With no record, only trafficDay is set to today and the counters keep their
     * current values. Any exception also sets trafficDay to today, but fields read before the
     * failure keep their new values.
     */
    public static void loadFlowStats() {
        try {
            byte[] record = RecordStoreUtil.readRecord("rflow");
            if (record != null) {
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
                Renren.trafficDay = dataInputStream.readInt();
                Renren.currentTraffic = dataInputStream.readInt();
                Renren.previousTraffic = dataInputStream.readInt();
                ListPage.lastUpdateCheck = dataInputStream.readLong();
                dataInputStream.close();
                // A negative stored day returns at once, keeping the loaded values without any
                // rollover.
                if (Renren.trafficDay < 0) {
                    return;
                }
                // trafficDay holds a day number. If it is yesterday, yesterday's count moves to
                // previousTraffic and today's starts at 0. Example: stored day 100, today 101,
                // currentTraffic 5000 gives day 101, previousTraffic 5000, currentTraffic 0.
                if (Renren.trafficDay == DateUtil.currentDay() - 1) {
                    Renren.trafficDay = DateUtil.currentDay();
                    Renren.previousTraffic = Renren.currentTraffic;
                    Renren.currentTraffic = 0;
                } else if (Renren.trafficDay != DateUtil.currentDay()) {
                    Renren.trafficDay = DateUtil.currentDay();
                    Renren.previousTraffic = 0;
                    Renren.currentTraffic = 0;
                }
            } else {
                Renren.trafficDay = DateUtil.currentDay();
            }
        }
        catch (Exception exception) {
            Renren.trafficDay = DateUtil.currentDay();
        }
    }
}
