/*
 * Draws the soft-key bar along the bottom 27 pixels of the screen: a white strip, tiled border
 * images from ListPage.downIcons, the two soft-key labels and the current page title. Pages set
 * the labels through setLabels, and paint reads them together with screen metrics and dialog and
 * page state from ListPage and GameCanvas.
 */
package com.meltavex.ui;

import javax.microedition.lcdui.Graphics;

import com.meltavex.base.GameCanvas;
import com.meltavex.base.ListPage;

/**
 *  底部软键功能栏
 * 
 */
public final class BottomBar {
    public String leftLabel;    	//底部软键功能
    public String rightLabel;
    public String savedLeftLabel;

    private int stripeTileCount;    	//底部边框元素
    private int cornerTileCount;
    public String savedRightLabel;
    private int quarterWidth;

    public BottomBar() {
        // The tile counts assume 16-pixel images; a 240-pixel screen gives 13 stripe tiles, a
        // quarter width of 60 and 3 corner tiles.
        this.stripeTileCount = (ListPage.screenWidth / 16 - 2);	//底部边框元素
        this.quarterWidth = ListPage.screenWidth >> 2;
        this.cornerTileCount = (this.quarterWidth / 16);
    }
    
    public final void setLabels(String leftTxt, String rightTxt) {
        this.leftLabel = leftTxt;
	this.rightLabel = rightTxt;
    }

    public final void paint(Graphics g) {
        int i;
	g.setFont(ListPage.listFont);    //setFont 小
        g.setColor(16777215);
	g.fillRect(0, ListPage.screenHeight - 27, ListPage.screenWidth, 27);  //底部矩形
        // Stripe tiles start at x 16 and step by 16, so the corner and end images drawn afterwards
        // paint over them.
        for (i = 0; i < this.stripeTileCount; i++) {   //底部软键功能栏条纹
    	    g.drawImage(ListPage.downIcons[3], 16 + (i << 4), ListPage.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
	for (i = 0; i < this.cornerTileCount; i++) {  //底部边框图标
    	    g.drawImage(ListPage.downIcons[2], i << 4, ListPage.screenHeight, Graphics.BOTTOM | Graphics.LEFT); 
            g.drawImage(ListPage.downIcons[2], ListPage.screenWidth - (i << 4), ListPage.screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
        }
        // The two end images sit just past the corner tiles, for example at x 48 and at
        // screenWidth - 48 when there are 3 corner tiles.
        g.drawImage(ListPage.downIcons[0], this.cornerTileCount << 4, ListPage.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(ListPage.downIcons[1], ListPage.screenWidth - (this.cornerTileCount << 4), ListPage.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(16777215);
        // Shift binds looser than minus, so this is (27 - lineHeight) / 2 up from the bottom; a
        // 15-pixel line gives 6, which centres the text in the bar.
        int offset = ListPage.screenHeight - (27 - ListPage.lineHeight >> 1); //底部按键
        if ((this.leftLabel != null) && (!GameCanvas.dialog.visible)) {
	    g.drawString(this.leftLabel, 7, offset, Graphics.LEFT | Graphics.BOTTOM);
        }
	if ((this.rightLabel != null) && (!GameCanvas.dialog.visible)) {
	    if(this.rightLabel.equals("拍照")) {
		g.drawImage(ListPage.cameraIcon, ListPage.screenWidth - 9, offset, Graphics.RIGHT | Graphics.BOTTOM);
	    } else if(this.rightLabel.equals("状态")){
	    	g.drawImage(ListPage.stateIcon, ListPage.screenWidth - 9, offset, Graphics.RIGHT | Graphics.BOTTOM);
            } else {
		g.drawString(this.rightLabel, ListPage.screenWidth - 7, offset, Graphics.RIGHT | Graphics.BOTTOM);
	    }
        }
        g.setColor(8421504);
        if (GameCanvas.currentScreen.pageTitle != null && ListPage.newMessageText == null)
		{
        	g.drawString(GameCanvas.currentScreen.pageTitle, ListPage.screenWidth >> 1, ListPage.screenHeight - 27 + 1, Graphics.TOP | Graphics.HCENTER);  //消息字符串
		}
	}
}
