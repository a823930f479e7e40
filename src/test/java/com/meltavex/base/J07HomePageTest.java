/*
 * Sets the account's status on the server, then logs in through the home page helper and checks
 * the own home page: the profile header, the soft keys and every row below the header in order.
 * Each row is opened with the keypad and must show its page class and title. Going back must
 * return the very same home page object.
 */
package com.meltavex.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.meltavex.ui.AlbumPage;
import com.meltavex.ui.ContactBackupPage;
import com.meltavex.ui.DiaryPage;
import com.meltavex.ui.FreshNewsPage;
import com.meltavex.ui.GuestbookScreen;
import com.meltavex.ui.RecentVisitorsForm;
import com.meltavex.ui.StatusListForm;

/** J7: the own home page tab 个人主页: the profile header, and each row opening its page and coming back. */
public class J07HomePageTest extends HomeSteps {
   @Test
   public void ownHomePageShowsTheProfileAndEachRowOpensItsPage() throws Exception {
      start();
      act("alice", "alice123", "method=users.setStatus&type=1&status=今天去爬山");
      HomePage home = home("alice", "alice123");
      assertEquals("个人主页", title());
      assertArrayEquals(new String[] { "菜单", "拍照" }, softKeys());
      assertTrue(rows().get(0), rows().get(0).contains("张小爱") && rows().get(0).contains("今天去爬山"));

      String[] labels = { "状态", "最近来访", "个人信息", "留言板", "日志", "相册", "备份通讯簿" };
      String[] titles = { "我的状态列表", "我的最近来访", "我的个人信息", "我的留言板", "我的日志", "我的相册", "备份通讯簿" };
      Class<?>[] pages = { StatusListForm.class, RecentVisitorsForm.class, FreshNewsPage.class, GuestbookScreen.class,
            DiaryPage.class, AlbumPage.class, ContactBackupPage.class };
      // One header row plus one row per label, so no row goes unchecked.
      assertEquals(labels.length + 1, rows().size());
      for (int i = 0; i < labels.length; i++) {
         assertEquals(labels[i], rows().get(i + 1).trim());
         open(labels[i], ListPage.class);
         // The exact class is compared because open only waits for some ListPage.
         assertSame(pages[i], GameCanvas.currentScreen.getClass());
         assertEquals(titles[i], title());
         assertSame(home, back(HomePage.class));
      }
   }
}
