/*
 * A camera page. About half a second after the page appears, updateTimers opens a capture player
 * and shows live video at the top of the content area. The confirm key or the end of a drag then
 * starts a background thread that grabs one snapshot, closes the camera and fills the list with a
 * preview, a size line and two actions. Choosing an action uploads the snapshot either with no
 * album id or into the last of the user's own albums. The flags started and capturing decide when
 * a capture or the back key may proceed. buildUploadBody separately builds a signed
 * multipart/form-data body around image bytes.
 */
package com.meltavex.ui;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import com.meltavex.base.GameCanvas;
import com.meltavex.base.GameLoop;
import com.meltavex.base.HomePage;
import com.meltavex.base.ListPage;
import com.meltavex.base.LoginScreen;
import com.meltavex.api.ApiClient;
import com.meltavex.api.Request;
import com.meltavex.api.RequestManager;
import com.meltavex.core.util.DateUtil;
import com.meltavex.core.util.ImageScaler;

public final class CameraCapture extends ListPage implements Runnable {
	/**
	 * Encoded bytes of the last snapshot. They stay null until run succeeds, and while they are
	 * null the action items in onSelect do nothing.
	 */
	private byte[] snapshotBytes = null;
	private Player player = null;
	private VideoControl videoControl = null;
	/**
	 * videoLocator is static, so once run switches it to imageLocator, every later camera page
	 * opens that locator.
	 */
	private static String videoLocator = "capture://video", imageLocator = "capture://image";
	/**
	 * A null value makes getSnapshot use the device's default encoding.
	 */
	private String encodingOption = null;
	/**
	 * started is true only between a successful player.start and releaseCamera. capturing is true
	 * while the snapshot thread runs, which blocks both a second capture and the back key.
	 */
	private boolean started = false, capturing = false;
	private Thread worker;

	private long startTime;
	private boolean initialized;

	private ListPage previousScreen;

	public CameraCapture(ListPage prevPage) {
		previousScreen = prevPage;

		this.setTextStrip("按确认键拍照");

		// For example, "jpeg png" contains "jpeg" with no "&" after it, so the option becomes
		// "encoding=jpeg". "encoding=jpeg&quality=80" has an "&" after "jpeg", so the option falls
		// back to null.
		if ((encodingOption = System.getProperty("video.snapshot.encodings")) != null) {
			encodingOption = encodingOption.toLowerCase();
			GameCanvas.log("video.snapshot.encodings: " + encodingOption);
			int encodingPos;
			if ((encodingPos = encodingOption.indexOf("jpeg")) >= 0 && encodingOption.indexOf("&", encodingPos) < 0)
				encodingOption = "encoding=jpeg";
			else
				encodingOption = null;
		}

		startTime = System.currentTimeMillis();
		GameCanvas.currentScreen = this;
	}

	/**
	 * Returns the page to its state before capture. Emptying the list makes onSelect take a photo
	 * again, and clearing initialized and restarting startTime makes updateTimers reopen the
	 * camera after another 500 ms.
	 */
	public final void reset() {
		setTextStrip("按确认键拍照");
		menuItems.removeAllElements();
		itemCount = 0;
		selectedIndex = 0;
		snapshotBytes = null;
		player = null;
		videoControl = null;

		initialized = false;
		startTime = System.currentTimeMillis();
	}

	public final void updateTimers() {
		// open the camera once the page has been shown for half a second
		if (!initialized && System.currentTimeMillis() - startTime > 500) {
			initialized = true;
			GameCanvas.needsRepaint = false;

			try {
				player = Manager.createPlayer(videoLocator);
				player.realize();
				player.prefetch();
				videoControl = (VideoControl) player.getControl("VideoControl");
				if (videoControl != null) {
					videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, GameLoop.canvas);

					int screenWidth = videoControl.getDisplayWidth();
					int screenHeight = videoControl.getDisplayHeight();
					int cameraWidth = videoControl.getSourceWidth();
					int cameraHeight = videoControl.getSourceHeight();

					// Each dimension is clamped to the smaller of the screen and the camera
					// source. For example, a 240x320 screen and a 176x144 source give 176x144, and
					// with a list width of 240 the video is centred at startX = 32.
					int displayWidth = (screenWidth > cameraWidth) ? cameraWidth : screenWidth;
					int displayHeight = (screenHeight > cameraHeight) ? cameraHeight : screenHeight;
					int startX, startY;
					startX = 0;
					startY = contentBeginY + 2;
					if (displayWidth < ListPage.screenWidth)
						startX = (ListPage.screenWidth - displayWidth) >> 1;

					videoControl.setDisplayLocation(startX, startY);
					videoControl.setDisplaySize(displayWidth, displayHeight);
				}
				videoControl.setVisible(true);
				player.start();
			} catch (Exception e) {
				releaseCamera();
				GameCanvas.log(e.toString());
				GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "启动摄像头错误。");
				return;
			}

