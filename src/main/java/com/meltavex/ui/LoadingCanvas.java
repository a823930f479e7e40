/*
 * Full-screen splash animation: the constructor loads five images, derives a vertical layout from
 * the screen height and starts a thread that repaints about every 80 ms while running is true.
 * paint advances the animation itself: the logo slides in from the right, after one second two
 * images slide in from both sides, and a highlighted dot steps along a row of five every 600 ms
 * above a loading text. The thread and paint share the images array and the position fields; stop
 * nulls images so paint draws only the white background.
 */
package com.meltavex.ui;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 加载画面。
 */
public final class LoadingCanvas extends Canvas
implements Runnable {
    
    private int screenWidth, screenHeight;
    
    private int logoX, leftImageX, rightImageX;
    
    private int logoY, leftImageY, rightImageY, textY, dotsY;
    
    private boolean running;
    
    private Thread animThread;
    
    
    private Font font;
    
    /**
     * Fixed slots as used by paint: 0 logo, 1 left image, 2 right image, 3 dot, 4 active dot.
     */
    private Image[] images;
    
    /**
     * Starts at 0, so the first paint already advances dotIndex to 1.
     */
    private long lastFrameTime;
    
    private long startTime;
    
    private int logoHeight;
    private int leftImageHeight;
    private int rightImageHeight;
    private int dotHeight;
    private int activeDotHeight;
    
    private int dotIndex;
    private boolean slidingIn;
    
    
    public LoadingCanvas() {
        setFullScreenMode(true);
        
        screenWidth = getWidth();
        screenHeight = getHeight();
        
        images = new Image[5];
        
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        
        // Screens under 280 px split the spare height into 24 units: 6 above the logo, 7 below it,
        // 1 between the side images, 10 before the dots and 2 before the text. If images and two
        // font lines take 168 of 240 px, yinterval is 72 / 24 = 3 and logoY is 18.
        if(screenHeight < 280) {
            try {
                images[0] = Image.createImage("/wait_1.png");
                images[1] = Image.createImage("/wait_2.png");
                images[2] = Image.createImage("/wait_3.png");
                images[3] = Image.createImage("/wait_4.png");
                images[4] = Image.createImage("/wait_5.png");
            } catch (IOException e) { }

            logoHeight = images[0].getHeight();
            leftImageHeight = images[1].getHeight();
            rightImageHeight = images[2].getHeight();
            dotHeight = images[3].getHeight();
            activeDotHeight = images[4].getHeight();
            
            int yinterval = (screenHeight - logoHeight - leftImageHeight - rightImageHeight - dotHeight - activeDotHeight - (font.getHeight() << 1)) / 24;
            
            logoY = (yinterval) * 6;
            leftImageY = logoY + yinterval * 7 + logoHeight;
            rightImageY = leftImageY + yinterval + leftImageHeight;
            dotsY = rightImageY + yinterval * 10 + rightImageHeight;
            textY = dotsY + (yinterval << 1) + dotHeight;
        } else {
            try {
                images[0] = Image.createImage("/logo.png");
                images[1] = Image.createImage("/wait_2.png");
                images[2] = Image.createImage("/wait_3.png");
                images[3] = Image.createImage("/wait_4.png");
                images[4] = Image.createImage("/wait_5.png");
            } catch (IOException e) { }

            logoHeight = images[0].getHeight();
            leftImageHeight = images[1].getHeight();
            rightImageHeight = images[2].getHeight();
            dotHeight = images[3].getHeight();
            activeDotHeight = images[4].getHeight();
            
            // Taller screens put the logo at the top, count only half its height, and split the
            // rest into tenths: 7 below that half, a fixed 5 px between the side images, 3 before
            // the dots and 1 before the text.
            int yinterval = (screenHeight - (logoHeight >>1) - leftImageHeight - rightImageHeight - dotHeight - activeDotHeight - (font.getHeight() << 1)) / 10;
            logoY = 0;
            leftImageY = logoY + (yinterval) * 7 + (logoHeight >> 1);
            rightImageY = leftImageY + leftImageHeight + 5;
            dotsY = rightImageY + yinterval * 3 + rightImageHeight;
            textY = dotsY + yinterval + dotHeight;
        }
        
        
        // Start positions are off screen: x is the image centre (HCENTER anchor), 10 px beyond the
        // right edge for the logo and right image and beyond the left edge for the left image.
        logoX = screenWidth + 10 + (images[0].getWidth() >> 1);
        leftImageX = -(images[1].getWidth() >> 1) - 10;
        rightImageX = screenWidth + 10 + (images[2].getWidth() >> 1);
        
        slidingIn = true;
        startTime = System.currentTimeMillis();
        
        animThread = new Thread(this);
        running = true;
        animThread.start();
    }
    
    /**
     * repaint only queues a paint, so dur is normally small and the sleep keeps the rate near 12
     * frames a second; when a frame overruns 80 ms the thread just yields.
     */
    public final void run() {
        while (running) {
            long currentTime = System.currentTimeMillis();
            
            repaint();
            
            long dur = System.currentTimeMillis() - currentTime;
            
            if(dur < 80) {
                try{
                    Thread.sleep(80 - dur);
                } catch(InterruptedException e){}
            } else {
                Thread.yield();
            }
        }
        
        if(!running) {
            images = null;
        }
    }
    
    
    /**
     * images is nulled first, so a paint already queued returns after drawing the background; the
     * loop ends at its next check of running.
     */
    public final void stop() {
        images = null;
        running = false;
        animThread = null;
    }
    
    public final void paint(Graphics g){
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        // The field is read once, so stop nulling it during this paint does not affect this
        // frame's draws.
        Image[] images = this.images;
        if(images == null)
            return;
        
        g.drawImage(images[0], slidingIn ? logoX : screenWidth >> 1, logoY, Graphics.TOP | Graphics.HCENTER);
        if(!slidingIn) {
            g.drawImage(images[1], (screenWidth >> 1) - 27, leftImageY, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(images[2], (screenWidth >> 1) + 5, rightImageY, Graphics.TOP | Graphics.HCENTER);
        }
        else {
            // The logo is drawn before it moves, 50 px per frame. With width 240 and a 100 px logo
            // it starts at 300 and is drawn at 300, 250, 200, 150, 100, then clamped to 120.
            if(logoX > (screenWidth >> 1)) {
                logoX -= 50;
            } else {
                logoX = screenWidth >> 1;
            }
            
            if(System.currentTimeMillis() - startTime > 1000) {
                // The left image settles 27 px left of the middle and the right image 5 px right
                // of it, each moving 50 px per frame.
                if(leftImageX < (screenWidth >> 1) - 27) {
                    leftImageX += 50;
                } else {
                    leftImageX = (screenWidth >> 1) - 27;
                }
                if(rightImageX > (screenWidth >> 1) + 5) {
                    rightImageX -= 50;
                } else {
                    rightImageX = (screenWidth >> 1) + 5;
                }
            }
            
            g.drawImage(images[1], leftImageX, leftImageY, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(images[2], rightImageX, rightImageY, Graphics.TOP | Graphics.HCENTER);
        }
        
        for(int dot = 0; dot < 5; dot++) {
            // Dots are dotHeight + 6 apart starting at centre − 2·dotHeight − 12, so dot 2 lands
            // exactly on the centre: −2·dotHeight − 12 + 2·(6 + dotHeight) = 0.
            g.drawImage(images[3], (screenWidth >> 1) - (dotHeight << 1) - 12 + dot * (6 + dotHeight), dotsY, Graphics.TOP | Graphics.HCENTER);
        }
        
        // dotIndex steps every 600 ms and wraps from 4 back to 0.
        if(System.currentTimeMillis() - lastFrameTime > 600) {
            dotIndex++;
            lastFrameTime = System.currentTimeMillis();
        }
        if(dotIndex > 4) {
            dotIndex = 0;
        }
        
        // The active dot is drawn 2 px further left and 4 px higher than the plain dot at the same
        // index.
        g.drawImage(images[4], (screenWidth >> 1) - (dotHeight << 1) - 14 + dotIndex * (6 + dotHeight), dotsY - 4, Graphics.TOP | Graphics.HCENTER);
        
        g.setColor(0x909091);
        g.drawString("正在载入...", screenWidth >> 1, textY, Graphics.TOP | Graphics.HCENTER);
    }
    
}
