/*
 * Starts the program with record stores kept on file and checks start-up. The splash gives way to
 * the login screen. A remembered account logs in again at the next start without the form, and one
 * the server now refuses is reported once and then forgotten. The tests depend on each other in
 * name order, since the second leaves a remembered login on file that the third relies on.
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

import com.meltavex.ui.LoadingCanvas;

/** J1: start-up. Record stores on file, as in the emulator's phone window, so a next start finds them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J01StartTest extends AppHarness {
   @BeforeClass
   public static void startProgram() throws Exception {
      start("--rms", "file");
   }

   @Test
   public void a_splashThenLoginScreen() {
      waitScreen(LoginScreen.class);
      assertArrayEquals(new String[] { "菜单", "登录" }, softKeys());
      assertEquals(null, dialogText());
      // Scans every live thread's stack until no frame belongs to the splash canvas, so the splash
      // thread has really stopped and not just left the screen.
      waitFor("the splash to stop", () -> Thread.getAllStackTraces().values().stream()
            .flatMap(Arrays::stream).noneMatch(e -> e.getClassName().equals(LoadingCanvas.class.getName())));
   }

   @Test
   public void b_rememberedAccountLogsInAtTheNextStart() throws Exception {
      logIn("alice", "alice123");
      menu("退出");
      assertTrue(waitDialog().startsWith("真的要退出"));
      press(LEFT_SOFT);
      waitFor("the program to end", AppHarness::destroyed);

      // Clearing the recorded client info lets the model check below prove that a fresh login
      // happened during the next start.
      server.user("alice").info.clear();
      String next = nextStart("--rms", "file");
      assertTrue(next, next.startsWith("StatusFeedScreen | 新鲜事 | [你正在做什么？"));
      assertEquals("MicroEmulator", server.user("alice").info.get("model")); // logged in again, with no form
   }

   @Test
   public void c_rememberedAccountTheServerRefusesIsForgotten() throws Exception {
      server.user("alice").md5 = "changed";
      String next = nextStart("--rms", "file");
      assertTrue(next, next.startsWith("LoginScreen | null | [] | 帐号或密码错误"));
      next = nextStart("--rms", "file");
      assertTrue(next, next.startsWith("LoginScreen | null | [] | null"));
   }
}
