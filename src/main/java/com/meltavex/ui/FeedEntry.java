/*
 * Turns one feed or notice record into a wrapped, two-colour text row. Each constructor stores its
 * fields, sets maxLines and calls buildText. buildText chooses a sentence template by type, may
 * pick an icon, then calls layout to measure each character and derive lineCount. paint walks the
 * same text with the stored widths, switching colour at the '#' and '%' markers and wrapping where
 * layout did, then draws message in grey on the last reserved line.
 */
package com.meltavex.ui;

import com.meltavex.base.ListPage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 显示各个新鲜事内容
 */
public final class FeedEntry {
	public StringBuffer text;
	/**
	 * Fields a constructor does not take keep these empty defaults, so a template that reads one
	 * appends nothing.
	 */
	public String feedId = "";
	public int lineCount = 1;
	public String sourceId = "";
	public String message = "";
	public String actorName = "";
	public String ownerId = "";
	public String photoId = "";
	public String fromName = "";
	public String objectId = "";
	public String diaryTitle = "";
	public String targetName = "";
	public int replyCount;
	public int whisperFlag;
	public String photoName = "";
	public int count;
	public boolean selected;
	public int type;
	private int maxLines;
	private Image icon;
	/**
	 * Pixel width of each character of text, 0 for the colour markers; paint reuses it so its
	 * wrapping matches layout.
	 */
	private int[] charWidths;
	private int padding = 6;

	public FeedEntry(int type, String feedId, String sourceId, String actorName, String ownerId,
			String fromName, String objectId, String targetName, String message, boolean selected) {
		this.type = type;
		this.feedId = feedId;
		this.sourceId = sourceId;
		this.actorName = actorName;
		this.ownerId = ownerId;
		this.fromName = fromName;
		this.objectId = objectId;
		this.targetName = targetName;
		this.message = message;
		this.selected = selected;
		text = new StringBuffer();
		// maxLines must be set before buildText, because layout caps lineCount with it; at 0 every
		// lineCount would become 0.
		maxLines = 50;
		buildText();
	}

	public FeedEntry(int type, String feedId, String sourceId, String actorName, String ownerId,
			String fromName, String diaryTitle, String objectId, String targetName,
			String photoName, String photoId, int count, int replyCount, String message,
			boolean selected) {
		this.type = type;
		this.feedId = feedId;
		this.sourceId = sourceId;
		this.actorName = actorName;
		this.ownerId = ownerId;
		this.fromName = fromName;
		this.diaryTitle = diaryTitle;
		this.objectId = objectId;
		this.targetName = targetName;
		this.photoName = photoName;
		this.photoId = photoId;
		this.count = count;
		this.replyCount = replyCount;
		this.message = message;
		this.selected = selected;
		text = new StringBuffer();
		maxLines = 50;
		buildText();
	}

	public FeedEntry(int type, String feedId, String sourceId, String actorName,
			String targetName, String message, int replyCount, int whisperFlag) {
		this.type = type;
		this.feedId = feedId;
		this.sourceId = sourceId;
		this.actorName = actorName;
		this.targetName = targetName;
		this.message = message;
		this.replyCount = replyCount;
		this.whisperFlag = whisperFlag;
		text = new StringBuffer();
		maxLines = 50;
		buildText();
	}

	/**
	 * Any '#' or '%' inside a name or title is also read as a colour switch and is neither drawn
	 * nor measured.
	 */
	private void buildText() {
		switch (type) {
		case 1:
		case 32:// 日志回复
			text.append('#').append(actorName)
					.append('%').append(" 在日志 ")
					.append('#').append(targetName)
					.append('%').append(" 中回复了你");
			break;

		case 4:
		case 128:// 照片回复
			text.append('#').append(actorName)
			.append('%').append(" 在照片 ")
			.append('#').append(targetName)
			.append('%').append(" 中回复了你");
			break;

		case 16:// 给我留言了
			text.append('#').append(actorName)
					.append('%').append(" 给你 ")
					.append('#').append("留言了");
			break;

		case 102:// 分享日志
			// The icon is assigned before layout runs, since layout counts 20 pixels on the first
			// line for it.
			icon = ListPage.shareIcon;
			text.append('#').append(actorName)
					.append('%').append(" 分享日志 ")
					.append('#').append(diaryTitle)
					.append('%').append(" 来自：")
					.append('#').append(fromName);
			break;

		case 103:// 分享照片
			icon = ListPage.shareIcon;
			text.append('#').append(actorName)
			.append('%').append(" 分享照片 ")
			.append('#').append(photoName)
			.append('%').append(" 来自：")
			.append('#').append(fromName);
			break;

		case 104:// 分享相册
			icon = ListPage.shareIcon;
			text.append('#').append(actorName)
			.append('%').append(" 分享相册 ")
			.append('#').append(photoName)
			.append('%').append(" 来自：")
			.append('#').append(fromName);
			break;

		case 502:// 状态更新
		case 506: {
			// targetName carries the status text here and is appended without a marker, so it
			// stays black; only the reply count is highlighted.
			icon = ListPage.statusIcon;
			text.append('#').append(actorName)
			.append('%').append(" 更新状态：")
			.append(this.targetName)
			.append(" 回复(")
			.append('#') // 回复数用高亮颜色
			.append(this.replyCount)
			.append('%')
			.append(")");
			break;
		}
		case 512:// 给你的留言回复
			text.append('#').append(actorName)
					.append('%').append(" 回复了你的留言 ");
			break;

		case 601: // 发表日志
			icon = ListPage.blogIcon;
			text.append('#').append(actorName)
			.append('%').append(" 发表日志：")
			.append('#').append(diaryTitle);
			break;

		case 701: // 上传照片
			icon = ListPage.albumIcon;
			text.append('#').append(actorName)
			.append('%').append(" 上传了 ")
			.append('#').append(count)
			.append('%').append(" 张照片到 ")
			.append('#').append(photoName);
			break;
		case 65549:
		case 65552:// 状态回复
			text.append('#').append(actorName)
			.append('%').append(" 在状态 ")
			.append('#').append(targetName)
			.append('%').append(" 中回复了你");
			break;
		case 91101: {// 状态及回复数
			text.append('#').append(targetName)
			.append('%').append(" ").append(message)
			.append(" 回复 (").append(replyCount).append(")");
			break;
		}
		case 91102:{// 消息，可能为悄悄话
			if (whisperFlag == 1) {
				// Starts with '%', so the whisper prefix is drawn black ahead of the highlighted
				// name.
				text.append('%').append("(悄悄话) ");
			}
			text.append('#').append(actorName).append(" ")
			.append('%').append(targetName);
			break;
		}
			// Unknown types leave text empty; layout still gives lineCount 2, so only message is
			// drawn, on the second line.
			default:
				break;
		}
		layout();
	}

