package com.meltavex.ui;

import javax.microedition.lcdui.Graphics;

import com.meltavex.api.ApiClient;
import com.meltavex.core.util.Digest;
import com.meltavex.base.GameCanvas;
import com.meltavex.base.ListPage;
import com.meltavex.base.LoginScreen;

/**
 * 显示相册界面
 *
 * 
 * 如果该相册为加密相册，需要密码访问，则需要先输入密码，该密码经过处理后
 * 作为以后访问该相册的密钥
 * 
 */
public final class AlbumScreen extends ListPage {
	private String ownerId;
		private String albumId;
	private String passwordHash = "";
	private int privacyLevel;

		/**
	 * 构造方法
         * @param ownerId 相册所属用户
	 * @param albumTitle 相册名称
	 * @param albumId 相册ID
         * @param privacyLevel 隐私级别，1 表示需要密码访问
	 */
	public AlbumScreen(String ownerId, String albumTitle, String albumId, int privacyLevel) {
		this.ownerId = ownerId;
		this.albumId = albumId;
		this.privacyLevel = privacyLevel;
		// pageSize is passed with every photo request.
		this.pageSize = 200;

		if (albumTitle == null || albumTitle.length() == 0) {
			this.setTextStrip("照片列表");
                } else {
			this.setTextStrip(albumTitle);
                }

                // Only a non-owner of a level-1 album is asked for a password. Photos are then
                // requested from onFormConfirm with the hash.
                if (privacyLevel == 1 && !ownerId.equals(LoginScreen.userId) && !ownerId.equals("")) {
			this.inputForm = new InputForm("输入密码", this);
			this.inputForm.setupText("该相册设有密码保护，请输入访问密码：", null, 500, 0);
			ListPage.openPage(this.inputForm);
		} else {
                        this.apiClient.loadPhotos(albumId, ownerId, this.pageNumber, this.pageSize, "");
		}
	}

		/**
	 * 用户只能删除自已的相册，所以如果所有者是此用户的话则添加
	 * 删除相册操作项到列表
	 */
	public final void addDeleteItem() {
		if (this.ownerId.equals(LoginScreen.userId) || this.ownerId.equals("")) {
			ListItem item = new ListItem();
			item.setSeparator("删除该相册");
			this.menuItems.addElement(item);
			this.itemCount++;
		}
	}

		/**
	 * 如果所有者不是此用户的话则添加
	 * 分享相册操作项到列表
	 */
	public final void addShareItem() {
		if (!this.ownerId.equals(LoginScreen.userId) && !this.ownerId.equals("")) {
			ListItem item = new ListItem();
			item.setSeparator("分享该相册");
			this.menuItems.addElement(item);
			this.itemCount++;
		}
	}

		/**
	 * 相册列表中添加照片操作项到列表
	 * 照片操作项记录了照片ID、照片名称、照片的所有者及评论数
	 * @param photoId 照片ID
	 * @param photoName 照片名称
	 * @param comments 评论数
		 */
        public final void addPhotoItem(String photoId, String photoName, int comments) {
		ListItem item = new ListItem();
			item.setPhotoEntry(photoId, photoName, this.ownerId, comments);
		this.menuItems.addElement(item);
		this.itemCount++;
	}

		/**
	 * 根据选中的列表项执行删除相册、分享相册、显示更多照片或查看照片的操作
	 */
	public final void onSelect() {
		ListItem item = (ListItem) this.menuItems.elementAt(this.selectedIndex);

		if (item.title.startsWith("删除该相册")) {
                        // This code marks the pending confirm. handleErrorCode must match the same
                        // value to delete the album.
                        ApiClient.errorCode = 911343;
			GameCanvas.dialog.show(DialogConstants.TYPE_CONFIRM, "确定要删除该相册吗 ？");
			return;
                }

                if (item.title.startsWith("分享该相册")) {
			this.inputForm = new InputForm("添加到我的分享", this);
                        this.inputForm.setupComment();
			ListPage.openPage(this.inputForm);
			return;
		}

		if (item.title.startsWith("显示更多照片...")) {
			// After the decrement, itemCount indexes the last element, the more-photos row, which
			// must therefore be last.
			this.itemCount--;
			this.menuItems.removeElementAt(this.itemCount);
			this.pageNumber++;
                        this.apiClient.loadPhotos(this.albumId, this.ownerId, this.pageNumber, this.pageSize, this.passwordHash);
			return;
                }

		if (item.type == 18)  {
                        // passwordHash stays "" unless a password was entered.
                        ListPage.openPage(new PhotoCommentPage(this.ownerId, item.itemId, item.subtitle, this.passwordHash));
		}
	}

		/**
	 * 删除当前选中的列表项
	 */
	public final void removeSelectedItem() {
		if (this.itemCount > 0) {
			ListItem item = (ListItem) this.menuItems.elementAt(this.selectedIndex);

			this.menuItems.removeElement(item);
			this.itemCount--;
			if (this.selectedIndex > 0) {
				this.selectedIndex--;
                        }
		}
	}

		/**
	 * 加密相册时用输入的密码请求照片列表，否则执行分享相册的操作
	 */
        public final void onFormConfirm() {
		if (this.privacyLevel == 1) {
			// Cleared first so the next dialog result is treated as a share and onFormCancel stops going
			// back.
			this.privacyLevel = 0;
			String password = this.inputForm.inputField.getString();
			// The hash covers the password followed by the user id, e.g. "abc" and "u1" hash
			// "abcu1".
			this.passwordHash = Digest.hash(password + LoginScreen.userId);
            this.apiClient.loadPhotos(this.albumId, this.ownerId, this.pageNumber, this.pageSize, this.passwordHash);
		} else {
			String message = this.inputForm.inputField.getString();
			boolean[] flags = new boolean[1];
			this.inputForm.optionGroup.getSelectedFlags(flags);

			if (flags[0]) {
                                // Sharing happens only when the first option is checked.
                                this.apiClient.shareItem(8, this.albumId, this.ownerId, message, 99);
			}
		}
	}

		/**
		 * 对于加密相册，返回到上级页面
		 */
        public final void onFormCancel() {
		// While level 1 is still set, no password was taken through onFormConfirm, so leaving the dialog
		// returns to the previous page.
		if (this.privacyLevel == 1) {
			this.goBack();
		}
	}

	public final void onBack() {
		this.goBack();
	}

	/**
	 * Empty on purpose: no scrollbar is drawn.
	 */
	protected final void paintScrollbar(Graphics graphics, int y) {
	}

	protected final void handleErrorCode() {
		switch (ApiClient.errorCode) {
                case 911343:
			// 删除该相册
			this.apiClient.deleteAlbum(this.albumId);
			break;
		}

		// The parent handling runs for every code, including after a delete.
		super.handleErrorCode();
	}
}
