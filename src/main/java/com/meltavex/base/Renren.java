/*
 * Acts as the MIDlet entry point. It shows a splash while the GameLoop thread, the canvas and the
 * login screen are built, then hands the display to the canvas. logout stops the request workers,
 * deletes the cached record stores, clears the static page and chat state, and builds a new
 * AppManager and login screen. quit saves menu data, deletes caches unless the account is
 * remembered, stops the loop and tells the platform the MIDlet is destroyed.
 */
package com.meltavex.base;

import com.meltavex.chat.ChatScreen;
import com.meltavex.api.RequestManager;
import com.meltavex.core.storage.RecordStoreUtil;
import com.meltavex.ui.ImageCarousel;
import com.meltavex.ui.LoadingCanvas;
import com.meltavex.ui.ScrollMenu;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Renren extends MIDlet {
   public static int trafficDay = -1;
   
   public static int currentTraffic = 0;
   public static int previousTraffic = 0;
   public Display display;
   private LoadingCanvas splashScreen;
   private GameLoop gameLoop;
   

   protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {}

   protected void pauseApp() {}

   /**
    * Setup runs only on the first start, while display is still null. A later startApp after a
    * pause changes nothing.
    */
   protected void startApp() {
      if ( this.display == null ) {
         this.display = Display.getDisplay(this);
         this.splashScreen = new LoadingCanvas();         
         this.display.setCurrent(this.splashScreen);
         
         this.gameLoop = new GameLoop(this);
         new LoginScreen();         
         // The canvas is shown only after the login screen has been built, so the splash covers
         // that work.
         this.display.setCurrent(GameLoop.canvas);
         
         if ( this.splashScreen != null ) {
            this.splashScreen.stop();
            this.splashScreen = null;
         }
      }
   }
   
   public final void setScreen(Displayable screen) {
      this.display.setCurrent(screen);
   }
   
   public static void logout() {
      // The server's device-info upload runs before currentServer is cleared, then the text worker
      // is stopped.
      LoginScreen.loggingIn = false;
      // Stop the watchdog.
      if ( RequestManager.watchdog != null ) {
         RequestManager.stopWatchdog();
      }

      if ( RequestManager.currentServer != null ) {
         RequestManager.currentServer.uploadDeviceInfo();
         RequestManager.currentServer = null;
      }
      RequestManager.stopTextWorker();

      // Clear the caches.
      Renren.clearCaches();
      // Clear the saved account.
      LoginScreen.clearAccount();         
      // Static feeds, home, inbox, chat and carousel state are cleared, so the next user starts
      // empty.
      StatusFeedScreen.cachedFeeds = null;
      HomePage.clearStatics();
      MessageScreen.inbox = null;         
      ChatScreen.reset();
      ImageCarousel.reset();
      
      // Drop the page managers.
      GameCanvas.screens.pages = null;
      // The tab pages are dropped so that AppManager can rebuild them for the next login.
      AppManager.statusFeedScreen = null;
      AppManager.messageScreen = null;
      AppManager.friendListScreen = null;
      AppManager.mainMenu = null;
      AppManager.homePage = null;
      
      // Reset the main screen.
      GameCanvas.screens = new AppManager();
      // The loading text is set before the new login screen is created.
      ListPage.setLoadingText("登录中...");
      new LoginScreen();         
   }
   
   /**
    * Deletes seven record stores, including the saved account store.
    */
   private static void clearCaches() {
      RecordStoreUtil.deleteStore("account");
      RecordStoreUtil.deleteStore("rhome");
      RecordStoreUtil.deleteStore("ralbums");
      RecordStoreUtil.deleteStore("rblogs");
      RecordStoreUtil.deleteStore("rmessage");
      RecordStoreUtil.deleteStore("rprofile");
      RecordStoreUtil.deleteStore("rstatus");                    
   }
   
   public final void quit() {
      // Save any modified data.
      ScrollMenu.saveHomeEntries();
      // Menu entries and traffic stats are saved before any cache is deleted.
      ScrollMenu.saveFlowStats();
      if ( !LoginScreen.rememberAccount ) {
         Renren.clearCaches();
      }
      // stop the rendering thread.
      this.gameLoop.running = false;
      // Setting running false ends the tick thread after its current pass.
      this.gameLoop = null;
      try {
         this.destroyApp(true);
      } catch ( MIDletStateChangeException e ) {
         e.printStackTrace();
      } finally {
         // notifyDestroyed runs even if destroyApp throws.
         this.notifyDestroyed();
      }
   }

}
