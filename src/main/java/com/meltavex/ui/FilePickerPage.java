/*
 * Lets the user browse the device's file system for a JPEG, then preview it, queue it for upload,
 * or upload it as an avatar. Directory listing runs on a worker thread started by reloadDirectory,
 * which fills menuItems and itemCount while the page paints; moving between directories rebuilds
 * currentDir and reloads. Choosing a JPEG opens a submenu whose actions read the file into
 * imageData through loadImageFile. The preview decodes and scales it into previewImage, which
 * paintList draws as a panel over the list until a select or back press clears it.
 */
package com.meltavex.ui;

import com.meltavex.api.RequestManager;
import com.meltavex.base.GameCanvas;
import com.meltavex.base.HomePage;
import com.meltavex.base.ListPage;
import com.meltavex.util.FileSystemUtil;
import com.meltavex.core.util.ImageScaler;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FilePickerPage
        extends ListPage
        implements Runnable {
    /**
     * The preview panel sits at the right, 10 px from the edge, is half a screen wide plus 2 px,
     * and is tall enough for the square image and two text lines: on a 240 px screen with
     * lineHeight 16, previewX is 110, the width 122 and the height 122 + 36 = 158.
     */
    private final int halfWidth =
            screenWidth >> 1;
    private final int previewX =
            screenWidth - this.halfWidth
                    - 10;
    private final int previewWidth =
            this.halfWidth + 2;
    private final int previewHeight =
            this.halfWidth
                    + 2
                    + (lineHeight + 2 << 1);
    /**
     * Paths are built as currentDir plus the entry name, and the navigation steps in onSelect keep
     * currentDir ending in a slash.
     */
    private String currentDir = "/";
    private Image previewImage = null;
    private String previewSize = "";
    private String previewSizeText = "";
    private byte[] imageData;
    private Thread worker;
    /**
     * Static, so it is shared by every picker page; it counts paintList calls and is reset by a
     * back press.
     */
    private static long frameCount = 0L;

    public static boolean
            checkFileAccess() {
        // Returns true when FileSystemUtil reports support; otherwise it shows an error dialog and
        // returns false.
        if (FileSystemUtil.isSupported()) {
            return true;
        }
        GameCanvas.dialog
                .show(
                        DialogConstants.TYPE_ERROR,
                        "该设备不支持Java程序访问本地目录。");
        return false;
    }

    private static boolean isJpeg(
            String filename) {
        // Lower-casing first makes the suffix check case-insensitive: "IMG.JPEG" and "a.jpg" both
        // match.
        String name =
                filename.toLowerCase();
        if (name.endsWith("jpg")
                || name.endsWith("jpeg")) {
            return true;
        }
        return false;
    }

    /**
     * imageData is cleared, then assigned only when readFile returns. Running out of memory or a
     * permission refusal shows an error dialog instead.
     */
    private void loadImageFile(
            String filename) {
        // Callers test imageData for null after the call to tell whether the read worked, and the
        // reset keeps a failed read from leaving an earlier file's bytes behind.
        imageData = null;
        try {
            GameCanvas
                    .log("img preview name: "
                            + filename);
            imageData =
                    FileSystemUtil
                            .readFile(filename);
        } catch (OutOfMemoryError e) {
            // System.gc asks the VM to reclaim memory before the error dialog is built.
            System.gc();
            GameCanvas.dialog
                    .show(
                            DialogConstants.TYPE_ERROR,
                            "手机当前内存不足，无法载入图片，可能是图片太大。");
            return;
        } catch (SecurityException e) {
            GameCanvas.dialog
                    .show(
                            DialogConstants.TYPE_ERROR,
                            "目前的安全设置不允许客户端访问文件系统，您可以更改权限允许应用访问本地目录。");
        }
    }

    /**
     * Runs on the thread started by reloadDirectory and adds one ListItem for each name returned
     * for currentDir, in the order given, raising itemCount after each so the list grows while it
     * loads. A memory or permission failure shows a dialog and keeps the items added before it.
     */
    public final void run() {
        try {
            String[] files;
            int count =
                    (files =
                            FileSystemUtil
                                    .listDirectory(this.currentDir)).length;
            for (int i = 0; i < count; i++) {
                // A worker replaced by a newer reload stops adding to the list.
                if (this.worker != Thread.currentThread()) {
                    return;
                }
                ListItem item =
                        new ListItem();
                item
                        .setPanelText(files[i]);
                this.menuItems
                        .addElement(item);
                this.itemCount++;
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            GameCanvas.dialog
                    .show(
                            DialogConstants.TYPE_ERROR,
                            "手机当前内存不足，无法载入图片，可能是图片太大。");
            return;
        } catch (SecurityException e) {
            GameCanvas.dialog
                    .show(
                            DialogConstants.TYPE_ERROR,
                            "目前的安全设置不允许客户端访问文件系统，您可以更改权限允许应用访问本地目录。");
        }
    }

    public FilePickerPage() {
        setTextStrip("选择图片");
        // The format and size limits are shown in a dialog every time the page opens.
        GameCanvas.dialog
                .show(
                        DialogConstants.TYPE_ERROR,
                        "本地上传目前仅支持jpg、jpeg格式，大小500K以内；图片大小超过300K可能会无法预览。");
        currentDir =
                System
                        .getProperty("fileconn.dir");
        if (this.currentDir == null
                || this.currentDir
                        .equals("")) {
            this.currentDir = "/";
        } else {
            if (this.currentDir
                    .startsWith("file:///")) {
                this.currentDir =
                        this.currentDir
                                .substring(7);
            }
        }
        reloadDirectory();
    }

    public final void onSelect() {
        ListItem selectedItem =
                (ListItem) this.menuItems
                        .elementAt(this.selectedIndex);
        // Only type 24 items respond to select.
        if (selectedItem.type != 24) {
            return;
        }
        // On a JPEG, select opens the action submenu, or closes the preview if one is showing; on
        // anything else an open preview is closed before any navigation can happen.
        if (isJpeg(selectedItem.title)) {
            if (this.previewImage == null) {
                setSubMenu(
                        this,
                        new String[] {
                                "预览图片",
                                "本地上传",
                                "设置为头像" },
                        scrollPosition()
                                + this.scrollOffset
                                + this.contentBeginY
                                + (ListPage
                                        .itemHeight(this.menuItems
                                                .elementAt(this.selectedIndex)) >> 1));
                openSubMenu();
                return;
            }
            this.previewImage = null;
            return;
        }
        if (this.previewImage != null) {
            this.previewImage = null;
            return;
        }
        if (selectedItem.title
                .startsWith("上一级..")) {
            // Going up cuts currentDir just after the slash before the trailing one:
            // lastIndexOf(47, length - 2) looks for the '/' character, so "/a/b/" (length 5)
            // searches from index 3, finds index 2 and becomes "/a/".
            this.currentDir =
                    this.currentDir
                            .substring(
                                    0,
                                    this.currentDir
                                            .lastIndexOf(
                                                    47,
                                                    this.currentDir
                                                            .length() - 2) + 1);
            reloadDirectory();
            return;
        }
        // Names ending in "/" are directories and are appended to descend.
        if (selectedItem.title
                .endsWith("/")) {
            this.currentDir =
                    new StringBuffer()
                            .append(
                                    this.currentDir)
                            .append(
                                    selectedItem.title)
                            .toString();
            reloadDirectory();
        }
    }

    public final void onSubMenuConfirm() {
        // item is the row highlighted when the submenu opened; cases 1 and 2 read the file it
        // names.
        ListItem item =
                (ListItem) this.menuItems
                        .elementAt(this.selectedIndex);
        switch (this.subMenu.selectedIndex) {
            case 0:
                ListItem
                        selectedFile =
                                (ListItem) this.menuItems
                                        .elementAt(this.selectedIndex);
                // The preview toggles: when one is already showing, this choice only clears it.
                if (this.previewImage == null) {
                    String fileName;
                    if (!isJpeg(
                            fileName =
                                    selectedFile.title)) {
                        this.previewImage =
                                null;
                        break;
                    }
                    loadImageFile(new StringBuffer()
                            .append(
                                    this.currentDir)
                            .append(fileName)
                            .toString());
                    try {
                        if (this.imageData != null) {
                            Image selectedImage =
                                    Image
                                            .createImage(
                                                    this.imageData,
                                                    0,
                                                    this.imageData.length);
                            // previewSize holds the decoded pixel size as width x height, for
                            // example "640x480".
                            this.previewSize =
                                    new StringBuffer()
                                            .append(
                                                    selectedImage
                                                            .getWidth())
                                            .append(
                                                    "x")
                                            .append(
                                                    selectedImage
                                                            .getHeight())
                                            .toString();
                            // Sizes over 1024 bytes show whole kilobytes rounded down, so 307,199
                            // bytes gives "299KB"; 1024 bytes or fewer show bytes, for example
                            // "1024B".
                            if ((this.imageData.length) > 1024) {
                                this.previewSizeText =
                                        new StringBuffer()
                                                .append(
                                                        (this.imageData.length) / 1024)
                                                .append(
                                                        "KB")
                                                .toString();
                            } else {
                                this.previewSizeText =
                                        new StringBuffer()
                                                .append(
                                                        this.imageData.length)
                                                .append(
                                                        "B")
                                                .toString();
                            }
                            // Both target sizes are halfWidth, matching the square image area
                            // drawn in paintList.
                            this.previewImage =
                                    ImageScaler
                                            .scale(
                                                    selectedImage,
                                                    this.halfWidth,
                                                    this.halfWidth,
                                                    true);
                        }
                    } catch (OutOfMemoryError e) {
                        // A memory failure while decoding or scaling leaves no preview and only
                        // shows a dialog.
                        System.gc();
                        GameCanvas.dialog
                                .show(
                                        DialogConstants.TYPE_ERROR,
                                        "手机当前内存不足，无法预览图片，可能是图片太大，上传操作可以继续进行。");
                    }
                } else {
                    this.previewImage =
                            null;
                }
                break;
            case 1:
                loadImageFile(new StringBuffer()
                        .append(
                                this.currentDir)
                        .append(
                                item.title)
                        .toString());
                // A failed read skips the upload.
                if (this.imageData != null) {
                    GameCanvas
                            .log(new StringBuffer()
                                    .append(
                                            "-------------------------length: ")
                                    .append(
                                            RequestManager.priorityQueue
                                                    .size())
                                    .toString());
                    // The upload is accepted only while priorityQueue holds fewer than 2 requests;
                    // with 2 already queued, the full-queue message is shown instead.
                    if (RequestManager.priorityQueue
                            .size() < 2) {
                        GameCanvas.dialog
                                .show(
                                        DialogConstants.TYPE_INFO,
                                        "照片已加入上传队列，可以继续上传其它图片。");
                        this.uploadAsHeadPhoto = false;
                        this.apiClient
                                .uploadPhoto(
                                        this.imageData,
                                        "");
                    } else {
                        GameCanvas.dialog
                                .show(
                                        DialogConstants.TYPE_INFO,
                                        "上传图片队列已达最大值，右上角动画可以查看上传情况。");
                    }
                    break;
                }
                break;
            case 2:
                // uploadAsHeadPhoto is set before the album check; a plain upload clears it.
                this.uploadAsHeadPhoto = true;
                // The avatar upload needs the user's album list; without it the flag is cleared
                // and an error dialog points to the home page tab.
                if (HomePage.ownPhotoAlbums != null) {
                    loadImageFile(new StringBuffer()
                            .append(
                                    this.currentDir)
                            .append(
                                    item.title)
                            .toString());
                    if (this.imageData != null) {
                        if (RequestManager.priorityQueue
                                .size() < 2) {
                            GameCanvas.dialog
                                    .show(
                                            DialogConstants.TYPE_INFO,
                                            "照片已加入上传队列，可以继续上传其它图片。");
                            // The avatar upload goes to the last album in ownPhotoAlbums.
                            this.apiClient
                                    .uploadPhoto(
                                            this.imageData,
                                            HomePage.ownPhotoAlbums[HomePage.ownPhotoAlbums.length - 1].itemId);
                        } else {
                            GameCanvas.dialog
                                    .show(
                                            DialogConstants.TYPE_INFO,
                                            "上传图片队列已达最大值，右上角动画可以查看上传情况。");
                        }
                    }
                } else {
                    this.uploadAsHeadPhoto = false;
                    GameCanvas.dialog
                            .show(
                                    DialogConstants.TYPE_ERROR,
                                    "没有发现头像相册，请转到个人主页标签获得您的相册信息。");
                }
                break;
            default:
        }
    }

    private void reloadDirectory() {
        // Replacing worker retires any listing still running. The list, count, row height and
        // selection are reset first, so the new thread fills an empty list from row 0.
        this.menuItems.removeAllElements();
        this.itemCount = 0;
        this.rowHeight = 0;
        this.selectedIndex = 0;
        this.worker = null;
        this.worker =
                new Thread(this);
        this.worker.start();
    }

    protected final void onBackPressed() {
        // The first back press only closes an open preview; the next resets frameCount, sets the
        // loading text and leaves through the parent's back handling.
        if (this.previewImage != null) {
            this.previewImage = null;
            return;
        }
        frameCount = 0L;
        ListPage
                .setLoadingText("更新...");
        super.onBackPressed();
    }

    protected final void paintList(
            Graphics g, int xOffset) {
        super.paintList(g, xOffset);
        // The panel is drawn after the list so it covers it, at a fixed top of 31 px, shifted by
        // xOffset along with the list.
        if (this.previewImage != null) {
            g.setFont(listFont);
            g.setColor(8947848);
            g.fillRect(this.previewX
                    + xOffset, 31,
                    this.previewWidth,
                    this.previewHeight);
            // Darker lines along the bottom and right edges give the panel a shadow.
            g.setColor(4473924);
            g.drawLine(this.previewX
                    + 1 + xOffset,
                    31 + this.previewHeight,
                    this.previewX
                            + this.previewWidth + xOffset,
                    31 + this.previewHeight);
            g.drawLine(this.previewX
                    + this.previewWidth
                    + xOffset, 31 + 1,
                    this.previewX
                            + this.previewWidth + xOffset,
                    31 + this.previewHeight);
            // The image is centred in the square top part of the panel.
            g.drawImage(
                    this.previewImage,
                    this.previewX
                            + (this.previewWidth >> 1)
                            + xOffset,
                    31
                            + (this.previewWidth >> 1),
                    Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(16777215);
            // Both size lines are right-aligned 5 px inside the panel, below the image square.
            g.drawString(
                    this.previewSize,
                    this.previewX
                            + this.previewWidth
                            - 5 + xOffset,
                    31 + this.previewWidth,
                    Graphics.TOP | Graphics.RIGHT);
            g.drawString(
                    this.previewSizeText,
                    this.previewX
                            + this.previewWidth
                            - 5 + xOffset,
                    31
                            + this.previewWidth
                            + lineHeight,
                    Graphics.TOP | Graphics.RIGHT);
        }
        // Counted on every paint, with or without a preview.
        frameCount += 1L;
    }
}
