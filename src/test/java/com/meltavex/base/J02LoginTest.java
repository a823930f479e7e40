/*
 * Drives the login form within one program run. An empty account is stopped by a local alert, a
 * wrong password shows the server's error and leaves no session, and valid credentials land on the
 * news feed. Tests run in name order because each starts from the screen the previous one left.
 */
package com.meltavex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J2: the login form; its steps share one program run, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J02LoginTest extends AppHarness {
   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      waitScreen(LoginScreen.class);
   }

   @Test
   public void a_emptyAccountIsRejectedByTheForm() {
      // On the login screen the right soft key opens the form; the second test opens it with the
      // centre key instead.
      press(RIGHT_SOFT);
      Form f = form("", "alice123");
      assertEquals("登录", f.getTitle());
      command("登录");
      waitFor("the alert", () -> current() instanceof Alert);
      assertEquals("帐号不能为空...", ((Alert) current()).getString());
      command("OK");
      waitFor("the form again", () -> current() == f);
      command("取消");
      waitScreen(LoginScreen.class);
      // No login time on the server shows the request never left the client.
      assertEquals(null, server.user("alice").info.get("login_time"));
   }

   @Test
   public void b_wrongPasswordShowsTheServersError() {
      press(FIRE);
      form("alice", "nope");
      command("登录");
      assertEquals("帐号或密码错误", waitDialog());
      waitScreen(LoginScreen.class);
      press(LEFT_SOFT);
      waitFor("the dialog to close", () -> dialogText() == null);
      assertEquals("菜单", softKeys()[0]);
      // An empty session key shows the failed login stored nothing.
      assertEquals("", LoginScreen.sessionKey);
      assertEquals(null, server.user("alice").info.get("login_time"));
   }

   @Test
   public void c_seedUserLogsInToTheNewsFeed() {
      press(RIGHT_SOFT);
      form("alice", "alice123");
      command("登录");
      waitScreen(StatusFeedScreen.class);
      assertEquals("新鲜事", title());
      assertTrue(rows().get(0), rows().get(0).contains("你正在做什么？"));
      // The logged-in account's id is read from the login screen's static field.
      assertEquals("1001", LoginScreen.userId);
      assertNotNull(server.user("alice").info.get("login_time"));
      closeDialog(); // the first start's update check
   }
}
