/*
 * Builds a feed for the logged-in account through server calls made as two other seed accounts,
 * then drives the news feed tab: listing, each row's sub-menu, replies, paging and deleting. The
 * setup posts 17 filler statuses, a blog, a photo upload, a share of each and a last status, so
 * one page cannot hold them all. Tests run in name order on the same server state, so counts in
 * later tests depend on earlier ones.
 */
package com.meltavex.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.ui.AlbumScreen;
import com.meltavex.ui.DiaryViewPage;
import com.meltavex.ui.FeedEntry;
import com.meltavex.ui.FeedScreen;

/** J4: the news feed tab and its sub-menu; bob and dave make the feeds through the stand-in. One run, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J04FeedTest extends AppHarness {
   /** A 1x1 GIF, as the bytes of an uploaded photo. */
   static final String GIF = new String(new byte[] { 71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, -1, -1, -1, 0, 0, 0,
         44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59 }, java.nio.charset.StandardCharsets.ISO_8859_1);

   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      for (int i = 0; i < 17; i++) act("dave", "dave123", "method=users.setStatus&status=填充" + i);
      // Removes every non-digit from the reply to get the blog id, so any other digit in the reply
      // would join the id.
      String blog = act("bob", "bob123", "method=phoneclient.addBlog&title=游记&content=去了海边").replaceAll("\\D", "");
      // Keeps only the number after the aid key of the upload reply: the album that the second
      // share points at.
      String album = act("bob", "bob123", "method=photos.upload&upload=" + GIF).replaceAll(".*\"aid\":(\\d+).*", "$1");
      act("dave", "dave123", "method=phoneclient.share&type=1&id=" + blog + "&content=推荐日志");
      act("dave", "dave123", "method=phoneclient.share&type=8&id=" + album + "&content=推荐相册");
      act("bob", "bob123", "method=users.setStatus&status=在看书");
      logIn("alice", "alice123");
   }

   /**
    * select gives the index of the first row holding the text and moves the selection there, so
    * this also readies that row's sub-menu.
    */
   static FeedEntry entry(String text) {
      return (FeedEntry) GameCanvas.currentScreen.menuItems.elementAt(select(text));
   }

   @Test
   public void a_friendsFeedsShowAfterLoginAndABlogOpensFromIt() {
      assertEquals(22, rows().size());
      assertEquals("#李小波% 更新状态：在看书 回复(#0%)", entry("在看书").text.toString());
      assertTrue(rows().get(21), rows().get(21).contains("显示更多新鲜事..."));
      // Opening and then cancelling the menu must bring back the feed's own soft keys.
      press(LEFT_SOFT);
      assertArrayEquals(new String[] { "选择", "取消" }, softKeys());
      press(RIGHT_SOFT);
      assertArrayEquals(new String[] { "菜单", "状态" }, softKeys()); // issue 9, slip 1
      assertEquals("#李小波% 发表日志：#游记", entry("去了海边").text.toString());
      subMenu("去了海边", "浏览日志");
      waitScreen(DiaryViewPage.class);
      assertEquals("游记", title());
      assertTrue(rows().toString(), rows().get(1).contains("去了海边"));
      press(RIGHT_SOFT);
      waitScreen(StatusFeedScreen.class);
      assertArrayEquals(new String[] { "菜单", "状态" }, softKeys());
   }

   @Test
   public void b_eachFeedKindOpensItsOwnersPages() {
      subMenu("推荐日志", "浏览日志");
      assertEquals("1002", get(waitScreen(DiaryViewPage.class), "ownerId"));
      assertEquals("游记", title());
      press(RIGHT_SOFT);
      subMenu("推荐相册", "浏览相册");
      AlbumScreen album = waitScreen(AlbumScreen.class);
      assertEquals("手机相册", title());
      assertEquals("1002", get(album, "ownerId"));
      assertTrue(rows().toString(), rows().get(rows().size() - 1).contains("分享该相册"));
      press(RIGHT_SOFT);
      subMenu("推荐相册", "李小波的主页");
      waitScreen(HomePage.class);
      assertEquals("李小波", title());
      press(RIGHT_SOFT);
      subMenu("推荐相册", "赵大伟的主页");
      waitScreen(HomePage.class);
      assertEquals("赵大伟", title());
      press(RIGHT_SOFT);
      String upload = rows().get(4); // bob's upload: under his status and dave's two shares
      assertEquals("#李小波% 上传了 #1% 张照片到 #手机相册", entry(upload).text.toString());
      subMenu(upload, "浏览照片");
      // The photo row must open the same album as the album share did, compared through the
      // albumId of each album screen.
      assertEquals(get(album, "albumId"), get(waitScreen(AlbumScreen.class), "albumId"));
      press(RIGHT_SOFT);
      waitScreen(StatusFeedScreen.class);
   }

   @Test
   public void c_aReplyAddedFromTheFeedIsStoredAndCounted() {
      subMenu("在看书", "添加回复");
      form("什么书？");
      command("确定");
      waitScreen(StatusFeedScreen.class);
      // The test polls because the reply reaches the server after the feed screen is back.
      waitFor("the reply", () -> server.find("sreply").size() == 1);
      assertEquals("什么书？", server.find("sreply").get(0).content);
      // Index 17 is the status posted last in setup, after the 17 fillers at 0 to 16, since find
      // lists statuses in the order they were made.
      assertEquals(server.find("status").get(17).id, server.find("sreply").get(0).parent);
      assertEquals("#李小波% 更新状态：在看书 回复(#1%)", entry("在看书").text.toString());
      subMenu("在看书", "查看回复");
      waitScreen(FeedScreen.class);
      assertEquals("在看书", title());
      assertTrue(rows().get(1), rows().get(1).contains("什么书？"));
      press(RIGHT_SOFT);
      waitScreen(StatusFeedScreen.class);
   }

   @Test
   public void d_moreFeedsAppendTheNextPageOnce() {
      select("显示更多新鲜事...");
      press(FIRE);
      waitScreen(StatusFeedScreen.class);
      waitFor("the next page", () -> rows().size() == 23);
      assertTrue(rows().get(22), rows().get(22).contains("填充0"));
      // Counting the split pieces counts the filler rows; exactly 17 means the next page was
      // appended once and not twice.
      assertEquals(17, rows().toString().split("填充").length - 1);
   }

   @Test
   public void e_deleteDropsTheRowAndHidesTheFeedOnTheServer() {
      String id = entry("推荐日志").feedId;
      subMenu("推荐日志", "删除");
      assertFalse(rows().toString().contains("推荐日志"));
      // The count falls from 23 to 22, so only the one row went.
      assertEquals(22, GameCanvas.currentScreen.itemCount);
      // Hiding the feed on the server is a separate request, so the test waits for the feed id in
      // the account's hidden set.
      waitFor("the read mark", () -> server.user("alice").hidden.contains(Long.valueOf(id)));
   }
}
