/*
 * Checks the login screen's menu before anyone logs in: its three entries, registration handing
 * off to the platform's web page, help opening its list and returning, and quit asking first.
 * Cancelling the question keeps the program running with no error code. Confirming ends it, so the
 * quit test has to come last in name order.
 */
package com.meltavex.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.api.ApiClient;
import com.meltavex.ui.HelpMenu;

/** J3: the login screen's guest menu; steps share one program run, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J03GuestMenuTest extends AppHarness {
   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      waitScreen(LoginScreen.class);
   }

   @Test
   public void a_registrationGoesToThePlatform() {
      press(LEFT_SOFT);
      assertEquals(Arrays.asList("免费注册", "帮助", "退出"), menuItems(GameCanvas.currentScreen.scrollMenu));
      assertArrayEquals(new String[] { "选择", "取消" }, softKeys());
      press(LEFT_SOFT);
      // Registration is the first entry, so the left soft key picks it; the test only watches the
      // logged messages for the platform request.
      waitFor("the platform request", () -> messages.toString().contains("http://m.sns.example/registermobile.do"));
      waitScreen(LoginScreen.class);
      assertArrayEquals(new String[] { "菜单", "登录" }, softKeys());
   }

   @Test
   public void b_helpListsItsPagesAndGoesBack() {
      menu("帮助");
      waitScreen(HelpMenu.class);
      assertEquals("帮助", title());
      assertEquals(6, rows().size());
      assertTrue(rows().toString(), rows().get(0).contains("意见反馈") && rows().get(5).contains("关于"));
      press(RIGHT_SOFT);
      waitScreen(LoginScreen.class);
   }

   @Test
   public void c_quitAsksFirstThenEnds() {
      menu("退出");
      assertTrue(waitDialog().startsWith("真的要退出"));
      // The right soft key cancels the quit dialog; later the left one confirms it.
      press(RIGHT_SOFT);
      waitFor("the dialog to close", () -> dialogText() == null);
      assertEquals(0, ApiClient.errorCode);
      waitScreen(LoginScreen.class);
      menu("退出");
      waitDialog();
      press(LEFT_SOFT);
      waitFor("the program to end", AppHarness::destroyed);
   }
}
