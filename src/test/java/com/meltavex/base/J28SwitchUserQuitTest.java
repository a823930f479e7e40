package com.meltavex.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.api.ApiClient;
import com.meltavex.core.storage.RecordStoreUtil;
import com.meltavex.ui.DialogConstants;

/** J28: 切换用户 and 退出, with the record stores on file as in the phone window; steps in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J28SwitchUserQuitTest extends AppHarness {
   @BeforeClass
   public static void startProgram() throws Exception {
      start("--rms", "file");
   }

   /** The record stores that hold a record, sorted (the pages open the others again, empty, as they start). */
   static String stores() throws Exception {
      String[] names = RecordStore.listRecordStores();
      Arrays.sort(names);
      StringBuilder b = new StringBuilder();
      for (String name : names) {
         RecordStore store = RecordStore.openRecordStore(name, false);
         if (store.getNumRecords() > 0) b.append(b.length() == 0 ? "" : ", ").append(name);
         store.closeRecordStore();
      }
      return "[" + b + "]";
   }

   /** issue 9 slip 9: a confirmation cancelled by touch forgets its action, as one cancelled by key does. */
   @Test
   public void a_touchCancelledDialogForgetsItsAction() throws Exception {
      logIn("alice", "alice123");
      menu("切换用户");
      waitDialog();
      tap(GameCanvas.dialog.x + GameCanvas.dialog.width - 10, ListPage.screenHeight - 10);
      waitFor("the dialog to close", () -> dialogText() == null);
      assertEquals(0, ApiClient.errorCode);
      GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "提交留言失败，可能是网络中断"); // the next error dialog
      press(LEFT_SOFT);
      waitFor("the dialog to close", () -> dialogText() == null);
      assertSame(AppManager.statusFeedScreen, waitScreen(StatusFeedScreen.class));
      assertEquals("1001", LoginScreen.userId);
   }

   /** A switch of user from another tab: the next login starts on the first tab, and the tab strip with it. */
   @Test
   public void b_switchUserFromTheHomePageTab() {
      tab(HomePage.class);
      menu("切换用户");
      waitDialog();
      press(LEFT_SOFT);
      waitScreen(LoginScreen.class);
      waitFor("the dialog to close", () -> dialogText() == null);
      press(RIGHT_SOFT);
      form("alice", "alice123");
      command("登录");
      waitScreen(StatusFeedScreen.class); // within the week: no new-version notice this time
      press(RIGHT);
      waitScreen(HomePage.class);
      waitFor("the tab strip", () -> get(com.meltavex.ui.ImageCarousel.class, "scrollingLeft").equals(false));
      press(LEFT);
      waitScreen(StatusFeedScreen.class);
   }

   @Test
   public void c_switchUserClearsTheAccountThenQuitWithoutAutoLoginLeavesNothing() throws Exception {
      assertEquals("[account, rflow, rprofile]", stores());
      menu("切换用户");
      assertEquals("确定要更改用户吗？注销会清空当前用户的所有本地数据。", waitDialog());
      press(LEFT_SOFT);
      waitScreen(LoginScreen.class);
      waitFor("the dialog to close", () -> dialogText() == null);
      assertArrayEquals(new String[] { "菜单", "登录" }, softKeys());
      assertEquals("[rflow]", stores());

      press(RIGHT_SOFT);
      Form f = form();
      assertEquals("", ((TextField) f.get(0)).getString());
      form("bob", "bob123");
      ((ChoiceGroup) f.get(2)).setSelectedIndex(0, false); // 自动登录 off
      command("登录");
      waitScreen(StatusFeedScreen.class);
      assertEquals("1002", LoginScreen.userId);
      assertFalse(new String(RecordStoreUtil.readRecord("account"), "UTF-8").contains("bob123")); // issue 17 find 1
      waitFor("the feed", () -> rows().size() > 1);
      menu("退出");
      assertTrue(waitDialog().startsWith("真的要退出"));
      press(LEFT_SOFT);
      waitFor("the program to end", AppHarness::destroyed);
      assertEquals("LoginScreen | [rflow] | ", nextStart(J28SwitchUserQuitTest.class, server.port(), "--rms", "file"));
   }

   /** The next start: the page shown, the record stores and the account the login form offers. */
   public static void main(String[] args) throws Exception {
      startApp(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
      sleep(1000);
      String page = GameCanvas.currentScreen.getClass().getSimpleName() + " | " + stores() + " | ";
      press(FIRE);
      System.out.println("SETTLED " + page + ((TextField) form().get(0)).getString());
      System.exit(0);
   }
}
