/*
 * Acts as the full-screen canvas that takes every key and touch event, sends it to the current
 * ListPage, paints that page and slides between pages. handleKey first turns a raw key code into a
 * small internal code in lastKey, and may open or close menus itself. keyPressed then gives that
 * code to the first of these that applies: an open dialog, the new-message banner, an open menu,
 * the image carousel, or the page. startTransition and showScreen only record nextScreen and a
 * direction. paint moves the slide a quarter screen per frame and swaps currentScreen when it
 * ends; input is ignored until then. All state is static and shared with GameLoop, which drives
 * repaint, and with the log lines kept in ListPage.
 */
package com.meltavex.base;

import com.meltavex.api.ApiClient;
import com.meltavex.core.util.DateUtil;
import com.meltavex.ui.ContactBackupPage;
import com.meltavex.ui.DialogConstants;
import com.meltavex.ui.ImageCarousel;
import com.meltavex.ui.InputForm;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements UiStrings {
   public static AppManager screens;
   public static Renren midlet;
   /**
    * GameLoop calls repaint only while this is true.
    */
   public static boolean needsRepaint = true;
   /**
    * Internal key code set by handleKey: 1 to 4 are the directions, 5 is select, 6 and 7 are the
    * left and right soft keys, 8 to 17 are digits 0 to 9, 18 is star, 19 is pound, and 20 and 21
    * come from raw codes -8 and -11.
    */
   public static int lastKey = -1;
   public static boolean debugMode;
   /**
    * Starts null, so a digit pressed before the first pound appends to the text "null"; pound
    * restarts it as "#".
    */
   private static String keyBuffer;
  
   
   /**
    * These timings and counters are shown as raw numbers in the debug overlay at the end of paint.
    */
   public static long connectTime;
   public static long requestTime;
   public static long imRequestCount = 0L;
   public static boolean hidden = false;
   public static long responseTime;
   public static long receiveTime;
   public static long imRequestTime;
   public static long imResponseTime;
   /**
    * Is 1 when no direction is held, and 2, 4, 8 or 16 while up, down, left or right is held;
    * keyReleased resets it to 1.
    */
   public static int keyMode = 1;
   public static ListPage currentScreen;
   /**
    * Is non-null only while a slide is pending or running; paint moves it into currentScreen and
    * clears it when the slide ends.
    */
   private static ListPage nextScreen;
   public static DialogConstants dialog;
   public static boolean keyHeld;
   public static long keyTime;
   /**
    * 0 means idle, 1 means the next page slides in from the right, and 2 means it slides in from
    * the left; every key and pointer handler returns at once while this is non-zero.
    */
   private static int transitionState;
   /**
    * Pixels the slide has moved so far: negative for state 1, positive for state 2, and reset to 0
    * when the slide ends.
    */
   private static int transitionOffset;

   
   /**
    * Only records visibility in hidden; painting and ticking are not stopped here.
    */
   protected final void hideNotify() {
      hidden = true;
      super.hideNotify();
   }
   
   protected final void showNotify() {
      hidden = false;
      super.showNotify();
   }
   

   public GameCanvas(Renren midlet) {
      GameCanvas.midlet = midlet;
      // Full-screen mode is set before getWidth and getHeight, so the stored sizes cover the whole
      // display.
      this.setFullScreenMode(true);
      ListPage.loadIcons();
      
      ListPage.screenWidth = this.getWidth();
      ListPage.screenHeight = this.getHeight();      
      // Halving by shift, so a 240x320 screen gives a centre of 120, 160.
      ListPage.screenCenterX = ListPage.screenWidth >> 1;
      ListPage.screenCenterY = ListPage.screenHeight >> 1;
      
      // log() and getLog() use this vector as the log buffer.
      ListPage.logLines = new Vector();
      // font is the small system font inherited from UiStrings.
      ListPage.listFont = font;
      ListPage.lineHeight = ListPage.listFont.getHeight();
      dialog = new DialogConstants();
      screens = new AppManager();
   }
   
   /**
    * Handlers are checked in a fixed order and the first match consumes the key. The checks below
    * see the state after handleKey, which may already have opened or closed a menu.
    */
   protected final void keyPressed(int key) {
      if ( transitionState != 0 ) {
         return;
      }
      GameCanvas.handleKey(key);
      if ( dialog.visible  ) {
         // While a dialog is up, the left soft key (6) dismisses it and lets the page act on
         // ApiClient.errorCode. Other keys are swallowed.
         if ( lastKey == 6 ) {         
            dialog.dismiss();
            currentScreen.handleErrorCode();
         } else {
            // The right soft key closes the dialog only in mode 1, clearing errorCode first; a
            // dialog in any other mode stays open.
            if ( GameCanvas.lastKey == 7 ) {
               if ( dialog.getMode() == 1 ) {
                  ApiClient.errorCode = 0;
                  dialog.dismiss();
               }
            }
         }
         return;
      }
      // lastKey 13 is the 5 key; it opens the chat for the pending new-message banner.
      if ( ListPage.newMessageText != null && lastKey == 13 ) {
         AppManager.friendListScreen.openChat(ListPage.newMessageText);
         return;
      }
      if ( ( currentScreen.scrollMenu != null && currentScreen.scrollMenu.visible ) || 
            ( currentScreen.subMenu != null && currentScreen.subMenu.visible) ) {
         currentScreen.dispatchMenuKey();
      } else if ( currentScreen.imageCarousel != null && 
            currentScreen.imageCarousel.title == null &&
            (keyMode == 8 || keyMode == 16) ) {
         // keyMode 8 or 16 means left or right was just pressed, so a carousel without a title
         // scrolls instead of the page.
         ImageCarousel.scrollStep(lastKey);
      } else {
         currentScreen.handleKeyMove(lastKey);
         // Select (5) first moves the page selection through handleKeyMove and then activates the
         // selected item.
         if ( lastKey == 5 ) {
            currentScreen.onSelect();
         }
      }
   }
   
   /**
    * Sets lastKey for every mapped code; return and break behave the same because nothing follows
    * the switch. Raw codes not listed leave lastKey unchanged.
    */
   private static void handleKey(int key) {
      switch ( key ) {
         // -31 and -30 map to down and up without setting keyMode or keyTime, so they never count
         // as held for GameLoop's repeat.
         case -31:
            lastKey = 2;
            return;
         case -30:
            lastKey = 1;
            return;
         case -22:
         case -7:
         case 22:
            // With a right label and no dialog, this closes the scroll menu, or else the sub menu,
            // or else goes back. Without a label the scroll menu is not closed. With a dialog up,
            // only lastKey 7 is set, so keyPressed can handle the dialog.
            if ( ( currentScreen.softKeys != null && currentScreen.softKeys.rightLabel != null ) &&
                 ( !dialog.visible ) ) {
               if (currentScreen.scrollMenu != null && currentScreen.scrollMenu.visible) {
                  currentScreen.closeMenu();
               } else {
                  if ( currentScreen.subMenu != null && currentScreen.subMenu.visible ) {
                     currentScreen.closeSubMenu();                        
                  } else {
                     currentScreen.onBackPressed();
                  }
               }
            } else {
               if ( !dialog.visible  ) {
                  if ( currentScreen.subMenu != null && currentScreen.subMenu.visible  ) {
                     currentScreen.closeSubMenu();                        
                  } else {
                     currentScreen.onBackPressed();
                  }                  
               }                
            }
            GameCanvas.lastKey = 7;
            return;
         case -21:
         case -6:
         case 21:                  
            // Set before the checks so that the break path, used when there is no left label or a
            // dialog is up, leaves 6 for keyPressed to dismiss the dialog.
            GameCanvas.lastKey = 6;
            if ( currentScreen.softKeys != null && currentScreen.softKeys.leftLabel != null && !dialog.visible ) {
               // The scroll menu opens only when the page has no sub menu at all. A page with a
               // sub menu opens that menu instead.
               if ( currentScreen.scrollMenu != null && !currentScreen.scrollMenu.visible && currentScreen.subMenu == null ) {
                  currentScreen.openMenu();
                  return;
               }
               if ( currentScreen.subMenu != null && !currentScreen.subMenu.visible ) {
                  currentScreen.openSubMenu();
                  return;
               }
               // When a menu is already open, the left soft key becomes select (5), which
               // keyPressed passes to dispatchMenuKey.
               if ( ( currentScreen.scrollMenu != null && currentScreen.scrollMenu.visible) ||
                    ( currentScreen.subMenu != null && currentScreen.subMenu.visible ) ) {
                  lastKey = 5;
               }
               return;
            }
            break;
         case -11:
            lastKey = 21;
            return;
         case -8:
            lastKey = 20;
            return;
         case -5:
            lastKey = 5;
            return;
         // Each of these four direction codes records a held key in keyMode and its start time in
         // keyTime; the matching direction code goes into lastKey.
         case -4:
            keyMode = 16;
            keyTime = System.currentTimeMillis();
            lastKey = 4;
            return;
         case -3:
            keyMode = 8;
            keyTime = System.currentTimeMillis();
            lastKey = 3;
            return;
         case -2:
            keyMode = 4;
            keyTime = System.currentTimeMillis();
            lastKey = 2;
            return;
         case -1:
            keyMode = 2;
            keyTime = System.currentTimeMillis();
            lastKey = 1;
            return;
         case Canvas.KEY_POUND:
            lastKey = 19;
            // In debug mode, pound opens a form that shows the log text, with a 10000-character
            // limit, on top of the current page.
            keyBuffer = "#";
            if ( debugMode ) {
               InputForm form = new InputForm("Debug", currentScreen);
               form.setupText("", GameCanvas.getLog(), 10000, 0);
               midlet.setScreen(form);
               return;
            }
            break;
         case Canvas.KEY_STAR:
            // Star always reports 18, and also turns debug mode off if it was on.
            if ( debugMode ) {
               debugMode = false;
               dialog.show(0, "Debug mode was closed...");
            }
            lastKey = 18;
            return;
         case Canvas.KEY_NUM0:
         case 109:
            // Only the digits 0, 5, 8 and 9 append to keyBuffer. Other digits leave it unchanged,
            // so they do not break a sequence in progress.
            keyBuffer += "0";
            lastKey = 8;
            return;
         case Canvas.KEY_NUM1:
         case 114:
            lastKey = 9;
            return;
         case Canvas.KEY_NUM2:
         case 116:
            lastKey = 10;
            return;
         case Canvas.KEY_NUM3:
         case 121:
            lastKey = 11;
            return;
         case Canvas.KEY_NUM4:
         case 102:
            lastKey = 12;
            return;
         case Canvas.KEY_NUM5:
         case 103:
            keyBuffer += "5";
            lastKey = 13;
            return;
         case Canvas.KEY_NUM6:
         case 104:
            lastKey = 14;
            return;
         case Canvas.KEY_NUM7:
         case 118:
            lastKey = 15;
            return;
         case Canvas.KEY_NUM8:
         case 98:
            // The buffer is compared only when 8 is pressed. Once it has grown past the target, it
            // can match again only after pound restarts it.
            if ( (keyBuffer += "8").equals("#090508") ) {
               debugMode = true;
               dialog.show(0, "Debug mode is opening...");
            }
            lastKey = 16;
            return;
         case Canvas.KEY_NUM9:
         case 110:
            keyBuffer += "9";
            lastKey = 17;
            break;
         default:
            break;
      }
   }
   
   /**
    * Any key release ends a hold, which stops GameLoop's side-key repeat.
    */
   protected final void keyReleased(int keycode) {
      keyMode = 1;
      keyHeld = false;
   }
   
   /**
    * Drags reach the page only when neither menu is open; they are otherwise dropped.
    */
   protected final void pointerDragged(int x, int y) {
      if ( transitionState != 0) {
         return;
      }
      if ( ( currentScreen.scrollMenu == null || !currentScreen.scrollMenu.visible) &&
            ( currentScreen.subMenu == null || !currentScreen.subMenu.visible) ) {
         currentScreen.onDragMove(x, y);
      }
      
   }
   
   protected final void pointerReleased(int x, int y) {
      if ( transitionState != 0) {
         return;
      }
      if ( dialog.visible ) {
         // The dialog's buttons sit in the bottom 40 pixels. The left 50 pixels act like the left
         // soft key. The right 50 pixels clear errorCode and dismiss the dialog in any mode.
         if ( y >= ListPage.screenHeight - 40 ) {
            if ( x >= dialog.x && x < dialog.x + 50 ) {            
               dialog.dismiss();
               currentScreen.handleErrorCode();
            } else if ( x <= dialog.x + dialog.width && x >= dialog.x + dialog.width - 50 ) {
               ApiClient.errorCode = 0;
               dialog.dismiss();
            }
         }
         return;
      }
      // While a new-message banner is shown, any tap outside a dialog opens that chat.
      if ( ListPage.newMessageText != null ) {
         AppManager.friendListScreen.openChat(ListPage.newMessageText);
         return;
      }
      // A touch on the top bar goes to the image strip unless the menu is open.
      if ( currentScreen.imageCarousel != null && y <= 29 ) {
         // A tap in the top 29 pixels goes to the carousel.
         if ( currentScreen.scrollMenu == null || !currentScreen.scrollMenu.visible ) {
            currentScreen.imageCarousel.onPointerPress(x, y);            
         }
      } else if ( y >= ListPage.screenHeight - 27 ) {                  
         // The bottom 27 pixels are the soft-key bar. Pages without soft keys show a back arrow
         // there, and a tap beyond its hit box is passed on as a drag end.
         if ( currentScreen.softKeys == null ) {
            // The hit box lies right of and below the arrow icon. For a 240x320 screen and a
            // 16-pixel icon, a tap goes back when x > 204 and y > 289.
            if ( x > ListPage.screenWidth - 20 - ListPage.arrowBackIcon.getWidth() &&
                 y > ListPage.screenHeight - 15 - ListPage.arrowBackIcon.getHeight() ) {
               currentScreen.onBackPressed();
            } else {
               currentScreen.onDragEnd(x, y);
            }                     
         } else {
            if ( x < 50 ) {
               // A tap on the left 50 pixels is treated as the left soft key. If a menu is visible
               // afterwards, it dispatches at once, as keyPressed does for the key.
               handleKey(-6);
               if ( ( currentScreen.scrollMenu != null && currentScreen.scrollMenu.visible ) ||
                     ( currentScreen.subMenu != null && currentScreen.subMenu.visible) ) {
                  currentScreen.dispatchMenuKey();
               }
            } else if ( x > ListPage.screenWidth - 50 ){
               // A tap on the right 50 pixels runs the right soft-key path; taps between the two
               // areas do nothing.
               handleKey(-7);
            }
         }
      } else {
         // Check the menu.               
         if ( currentScreen.scrollMenu != null && currentScreen.scrollMenu.visible ) {
            currentScreen.scrollMenu.handlePointer(x, y);      
         } else if ( currentScreen.subMenu != null && currentScreen.subMenu.visible ) {               
            currentScreen.subMenu.handlePointer(x, y);
         } else {
            currentScreen.onDragEnd(x, y);
         }
      }
   }   

   /**
    * direction takes the transitionState values used by paint: 1 slides in from the right, 2 from
    * the left.
    */
   public static void startTransition(ListPage targetPage, int direction) {
      // A tab page (the 通讯簿 tab) has no page under it to go back to.
      if ( targetPage == null ) return;
      // The early return leaves both fields unset. This matters because paint clears
      // transitionState only while nextScreen is non-null, and input is ignored while
      // transitionState is non-zero.
      nextScreen = targetPage;
      transitionState = direction;
   }
   
   /**
    * tabIndex outside 0 to 5 leaves nextScreen as it was. The page stack is reset to just the
    * chosen tab.
    */
   public static void showScreen(int tabIndex, int animState) {
      // The slide starts even for an out-of-range tab, which then reuses whatever nextScreen held.
      transitionState = animState;    
      switch ( tabIndex ) {
         case 0:
            nextScreen = AppManager.statusFeedScreen;
            break;
         case 1:
            nextScreen = AppManager.homePage;
            break;
         case 2:
            nextScreen = AppManager.friendListScreen;
            break;
         case 3:
            nextScreen = AppManager.messageScreen;
            break;
         case 4:
            nextScreen = AppManager.mainMenu;
            break;
         case 5:
            // 通讯簿, the sixth label of the tab strip.
            nextScreen = new ContactBackupPage("通讯簿");
            // Unlike the other tabs, this page is built anew on each call and gets the shared tab
            // icons.
            nextScreen.setImageStrip(ListPage.tabIcons);
            break;
      }
      // Each tab switch drops the back stack and leaves only the chosen page on it.
      screens.pages.removeAllElements();
      screens.push(nextScreen);
   }
   
   protected final void paint(Graphics g) {
      // Fills the whole screen with white before each frame, so no earlier frame shows through.
      g.setColor(16777215);
      g.fillRect(0, 0, ListPage.screenWidth, ListPage.screenHeight);
      
      // The current page is drawn shifted by the slide offset, so it moves off the screen as the
      // next page moves in.
      currentScreen.paintList(g, GameCanvas.transitionOffset);      
      if ( currentScreen.waitingForResponse ) {
         currentScreen.paintLoading(g, transitionOffset);
      }
      
      if ( transitionState == 0 ) {
         currentScreen.paintScrollbar(g, transitionOffset);
      } else if ( transitionState == 1 && nextScreen != null ) {
         // The next page is drawn one screen width to the right of the current one. On a 240-pixel
         // screen the offset goes 0, -60, -120, -180, -240, and the fourth paint reaches the -236
         // limit and swaps the pages.
         nextScreen.paintList(g, ListPage.screenWidth + transitionOffset);
         if ( currentScreen.visible && nextScreen.softKeys == null ) {
            ListPage.paintBackArrow(g, ListPage.screenWidth + transitionOffset);
         }
         if ( nextScreen.waitingForResponse ) {
            nextScreen.paintLoading(g, ListPage.screenWidth + transitionOffset);
         }
         // Each paint moves a quarter screen, so the slide's speed follows GameLoop's repaint
         // rate.
         transitionOffset -= ListPage.screenWidth >> 2;         
         if ( transitionOffset <= -ListPage.screenWidth + 4) {
            transitionState = 0;
            transitionOffset = 0;
            currentScreen = nextScreen;
            nextScreen = null;
         }       
      } else if ( transitionState == 2 && nextScreen != null ) {
         // This is the mirror of state 1: the next page starts one width to the left, and the
         // offset grows until it is within 4 pixels of the full width.
         nextScreen.paintList(g, -ListPage.screenWidth + transitionOffset);
         if ( currentScreen.visible && nextScreen.softKeys == null ) {
            ListPage.paintBackArrow(g, -ListPage.screenWidth + transitionOffset);
         }
         if ( nextScreen.waitingForResponse ) {
            nextScreen.paintLoading(g, -ListPage.screenWidth + transitionOffset);
         }         
         transitionOffset += ListPage.screenWidth >> 2;
         if ( transitionOffset >= ListPage.screenWidth - 4) {
            transitionState = 0;
            transitionOffset = 0;
            currentScreen = nextScreen;
            nextScreen = null;                        
         }
      }        
      // The soft-key bar and the back arrow exclude each other. The arrow is hidden while a dialog
      // is up.
      if ( currentScreen.softKeys != null ) {         
         currentScreen.softKeys.paint(g);         
      } else {
         if ( currentScreen.visible  && !dialog.visible ) {
            ListPage.paintBackArrow(g, GameCanvas.transitionOffset);
         }
      }      
      // The overlays after this are drawn in stacking order: banner, upload bar, carousel, menus,
      // dialog and the debug panel. Each later layer covers the earlier ones.
      currentScreen.paintNewMessage(g);
      currentScreen.paintUploadBar(g);
      
      if ( currentScreen.imageCarousel != null ) {
         currentScreen.imageCarousel.paint(g);
      }
      
      if ( currentScreen.scrollMenu != null && currentScreen.scrollMenu.visible ) {
         currentScreen.scrollMenu.paint(g);
         // While the scroll menu is selecting, the sub menu is drawn on top of it.
         if ( currentScreen.scrollMenu.selecting ) {
            currentScreen.subMenu.paint(g);
         }
      } else if ( currentScreen.subMenu != null && currentScreen.subMenu.visible ) {
         currentScreen.subMenu.paint(g);         
      }
      if ( dialog.visible ) {
         dialog.paint(g);
      }
      if ( debugMode ) {
         // A black panel seven lines tall at the bottom holds the seven counters in white, one per
         // line.
         g.setColor( 0 );
         g.fillRect( 0, ListPage.screenHeight - ListPage.lineHeight * 7, ListPage.screenWidth, ListPage.lineHeight * 7 );
         g.setColor( 16777215 );
         g.drawString
         (
         "imRequestCount：" + imRequestCount,
         5,
         ListPage.screenHeight - ListPage.lineHeight * 7,
         0
         );
         g.drawString
         (
         "imRequestTime：" + imRequestTime,
         5,
         ListPage.screenHeight - ListPage.lineHeight * 6,
         0
         );
         g.drawString
         (
         "imResponseTime：" + imResponseTime,
         5,
         ListPage.screenHeight - ListPage.lineHeight * 5,
         0
         );
         g.drawString
         (
         "connectTime：" + connectTime,
         5,
         ListPage.screenHeight - (ListPage.lineHeight << 2),
         0
         );
         g.drawString
         (
         "requestTime：" + requestTime,
         5,
         ListPage.screenHeight - ListPage.lineHeight * 3,
         0
         );
         g.drawString
         (
         "responseTime：" + responseTime,
         5,
         ListPage.screenHeight - (ListPage.lineHeight << 1),
         0
         );
         g.drawString
         (
         "receiveTime：" + receiveTime,
         5,
         ListPage.screenHeight - ListPage.lineHeight,
         0
         );
      }
   }
   
   /**
    * Opens the URL through the platform. A ConnectionNotFoundException is dropped without any
    * message to the user.
    */
   public static void openUrl(String url) {
      try {
         midlet.platformRequest(url);
      } catch ( ConnectionNotFoundException ignore ) {
      }
   }
   
   /**
    * Prefixes the message with the current time and prints it. The buffer holds at most 21 lines:
    * at 20 lines nothing is removed before adding, and at 21 the oldest line goes first.
    */
   public static void log(String message) {
      StringBuffer buffer = new StringBuffer(); 
      buffer.append(DateUtil.currentTime()).append(':').append(message).append('\n');
      message = buffer.toString();
      System.out.println(message);
      if ( ListPage.logLines.size() > 20 ) {
         ListPage.logLines.removeElementAt(0);
      }
      ListPage.logLines.addElement( message );
   }
   
   /**
    * Joins the stored lines without extra separators, since log already ends each line with a
    * newline.
    */
   public static String getLog() {
      StringBuffer buffer = new StringBuffer();
      // The log text starts with platformName, followed by the stored lines.
      buffer.append( ListPage.platformName ).append( '\n' );
      int count = ListPage.logLines.size();
      if ( count > 0 ) {
         for (int i = 0; i < count; ++i) {
            buffer.append( ListPage.logLines.elementAt( i ) );
         }
      }
      return buffer.toString();
   }
}
