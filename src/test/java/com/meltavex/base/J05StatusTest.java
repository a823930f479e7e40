/*
 * Sets the account's status three ways: from the feed menu, from the feed's right soft key after a
 * reply, and from the own home page menu. It also checks that an all-blank status is refused by
 * the form. send() fills the status form, accepts the success dialog and waits for it to close,
 * leaving the screen as it was before. lastStatus() reads the newest status stored on the server.
 */
package com.meltavex.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInServer.Obj;

/** J5: 改状态 from the feed tab (menu and soft key) and from the own home page. One run, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J05StatusTest extends AppHarness {
   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      act("bob", "bob123", "method=users.setStatus&status=在跑步");
      logIn("alice", "alice123");
   }

   static Obj lastStatus() {
      return server.find("status").get(server.find("status").size() - 1);
   }

   static void send(String text) {
      assertEquals("发布状态", form(text).getTitle());
      command("确定");
      assertEquals("更新状态成功^^", waitDialog());
      press(LEFT_SOFT);
      waitFor("the dialog to close", () -> dialogText() == null);
   }

   @Test
   public void a_theFeedMenuSetsTheStatus() {
      menu("改状态");
      // The ampersand, equals and percent signs check that the text reaches the server whole and
      // is not split up as request parameters.
      send("今天开会&聚餐=100%");
      assertEquals("今天开会&聚餐=100%", lastStatus().content);
      assertEquals(1001, lastStatus().owner);
      assertEquals("今天开会&聚餐=100%", LoginScreen.statusText);
      assertArrayEquals(new String[] { "菜单", "状态" }, softKeys()); // issue 9, slip 1
   }

   @Test
   public void b_theSoftKeyAfterAReplyStillSetsTheStatus() {
      subMenu("在跑步", "添加回复");
      form("跑了多远？");
      command("确定");
      waitFor("the reply", () -> server.find("sreply").size() == 1);
      press(RIGHT_SOFT);
      send("下班了");
      assertEquals("下班了", lastStatus().content);
      // Still one reply shows the soft key published a status and sent no second reply.
      assertEquals(1, server.find("sreply").size());
   }

   @Test
   public void c_anEmptyStatusIsRejectedByTheForm() {
      press(RIGHT_SOFT);
      Form f = form("   ");
      command("确定");
      waitFor("the alert", () -> current() instanceof Alert);
      assertEquals("内容不能为空...", ((Alert) current()).getString());
      command("OK");
      waitFor("the form again", () -> current() == f);
      command("取消");
      waitScreen(StatusFeedScreen.class);
      // The newest status is unchanged, so the blank text never reached the server.
      assertEquals("下班了", lastStatus().content);
   }

   @Test
   public void d_theOwnHomePageSetsTheStatusAndShowsIt() {
      tab(HomePage.class);
      menu("改状态");
      send("在家");
      assertEquals("在家", lastStatus().content);
      assertTrue(rows().get(0), rows().get(0).contains("在家"));
   }
}
