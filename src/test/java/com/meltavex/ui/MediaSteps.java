package com.meltavex.ui;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.meltavex.base.AppHarness;
import com.meltavex.base.AppManager;
import com.meltavex.base.GameCanvas;
import com.meltavex.base.HomePage;
import com.meltavex.base.LoginScreen;
import com.meltavex.base.StatusFeedScreen;

import standin.StandInServer;

/** Steps shared by the blog, album, photo and upload tests. */
public abstract class MediaSteps extends AppHarness {
   /** Logs this seed user in to the news feed, past the first start's update notice. */
   static void login(String account, String password) {
      waitScreen(LoginScreen.class);
      press(RIGHT_SOFT);
      form(account, password);
      command("登录");
      waitScreen(StatusFeedScreen.class);
      waitFor("the update notice", () -> String.valueOf(dialogText()).startsWith("发现新版本"));
      press(LEFT_SOFT);
      waitFor("the notice to close", () -> dialogText() == null);
   }

   /** From the news feed, the own home page tab once its profile is in. */
   static HomePage home() {
      press(RIGHT);
      waitFor("the profile", () -> AppManager.homePage.userId.equals(LoginScreen.userId));
      return waitScreen(HomePage.class);
   }

   /** Moves the selection to the first row holding this text and selects it with the keypad. */
   static void select(String text) {
      moveTo(text);
      press(FIRE);
   }

   static void moveTo(final String text) {
      waitFor("a row with " + text, () -> rows().toString().contains(text));
      int i = 0;
      while (!rows().get(i).contains(text)) i++;
      while (GameCanvas.currentScreen.selectedIndex < i) press(DOWN);
      while (GameCanvas.currentScreen.selectedIndex > i) press(UP);
   }

   /**
    * Selects the row holding this text where it opens a page that asks for a password first: the form covers the
    * canvas, so the page slide waits for it (press would wait for the slide).
    */
   static Form selectToForm(String text) {
      moveTo(text);
      DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
      display.keyPressed(FIRE);
      display.keyReleased(FIRE);
      return form();
   }

   /** Chooses this entry of the open sub-menu with the keypad. */
   static void choose(String label) {
      int i = menuItems(GameCanvas.currentScreen.subMenu).indexOf(label);
      while (GameCanvas.currentScreen.subMenu.selectedIndex < i) press(DOWN);
      press(FIRE);
   }

   /** A seed user's session key at the stand-in, from its login call. */
   static String session(String account, String password) throws Exception {
      String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))));
      return server.call("/CL.do", "user=" + account + "&password=" + md5).replaceAll(".*\"session_key\":\"([^\"]*)\".*", "$1");
   }

   /** Waits for a dialog with this text (one that is closing may still show before it). */
   static void expectDialog(final String text) {
      waitFor("the dialog " + text, () -> text.equals(dialogText()));
   }

   /** Closes the dialog shown with the left soft key (an info dialog may close itself first). */
   static void dismiss() {
      if (dialogText() != null) press(LEFT_SOFT);
      waitFor("the dialog to close", () -> dialogText() == null);
   }

   /** The stand-in's live blog or album of this owner with this title, or null. */
   static StandInServer.Obj titled(String kind, long owner, String title) {
      for (StandInServer.Obj o : server.find(kind)) if (o.owner == owner && o.title.equals(title)) return o;
      return null;
   }

   /** The stand-in's newest live item of this kind. */
   static StandInServer.Obj last(String kind) {
      List<StandInServer.Obj> all = server.find(kind);
      return all.get(all.size() - 1);
   }

   /** An upload of a small image into this album by the user of this session; gives the photo id. */
   static long upload(String session, long album) throws Exception {
      for (int rgb = 0x336699; ; rgb += 0x010203) { // the stand-in's form body can't carry an '&' byte
         BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
         image.setRGB(0, 0, rgb);
         ByteArrayOutputStream png = new ByteArrayOutputStream();
         ImageIO.write(image, "png", png);
         String bytes = new String(png.toByteArray(), "ISO-8859-1");
         if (bytes.indexOf('&') < 0) return Long.parseLong(call(session, "photos.upload", "aid=" + album + "&upload=" + bytes).replaceAll("\\{\"pid\":(\\d+).*", "$1"));
      }
   }

   /** A REST call made by the user of this session, as the web site or another phone would make it. */
   static String call(String session, String method, String params) {
      return server.call("/restserver.do", "session_key=" + session + "&method=" + method + "&" + params);
   }
}