	public final void layout() {
		int len = text.length();
		char c;
		// With an icon the first line is measured as if 20 pixels were already used, the width paint
		// skips for it.
		int lineWidth = icon != null ? 20 : 0;
		charWidths = new int[len];
		int lines = 1;
		// '#' 和 '%' 是颜色标志，不占宽度
		for (int i = 0; i < len; i++) {
			c = text.charAt(i);
			if (c == 35 || c == 37) {
				continue;
			}

			charWidths[i] = ListPage.listFont.charWidth(c);
			lineWidth += charWidths[i];
			// The limit is screenWidth minus 18. With screenWidth 176 and an icon, the first line
			// starts at 20; a character that takes the width past 158 opens a new line whose width
			// restarts at that character's own width.
			if (lineWidth > ListPage.screenWidth - 3 * padding) {
				lines++;
				lineWidth = charWidths[i];
			}
		}

		// One line more than the text needs, reserved for message below it.
		lineCount = lines + 1;
		if (lineCount >= maxLines) {
			lineCount = maxLines;
		}
	}

	public final void paint(Graphics g, int tx, int ty, int fontHeight) {
		// 背景
		if (selected == false) {
			g.setColor(0xffffff);
			g.fillRect(tx, ty, ListPage.screenWidth, fontHeight);
			// 设置区域
			g.setClip(tx, 0, ListPage.screenWidth, ListPage.screenHeight);
			// 底部分隔条
			for (int i = 0; i < ListPage.tileCount; i++) {
				g.drawImage(ListPage.itemBg, tx + (i << 4) , ty + fontHeight,Graphics.BOTTOM | Graphics.LEFT);
			}
			// 还原裁剪
			g.setClip(0, 0, ListPage.screenWidth, ListPage.screenHeight);
		}

		g.setFont(ListPage.listFont);
		int xOffset, line;
		xOffset = 0;  // 行内偏移距离
		line = 0;  // 当前所在行，0表示第一行
		g.setColor(0);

		// 如果icon不为空， 那么我们只需要绘制在第一行
		if (icon != null) {
			g.drawImage(icon, tx + padding, ty + 8,Graphics.LEFT|Graphics.TOP);
			xOffset += 20;  // skip the icon
		}
		int len = text.length();
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			int cx = padding + xOffset;
			// 颜色标志只切换颜色，不绘制
			if (c == 35 || c == 37) {
				switch (c) {
				case 35:// #
					g.setColor(0x5eab);
					break;
				case 37:// %
					g.setColor(0);
					break;
				}
			} else {
				g.drawChar(c, cx + tx, ty + line * ListPage.lineHeight + 8,Graphics.LEFT|Graphics.TOP);
				xOffset += charWidths[i];
			}

			// The wrap is decided before the next character is drawn, using its stored width,
			// which gives the same breaks as layout. Markers have width 0 and never cause a wrap.
			if (i + 1 < len) {
				if (xOffset + charWidths[i + 1] > ListPage.screenWidth - 3 * padding) {
					xOffset = 0;
					line++;
				}
			}
			if (line >= maxLines) {
				break;
			}
		}

		g.setColor(0x585a5d);
		// message goes on the last of the lineCount lines, with the same 8-pixel top offset as the
		// text.
		g.drawString(message, tx + 6, ty + (lineCount - 1) * ListPage.lineHeight + 8,Graphics.LEFT|Graphics.TOP);
	}
}
