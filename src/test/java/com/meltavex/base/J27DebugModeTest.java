package com.meltavex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.ui.HelpMenu;

/** J27: debug mode by the key sequence # 0 9 0 5 0 8 and by taps on the help page; steps in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J27DebugModeTest extends AppHarness {
   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      waitScreen(LoginScreen.class);
   }

   /** The colour of the pixel at the left edge of the debug overlay's first line, as the canvas paints it now. */
   static int overlayPixel() {
      Image image = Image.createImage(ListPage.screenWidth, ListPage.screenHeight);
      GameLoop.canvas.paint(image.getGraphics());
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, 1, ListPage.screenHeight - ListPage.lineHeight * 7 + 1, 1, 1);
      return rgb[0] & 0xFFFFFF;
   }

   static String debugLog() {
      waitFor("the debug form", () -> current() instanceof Form && ((Form) current()).getTitle().equals("Debug"));
      return ((TextField) ((Form) current()).get(0)).getString();
   }

   @Test
   public void a_keySequenceOpensOverlayServerFormAndLog() {
      assertTrue(overlayPixel() != 0);
      press(Canvas.KEY_POUND, Canvas.KEY_NUM0, Canvas.KEY_NUM9, Canvas.KEY_NUM0, Canvas.KEY_NUM5, Canvas.KEY_NUM0, Canvas.KEY_NUM8);
      assertEquals("Debug mode is opening...", waitDialog());
      assertEquals(0, overlayPixel());
      waitFor("the dialog to close", () -> dialogText() == null);

      press(RIGHT_SOFT); // in debug mode the login screen's right key opens the server addresses
      Form f = form();
      assertEquals("Debug Mode", f.getTitle());
      command("恢复默认");
      assertEquals("http://login.api.social.example/CL.do", ((TextField) f.get(0)).getString());
      form("http://login9.api.sns.example/CL.do", "http://m9.api.sns.example/restserver.do", "http://m9.talk.sns.example");
      command("确定");
      waitScreen(LoginScreen.class);
      assertEquals("http://login9.api.sns.example/CL.do", LoginScreen.loginUrl);
      assertEquals("http://m9.talk.sns.example", LoginScreen.talkUrl);

      press(FIRE);
      form("alice", "alice123");
      command("登录");
      waitScreen(StatusFeedScreen.class);
      waitFor("the login info upload", () -> server.user("alice").info.containsKey("cellid"));
      assertEquals("http://m9.api.sns.example/restserver.do", LoginScreen.restServerUrl);

      press(Canvas.KEY_POUND);
      String log = debugLog();
      assertTrue(log, log.startsWith(ListPage.platformName + "\n") && log.contains(":Cell id = 0\n"));
      command("取消");
      waitScreen(StatusFeedScreen.class);

      press(Canvas.KEY_STAR);
      assertEquals("Debug mode was closed...", waitDialog());
      assertFalse(GameCanvas.debugMode);
      assertTrue(overlayPixel() != 0);
   }

   /** The help page: five releases in the bottom left corner in a row turn it on; one elsewhere starts the count again. */
   @Test
   public void b_helpPageCornerTaps() {
      waitFor("the dialog to close", () -> dialogText() == null);
      menu("帮助");
      waitScreen(HelpMenu.class);
      for (int i = 0; i < 4; i++) tap(10, ListPage.screenHeight - 10);
      tap(200, ListPage.screenHeight - 60);
      tap(10, ListPage.screenHeight - 10);
      assertFalse(GameCanvas.debugMode);
      for (int i = 0; i < 4; i++) tap(10, ListPage.screenHeight - 10);
      assertEquals("Debug mode is opening...", waitDialog());
      waitFor("the dialog to close", () -> dialogText() == null);

      tap(120, ListPage.screenHeight - 60); // a release in the lower half shows the log
      assertTrue(debugLog().startsWith(ListPage.platformName));
      command("取消");
      waitScreen(HelpMenu.class);
      tap(120, 40); // one in the upper half turns it off
      assertEquals("Debug mode was closed...", waitDialog());
      assertFalse(GameCanvas.debugMode);
   }
}
