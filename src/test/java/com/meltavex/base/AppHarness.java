package com.meltavex.base;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import standin.StandInServer;

/**
 * Base of the job tests: the stand-in server in-process, the MIDlet in headless MicroEmulator started with the
 * README's arguments, and drivers that go through the emulator's own input path (keys, taps and commands are
 * queued on its event thread and reach GameCanvas / the forms' own handlers). One app per JVM.
 */
public abstract class AppHarness {
   /** MicroEmulator key codes, as GameCanvas.handleKey reads them. */
   public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
   public static StandInServer server;
   public static long timeout = 10000;
   /** What the emulator was told to show outside the MIDlet (platform requests, errors), in order. */
   public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

   /** Starts the stand-in on a free port, then the MIDlet against it; extra emulator arguments go first. */
   public static void start(String... extra) throws Exception {
      server = StandInServer.start(0);
      server.pollHold = 300;
      startApp(server.port(), extra);
   }

   /** Starts the MIDlet against a stand-in at this port, as the README starts it, and waits for its canvas. */
   public static void startApp(int port, String... extra) throws Exception {
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", String.valueOf(port));
      if (System.getProperty("harness.home") == null) { // the emulator's files and record stores stay in this run
         System.setProperty("harness.home", Files.createTempDirectory("me-home").toString());
      }
      System.setProperty("user.home", System.getProperty("harness.home"));
      List<String> args = new ArrayList<String>(Arrays.asList(extra));
      args.addAll(Arrays.asList("--appclassloader", "system", "--propertiesjad", "src/main/resources/meltavex.jad",
            "--resizableDevice", "240", "320", "--impl", "org.microemu.cldc.file.FileSystem", "com.meltavex.base.Renren"));
      Message.addListener((level, title, text, e) -> messages.add(text));
      org.microemu.app.Headless.main(args.toArray(new String[0]));
      waitFor("the program's canvas", () -> current() == GameLoop.canvas && GameCanvas.currentScreen != null);
   }

   /**
    * Starts the program once more in a new JVM (a user's next start) against this stand-in, with the same emulator
    * home and these extra emulator arguments; gives what it showed once settled: page class | title | rows | dialog.
    */
   public static String nextStart(String... extra) throws Exception {
      return nextStart(AppHarness.class, server.port(), extra);
   }

