package com.meltavex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J25: the new-version check, weekly after the home feed loads and from the menu; steps in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J25UpdateCheckTest extends AppHarness {
   static final String NEWER = "发现新版本（Build 20100301），请到 http://m.sns.example 下载。";

   @BeforeClass
   public static void startProgram() throws Exception {
      start("--rms", "file");
      waitScreen(LoginScreen.class);
   }

   @Test
   public void a_weeklyCheckAfterTheFeedThenTheMenu() {
      press(RIGHT_SOFT);
      form("alice", "alice123");
      command("登录");
      waitScreen(StatusFeedScreen.class);
      assertEquals(NEWER, waitDialog()); // never checked before: the weekly check runs
      assertTrue(System.currentTimeMillis() - ListPage.lastUpdateCheck < 60000);
      press(LEFT_SOFT);
      waitFor("the dialog to close", () -> dialogText() == null);
      menu("检查新版本");
      assertEquals(NEWER, waitDialog());
   }

   /** The time of the last check is kept with the traffic counts, so the next start within the week does not check. */
   @Test
   public void b_nextStartWithinTheWeekDoesNotCheck() throws Exception {
      press(LEFT_SOFT);
      waitFor("the dialog to close", () -> dialogText() == null);
      menu("退出");
      press(LEFT_SOFT);
      waitFor("the program to end", AppHarness::destroyed);
      String next = nextStart("--rms", "file");
      assertTrue(next, next.startsWith("StatusFeedScreen | 新鲜事 | [你正在做什么？") && next.endsWith(" | null"));
   }
}
