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
    
    private int logoX, wait2X, wait3X;
    
    private int logoY, wait2Y, wait3Y, textY, dotsY;
    
    private boolean running;
    
    private Thread animThread;
    
    
    private Font font;
    
    private Image[] frames;
    
    private long lastFrameTime;
    
    private long startTime;
    
    private int frame0Height;
    private int frame1Height;
    private int frame2Height;
    private int frame3Height;
    private int frame4Height;
    
    private int dotIndex;
    private boolean slidingIn;
    
    
    public LoadingCanvas() {
        setFullScreenMode(true);
        
        screenWidth = getWidth();
        screenHeight = getHeight();
        
        frames = new Image[5];
        
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        
        if(screenHeight < 280) {
            try {
                frames[0] = Image.createImage("/wait_1.png");
                frames[1] = Image.createImage("/wait_2.png");
                frames[2] = Image.createImage("/wait_3.png");
                frames[3] = Image.createImage("/wait_4.png");
                frames[4] = Image.createImage("/wait_5.png");
            } catch (IOException e) { }

            frame0Height = frames[0].getHeight();
            frame1Height = frames[1].getHeight();
            frame2Height = frames[2].getHeight();
            frame3Height = frames[3].getHeight();
            frame4Height = frames[4].getHeight();
            
            int yinterval = (screenHeight - frame0Height - frame1Height - frame2Height - frame3Height - frame4Height - (font.getHeight() << 1)) / 24;
            
            logoY = (yinterval) * 6;
            wait2Y = logoY + yinterval * 7 + frame0Height;
            wait3Y = wait2Y + yinterval + frame1Height;
            dotsY = wait3Y + yinterval * 10 + frame2Height;
            textY = dotsY + (yinterval << 1) + frame3Height;
        } else {
            try {
                frames[0] = Image.createImage("/logo.png");
                frames[1] = Image.createImage("/wait_2.png");
                frames[2] = Image.createImage("/wait_3.png");
                frames[3] = Image.createImage("/wait_4.png");
                frames[4] = Image.createImage("/wait_5.png");
            } catch (IOException e) { }

            frame0Height = frames[0].getHeight();
            frame1Height = frames[1].getHeight();
            frame2Height = frames[2].getHeight();
            frame3Height = frames[3].getHeight();
            frame4Height = frames[4].getHeight();
            
            int yinterval = (screenHeight - (frame0Height >>1) - frame1Height - frame2Height - frame3Height - frame4Height - (font.getHeight() << 1)) / 10;
            logoY = 0;
            wait2Y = logoY + (yinterval) * 7 + (frame0Height >> 1);
            wait3Y = wait2Y + frame1Height + 5;
            dotsY = wait3Y + yinterval * 3 + frame2Height;
            textY = dotsY + yinterval + frame3Height;
        }
        
        
        logoX = screenWidth + 10 + (frames[0].getWidth() >> 1);
        wait2X = -(frames[1].getWidth() >> 1) - 10;
        wait3X = screenWidth + 10 + (frames[2].getWidth() >> 1);
        
        slidingIn = true;
        startTime = System.currentTimeMillis();
        
        animThread = new Thread(this);
        running = true;
        animThread.start();
    }
    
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
            frames = null;
        }
    }
    
    
    public final void stop() {
        frames = null;
        running = false;
        animThread = null;
    }
    
    public final void paint(Graphics g){
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        Image[] frames = this.frames;
        if(frames == null)
            return;
        
        g.drawImage(frames[0], slidingIn ? logoX : screenWidth >> 1, logoY, Graphics.TOP | Graphics.HCENTER);
        if(!slidingIn) {
            g.drawImage(frames[1], (screenWidth >> 1) - 27, wait2Y, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(frames[2], (screenWidth >> 1) + 5, wait3Y, Graphics.TOP | Graphics.HCENTER);
        }
        else {
            if(logoX > (screenWidth >> 1)) {
                logoX -= 50;
            } else {
                logoX = screenWidth >> 1;
            }
            
            if(System.currentTimeMillis() - startTime > 1000) {
                if(wait2X < (screenWidth >> 1) - 27) {
                    wait2X += 50;
                } else {
                    wait2X = (screenWidth >> 1) - 27;
                }
                if(wait3X > (screenWidth >> 1) + 5) {
                    wait3X -= 50;
                } else {
                    wait3X = (screenWidth >> 1) + 5;
                }
            }
            
            g.drawImage(frames[1], wait2X, wait2Y, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(frames[2], wait3X, wait3Y, Graphics.TOP | Graphics.HCENTER);
        }
        
        for(int dot = 0; dot < 5; dot++) {
            g.drawImage(frames[3], (screenWidth >> 1) - (frame3Height << 1) - 12 + dot * (6 + frame3Height), dotsY, Graphics.TOP | Graphics.HCENTER);
        }
        
        if(System.currentTimeMillis() - lastFrameTime > 600) {
            dotIndex++;
            lastFrameTime = System.currentTimeMillis();
        }
        if(dotIndex > 4) {
            dotIndex = 0;
        }
        
        g.drawImage(frames[4], (screenWidth >> 1) - (frame3Height << 1) - 14 + dotIndex * (6 + frame3Height), dotsY - 4, Graphics.TOP | Graphics.HCENTER);
        
        g.setColor(0x909091);
        g.drawString("正在载入...", screenWidth >> 1, textY, Graphics.TOP | Graphics.HCENTER);
    }
    
}