   /** As nextStart, but the new JVM runs main of this class (args: port, extra) against a stand-in at this port. */
   public static String nextStart(Class<?> main, int port, String... extra) throws Exception {
      List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), "-Djava.awt.headless=true",
            "-Dharness.home=" + System.getProperty("harness.home"), main.getName(), String.valueOf(port)));
      cmd.addAll(Arrays.asList(extra));
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      String out = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next();
      p.waitFor();
      int at = out.lastIndexOf("SETTLED ");
      if (at < 0) throw new AssertionError("the next start did not settle:\n" + out);
      return out.substring(at + 8, out.indexOf('\n', at));
   }

   /** The next start's JVM: args = stand-in port, extra emulator arguments. */
   public static void main(String[] args) throws Exception {
      try {
         startApp(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
         long since = System.currentTimeMillis(), end = since + timeout;
         for (String last = ""; System.currentTimeMillis() < end; sleep(100)) {
            ListPage p = GameCanvas.currentScreen;
            String now = p.getClass().getSimpleName() + " | " + title() + " | " + rows() + " | " + dialogText();
            if (!now.equals(last) || p.waitingForResponse) since = System.currentTimeMillis();
            last = now;
            if (System.currentTimeMillis() - since > 1000) {
               System.out.println("SETTLED " + now);
               break;
            }
         }
      } finally {
         System.exit(0);
      }
   }

   @AfterClass
   public static void stopServer() {
      if (server != null) server.stop();
   }

   // ---- waits ----

   public static void waitFor(String what, BooleanSupplier cond) {
      long end = System.currentTimeMillis() + timeout;
      while (!cond.getAsBoolean()) {
         if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; " + describe());
         sleep(40);
      }
   }

   /** Waits until the page shown is of this class, no request is pending on it and no dialog is sliding in. */
   public static <T extends ListPage> T waitScreen(final Class<T> type) {
      waitFor(type.getSimpleName(), () -> type.isInstance(GameCanvas.currentScreen) && current() == GameLoop.canvas
            && !GameCanvas.currentScreen.waitingForResponse);
      return type.cast(GameCanvas.currentScreen);
   }

   /** Waits for a dialog and gives its text. */
   public static String waitDialog() {
      waitFor("a dialog", () -> dialogText() != null);
      return dialogText();
   }

   public static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }

   // ---- drivers ----

   /** Presses and releases keys, each through the emulator's display, and waits until they are handled. */
   public static void press(int... codes) {
      for (int code : codes) {
         access().keyPressed(code);
         access().keyReleased(code);
         settle();
      }
   }

   public static void tap(int x, int y) {
      access().pointerPressed(x, y);
      access().pointerReleased(x, y);
      settle();
   }

   /** Opens the page's menu with the left soft key, moves to the label with the down key and selects it. */
   public static void menu(String label) {
      press(LEFT_SOFT);
      if (!GameCanvas.currentScreen.scrollMenu.visible) throw new AssertionError("the menu did not open; " + describe());
      List<String> items = menuItems(GameCanvas.currentScreen.scrollMenu);
      int i = items.indexOf(label);
      if (i < 0) throw new AssertionError("no menu entry " + label + " in " + items);
      for (int n = 0; n < items.size() && GameCanvas.currentScreen.scrollMenu.selectedIndex != i; n++) press(DOWN);
      press(LEFT_SOFT);
   }

   /** The form on the display; its fields are filled in the order given (null leaves a field). */
   public static Form form(String... texts) {
      waitFor("a form", () -> current() instanceof Form);
      Form f = (Form) current();
      int t = 0;
      for (int i = 0; i < f.size() && t < texts.length; i++) {
         Item item = f.get(i);
         if (item instanceof TextField && texts[t++] != null) ((TextField) item).setString(texts[t - 1]);
      }
      return f;
   }

   /** Fires the command with this label on the current form or text box, through the display. */
   public static void command(String label) {
      Displayable d = current();
      List<Object> commands = new ArrayList<Object>((Vector<?>) call(d, Displayable.class, "getCommands"));
      commands.add(Alert.DISMISS_COMMAND);
      for (Object c : commands) {
         if (((Command) c).getLabel().equals(label)) {
            access().commandAction((Command) c, d);
            settle();
            return;
         }
      }
      throw new AssertionError("no command " + label + " on " + d);
   }

   // ---- what the screen holds ----

   public static Displayable current() {
      DisplayAccess a = MIDletBridge.getMIDletAccess() == null ? null : access();
      return a == null ? null : a.getCurrent();
   }

   /** The MIDlet has been destroyed (the emulator's launcher took over). */
   public static boolean destroyed() {
      return MIDletBridge.getCurrentMIDlet() != GameCanvas.midlet;
   }

   public static String title() {
      ListPage p = GameCanvas.currentScreen;
      return p.pageTitle != null ? p.pageTitle : p.imageCarousel != null ? p.imageCarousel.title : null;
   }

   /** The text of each row of the page shown: every string the row holds, joined. */
   public static List<String> rows() {
      List<String> rows = new ArrayList<String>();
      ListPage p = GameCanvas.currentScreen;
      for (int i = 0; i < p.itemCount; i++) rows.add(text(p.menuItems.elementAt(i)));
      return rows;
   }

   public static String dialogText() {
      String[] lines = (String[]) get(GameCanvas.dialog, "lines"); // null until the first dialog has its text
      return GameCanvas.dialog.visible && lines != null ? String.join("", lines) : null;
   }

   /** {left, right} soft-key labels of the page shown. */
   public static String[] softKeys() {
      ListPage p = GameCanvas.currentScreen;
      return p.softKeys == null ? null : new String[] { p.softKeys.leftLabel, p.softKeys.rightLabel };
   }

   public static List<String> menuItems(Object scrollMenu) {
      return Arrays.asList((String[]) get(scrollMenu, "items"));
   }

   static String text(Object row) {
      StringBuilder b = new StringBuilder();
      for (Class<?> c = row.getClass(); c != Object.class; c = c.getSuperclass())
         for (Field f : c.getDeclaredFields()) {
            Object v = Modifier.isStatic(f.getModifiers()) ? null : get(row, f);
            if (v instanceof String) b.append(v).append(' ');
            if (v instanceof String[]) b.append(String.join("", (String[]) v)).append(' ');
         }
      return b.toString();
   }

   static String describe() {
      ListPage p = GameCanvas.currentScreen;
      return "display: " + current() + ", page: " + (p == null ? null : p.getClass().getSimpleName() + " " + title()
            + " waiting=" + p.waitingForResponse + " rows=" + rows()) + ", dialog: " + dialogText();
   }

   // ---- a second user, and the way to the tabs ----

   /** Logs a seed user in to the stand-in (as the login form would) and makes one REST call for them; gives its JSON. */
   static String act(String account, String password, String call) throws Exception {
      StringBuilder md5 = new StringBuilder();
      for (byte x : java.security.MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))) md5.append(String.format("%02x", x & 0xFF));
      String key = server.call("/CL.do", "user=" + account + "&password=" + md5).replaceAll(".*\"session_key\":\"(\\w+)\".*", "$1");
      return server.call("/restserver.do", "session_key=" + key + "&v=1.1&format=json&" + call);
   }

   /** Logs in through the login form, waits for the news feed and closes the first start's new-version notice. */
   static void logIn(String account, String password) {
      waitScreen(LoginScreen.class);
      press(RIGHT_SOFT);
      form(account, password);
      command("登录");
      waitScreen(StatusFeedScreen.class);
      waitDialog();
      press(LEFT_SOFT);
      waitFor("the dialog to close", () -> dialogText() == null);
   }

   /** Turns the tab strip to the right, a page at a time, until this tab page shows. */
   static void tab(Class<? extends ListPage> page) {
      for (int i = 0; i < 6 && !page.isInstance(GameCanvas.currentScreen); i++) {
         press(RIGHT);
         waitFor("the tab strip", () -> get(com.meltavex.ui.ImageCarousel.class, "scrollingLeft").equals(false)
               && !GameCanvas.currentScreen.waitingForResponse);
      }
      waitScreen(page);
   }

   /** Moves the selection with the up/down keys to the first row holding this text; gives its index. */
   static int select(String text) {
      int r = 0;
      while (r < rows().size() && !rows().get(r).contains(text)) r++;
      if (r == rows().size()) throw new AssertionError("no row " + text + " in " + rows());
      while (GameCanvas.currentScreen.selectedIndex < r) press(DOWN);
      while (GameCanvas.currentScreen.selectedIndex > r) press(UP);
      return r;
   }

   /** Selects the row holding this text, opens its sub-menu with the select key and picks the entry with it. */
   static void subMenu(String row, String entry) {
      select(row);
      press(FIRE);
      List<String> items = menuItems(GameCanvas.currentScreen.subMenu);
      if (!items.contains(entry)) throw new AssertionError("no sub-menu entry " + entry + " in " + items);
      while (!items.get(GameCanvas.currentScreen.subMenu.selectedIndex).equals(entry)) press(DOWN);
      press(FIRE);
   }

   /** Selects the first row holding this text and presses the select key on it. */
   static void pick(String text) {
      select(text);
      press(FIRE);
   }

   /** Waits for a dialog, confirms it with the left soft key and waits until it has slid away; gives its text. */
   static String closeDialog() {
      String text = waitDialog();
      press(LEFT_SOFT);
      waitFor("the dialog to close", () -> dialogText() == null);
      return text;
   }

   // ---- plumbing ----

   private static DisplayAccess access() {
      return MIDletBridge.getMIDletAccess().getDisplayAccess();
   }

   /** Waits until the emulator's event thread has handled what was queued before, and the page slide is done. */
   private static void settle() {
      final CountDownLatch done = new CountDownLatch(1);
      Display.getDisplay(GameCanvas.midlet).callSerially(done::countDown);
      waitFor("the event thread", () -> done.getCount() == 0 || destroyed());
      waitFor("the page slide", () -> (Integer) get(GameCanvas.class, "transitionState") == 0);
   }

   static Object get(Object o, String name) {
      for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass())
         try {
            return get(o, c.getDeclaredField(name));
         } catch (NoSuchFieldException e) {
            // look in the superclass
         }
      throw new AssertionError("no field " + name);
   }

   private static Object get(Object o, Field f) {
      try {
         f.setAccessible(true);
         return f.get(o instanceof Class ? null : o);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   private static Object call(Object o, Class<?> c, String name) {
      try {
         Method m = c.getDeclaredMethod(name);
         m.setAccessible(true);
         return m.invoke(o);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }
}
