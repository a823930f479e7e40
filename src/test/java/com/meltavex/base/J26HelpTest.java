package com.meltavex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.api.ApiClient;
import com.meltavex.api.RequestManager;
import com.meltavex.ui.DialogConstants;
import com.meltavex.ui.HelpMenu;
import com.meltavex.ui.NoticePage;

/** J26: help from the news feed's menu: feedback, traffic statistics, the text pages; steps in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J26HelpTest extends AppHarness {
   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      logIn("alice", "alice123");
   }

   /** Selects the help row at this index with the keypad and gives the page it opens. */
   static ListPage open(int row) {
      while (GameCanvas.currentScreen.selectedIndex < row) press(DOWN);
      press(FIRE);
      return waitScreen(NoticePage.class);
   }

   @Test
   public void a_helpShowsTrafficAndFaqAndFeedbackGoesToThePlatform() {
      menu("帮助");
      HelpMenu help = waitScreen(HelpMenu.class);
      open(1);
      assertEquals("流量统计", title());
      assertTrue(rows().get(0), rows().get(0).startsWith(traffic()));
      press(RIGHT_SOFT);
      assertSame(help, waitScreen(HelpMenu.class));
      open(4);
      assertEquals("常见问题解答(FAQ)", title());
      assertTrue(rows().get(0).startsWith("Q:人人手机客户端要收费吗？"));
      press(RIGHT_SOFT);
      waitScreen(HelpMenu.class);
      while (help.selectedIndex > 0) press(UP);
      press(FIRE);
      waitFor("the feedback page request", () -> messages.toString().contains("help/guestbook.do?sid=" + LoginScreen.sessionKey));
      press(RIGHT_SOFT);
      waitScreen(StatusFeedScreen.class);
   }

   /** issue 13: the update check's save of the stats between two looks adds only the bytes of its own exchange. */
   @Test
   public void c_eachByteIsCountedOnceInTheTraffic() {
      int before = total();
      menu("检查新版本");
      assertEquals(J25UpdateCheckTest.NEWER, closeDialog());
      menu("帮助");
      open(1);
      assertTrue(rows().get(0), rows().get(0).startsWith(traffic()));
      assertTrue(before + " then " + total(), total() - before < 1024);
      press(RIGHT_SOFT);
      waitScreen(HelpMenu.class);
      press(RIGHT_SOFT);
   }

   /** issue 17 finds 22, 26: up at the top and down past the bottom of the one tall FAQ row keep it selected. */
   @Test
   public void d_theFaqRowStaysSelectedAtBothEnds() {
      menu("帮助");
      waitScreen(HelpMenu.class);
      ListPage faq = open(4);
      press(UP);
      sleep(200);
      assertEquals(0, faq.selectedIndex);
      for (int i = 0; i < 40; i++) {
         press(DOWN);
         sleep(100);
      }
      assertEquals(0, faq.selectedIndex);
      assertTrue(faq.scrollOffset + ListPage.itemHeight(faq.menuItems.elementAt(0)) <= faq.contentEndY - faq.contentBeginY);
   }

   /** The month's bytes: the stored count and those since it was saved. */
   static int total() {
      return Renren.currentTraffic + RequestManager.bytesSent + RequestManager.bytesReceived;
   }

   /** What the traffic page is to show. */
   static String traffic() {
      return "当月流量：" + total() / 1024 + "KB 上月流量：" + Renren.previousTraffic / 1024 + "KB";
   }

   /** issue 9 slip 11: the FAQ page the 911345 error opens through the history leaves it again on back. */
   @Test
   public void b_faqFromTheErrorPathLeavesTheHistory() {
      tab(HomePage.class);
      waitFor("the profile rows", () -> rows().toString().contains("个人信息"));
      select("个人信息");
      press(FIRE);
      ListPage info = waitScreen(com.meltavex.ui.FreshNewsPage.class);
      ApiClient.errorCode = 911345; // set by no call: the error path is reached as a server error would reach it
      GameCanvas.dialog.show(DialogConstants.TYPE_CONFIRM, "网络错误");
      press(LEFT_SOFT);
      waitScreen(NoticePage.class);
      assertEquals("常见问题解答(FAQ)", title());
      press(RIGHT_SOFT);
      assertSame(info, waitScreen(com.meltavex.ui.FreshNewsPage.class));
      press(RIGHT_SOFT);
      waitScreen(HomePage.class);
      assertEquals(1, GameCanvas.screens.size());
   }
}