			started = true;
		}

	}

	/**
	 * While the list is empty this key takes a photo. After run has filled the list, it acts on
	 * the selected item instead.
	 */
	public final void onSelect() {
		if (itemCount == 0) {
			if (capturing)
				return;

			startWorker();
			return;
		}
		if (snapshotBytes == null)
			return;

		ListItem currentItem = (ListItem) menuItems.elementAt(selectedIndex);
		switch (currentItem.type) {
		// Only items of type 5 are handled here, so selecting any other type does nothing.
		case 5:
			// An upload is queued only when fewer than two requests wait in the priority queue.
			if (RequestManager.priorityQueue.size() < 2) {
				if (currentItem.title.equals("上传照片")) {
					uploadAsHeadPhoto = false;
					// A plain upload with an empty album id. The page is then reset so another
					// photo can be taken.
					apiClient.uploadPhoto(snapshotBytes, "");
					reset();
				} else if (currentItem.title.equals("设置为头像")) {
					uploadAsHeadPhoto = true;

					// A head photo goes into the last entry of HomePage.ownPhotoAlbums. If the
					// album list has not been loaded, an error is shown instead. Unlike a plain
					// upload, this path does not reset the page.
					if (HomePage.ownPhotoAlbums != null) {
						ApiClient.errorCode = 911348;
						GameCanvas.dialog
								.show(DialogConstants.TYPE_CONFIRM,
										"头像照片已加入上传队列，按“确认”键可以继续拍照。");
						apiClient
								.uploadPhoto(
										snapshotBytes,
										HomePage.ownPhotoAlbums[HomePage.ownPhotoAlbums.length - 1].itemId);
						System.out
								.println("--------head albums id: "
										+ HomePage.ownPhotoAlbums[HomePage.ownPhotoAlbums.length - 1].itemId);
					} else {
						uploadAsHeadPhoto = false;
						GameCanvas.dialog.show(DialogConstants.TYPE_ERROR,
								"没有发现头像相册，请转到个人主页标签获得您的相册信息。");
					}
				}
			} else
				GameCanvas.dialog.show(DialogConstants.TYPE_INFO, "上传图片队列已达最大值，右上角动画可以查看上传情况。");
			break;
		}
	}

	/**
	 * A drag that ends while the list is empty triggers a capture, the same as the confirm key.
	 */
	protected final void onDragEnd(int x, int y) {
		if (itemCount == 0) {
			if (capturing)
				return;

			startWorker();
			return;
		}

		super.onDragEnd(x, y);
	}

	/**
	 * Returns false, and shows an error, when the property is missing, empty, or equal to "null"
	 * or "false" in any letter case.
	 */
	public static boolean isCameraSupported() {
		String encodings = System.getProperty("video.snapshot.encodings");
		if (encodings != null)
			GameCanvas.log(encodings);
		if (encodings == null || encodings.equals("") || encodings.toLowerCase().equals("null")
				|| encodings.toLowerCase().equals("false")) {
			GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "设备不支持Java程序获取摄像头信息。");
			return false;
		}
		return true;
	}

	private void releaseCamera() {
		// started is cleared first so that startWorker refuses to capture. If hiding or closing
		// the player throws, the fields keep their references and the error is shown.
		started = false;
		GameCanvas.needsRepaint = true;

		try {
			if (videoControl != null)
				videoControl.setVisible(false);
			if (player != null)
				player.close();

			videoControl = null;
			player = null;
		} catch (Exception e) {
			GameCanvas.log(e.toString());
			GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "关闭摄像头发生错误。");
		}
	}

	protected final void onBackPressed() {
		// Ignored while the snapshot thread is running.
		if (capturing)
			return;

		GameCanvas.needsRepaint = true;
		releaseCamera();

		snapshotBytes = null;
		worker = null;

		GameCanvas.currentScreen = previousScreen;
	}

	// start take snapshot
	private void startWorker() {
		if (started) {
			// capturing is set before the thread starts, so a second press in between is ignored.
			capturing = true;
			worker = new Thread(this);
			worker.start();
		}
	}

	// take snapshot
	public final void run() {
		try {
			// The camera is closed straight after the grab, so the preview list is drawn on a
			// screen with no video.
			snapshotBytes = videoControl.getSnapshot(encodingOption);
			releaseCamera();

			if (snapshotBytes != null) {
				byte[] ssBuffer = snapshotBytes;
				GameCanvas.needsRepaint = true;
				imageCarousel.setTitle("拍照完成");

				Image image = Image.createImage(ssBuffer, 0, ssBuffer.length);

				// add the photo preview to the list
				ListItem item = new ListItem();
				item.type = 23;
				// A preview wider than the screen is scaled to a box of screenWidth - 10 on each
				// side. The item height adds 10 pixels of padding.
				if (image.getWidth() > screenWidth)
					item.icon = ImageScaler.scale(image, screenWidth - 10, screenWidth - 10, true);
				else
					item.icon = image;
				item.height = item.icon.getHeight() + 10;
				menuItems.addElement(item);
				itemCount++;

				// The size uses integer division, so 50000 bytes shows as 48KB.
				String s = "照片分辨率：" + image.getWidth() + " x " + image.getHeight() + "，照片大小："
						+ (ssBuffer.length / 1024) + "KB";
				ListItem infoItem = new ListItem();
				infoItem.setTextBlock(s);
				menuItems.addElement(infoItem);
				itemCount++;

				ListItem uploadItem = new ListItem();
				uploadItem.setIconItem("上传照片", null);
				menuItems.addElement(uploadItem);
				itemCount++;

				ListItem avatarItem = new ListItem();
				avatarItem.setIconItem("设置为头像", null);
				menuItems.addElement(avatarItem);
				itemCount++;

				// Index 2 selects the upload item, because the preview and the size line come
				// before it.
				selectedIndex = 2;
			}
		} catch (SecurityException se) {
			releaseCamera();
			capturing = false;
			onBackPressed();
			GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "目前的安全设置不允许客户端访问摄像头，您可以更改权限允许应用启用摄像头。");
		} catch (Exception e) {
			releaseCamera();
			capturing = false;
			onBackPressed();
			GameCanvas.log(e.toString());

			// If the error message names the image locator, later camera pages open that locator
			// instead.
			if (e.getMessage() != null && e.getMessage().indexOf(imageLocator) >= 0) {
				videoLocator = imageLocator;
				GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "拍照进行一次调整，已对设备进行优化，现在可以自由拍照。");
			} else
				GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "拍照出现异常，请重新拍摄。");
		}

		// Reached on every path, so a new capture can be started after success or failure.
		capturing = false;
	}

	/**
	 * Builds a signed form body. Six name=value pairs are signed, and the signature fills the
	 * seventh field, sig. The image part named upload follows, with a filename taken from the
	 * current time, then the raw bytes, then the closing boundary. Returns null if any step
	 * throws.
	 */
	public static byte[] buildUploadBody(String albumId, byte[] data) {
		byte[] result = null;
		try {
			String[] params = { "aid", "api_key", "format", "method", "session_key", "v", "sig" };
			String[] values = { albumId, "YOUR_API_KEY", "json", "photos.upload",
					LoginScreen.sessionKey, "1.0", "" };

			// One slot shorter than params, so the still-empty sig is left out of its own
			// signature.
			String[] paramStrings = new String[params.length - 1];
			for (int i = 0; i < paramStrings.length; i++)
				paramStrings[i] = params[i] + "=" + values[i];
			values[values.length - 1] = Request.sign(paramStrings);

			// 构造请求头
			String boundary = "FlPm4LpSXsE";
			StringBuffer sb = new StringBuffer();
			// 添加参数表
			for (int i = 0; i < params.length; i++) {
				sb.append("--").append(boundary).append("\r\n").append(
						"Content-Disposition: form-data; name=\"").append(params[i]).append("\"\r\n\r\n")
						.append(values[i]).append("\r\n");
			}
			// 添加上传文件表
			sb.append("--").append(boundary).append("\r\n").append(
					"Content-Disposition: form-data;name=\"upload\";filename=\"").append(
					DateUtil.currentTimeString()).append(".jpg\"\r\n").append("Content-Type: image/jpg\r\n\r\n");
			// The text parts are encoded as UTF-8, while the image bytes are written unchanged
			// between head and end.
			byte[] head = sb.toString().getBytes("UTF-8");

			// 文件分隔符
			byte[] end = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write(head);
			bos.write(data);
			bos.write(end);
			result = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	protected final void handleErrorCode() {
		super.handleErrorCode();
	}
}
