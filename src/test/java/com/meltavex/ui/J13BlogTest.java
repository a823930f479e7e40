/*
 * Drives alice's side of blogs against seeded server data. Setup has bob write a blog, dave
 * comment on it and alice write a draft, then logs alice in. Test a reads bob's blog from the news
 * feed, comments, replies to dave and shares it. Test b goes back to bob's list and opens his
 * password-protected blog, and test c returns to alice's own list and deletes her draft. The tests
 * run in name order on one program run, and each starts on the screen the previous one left, so
 * their back-key counts depend on that order.
 */
package com.meltavex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.base.HomePage;
import com.meltavex.base.StatusFeedScreen;

import standin.StandInServer.Obj;

/** J13: alice reads bob's blogs (one with comments, one with a password), comments, replies, shares, deletes her own. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J13BlogTest extends MediaSteps {
   /**
    * Bob's seeded blog, against whose id the comments and the share are checked.
    */
   static Obj weekend;

   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      call(session("bob", "bob123"), "phoneclient.addBlog", "title=周末&content=去爬山了&cate_id=3");
      weekend = titled("blog", 1002, "周末");
      // Dave's comment gives the blog page the 赵大伟 row that test a reads at row 4 and later
      // replies to.
      call(session("dave", "dave123"), "phoneclient.addBlogComment", "uid=1002&bid=" + weekend.id + "&rid=&content=真好&type=0");
      call(session("alice", "alice123"), "phoneclient.addBlog", "title=草稿&content=要删掉&cate_id=0");
      login("alice", "alice123");
   }

   @Test
   public void a_friendsBlogIsReadCommentedRepliedToAndShared() {
      select("周末"); // bob's new blog in the news feed
      choose("李小波的主页");
      waitScreen(HomePage.class);
      waitFor("bob's profile rows", () -> rows().toString().contains("日志"));
      select("日志");
      waitScreen(DiaryPage.class);
      assertEquals("李小波 的日志", title());
      assertTrue(rows().get(0), rows().get(0).contains("周末") && rows().get(0).contains("旅行"));
      assertTrue(rows().get(1), rows().get(1).contains("私密日志") && rows().get(1).contains("[密码保护]"));
      select("周末");
      waitScreen(DiaryViewPage.class);
      assertTrue(rows().get(0), rows().get(0).contains("标题：周末") && rows().get(0).contains("李小波"));
      assertTrue(rows().get(1).contains("去爬山了"));
      assertTrue(rows().get(2).contains("分享该日志") && rows().get(3).contains("发表评论"));
      assertTrue(rows().get(4), rows().get(4).contains("赵大伟") && rows().get(4).contains("真好"));

      select("发表评论");
      form("好文");
      command("发送");
      waitScreen(DiaryViewPage.class);
      // Alice's comment lands at row 5, after dave's at row 4.
      assertTrue(rows().get(5), rows().get(5).contains("好文[手机发送]"));
      Obj comment = last("bcomment");
      assertEquals("好文", comment.content);
      assertEquals(1001, comment.uid);
      assertEquals(weekend.id, comment.parent);

      select("赵大伟");
      choose("回复赵大伟");
      form("同意");
      command("发送");
      waitScreen(DiaryViewPage.class);
      comment = last("bcomment");
      assertEquals("同意", comment.content);
      // The reply carries dave's uid 1004 as rid, whereas the plain comment above was checked by
      // its parent blog.
      assertEquals(1004, comment.rid);

      select("分享该日志");
      form("推荐");
      command("确定");
      expectDialog("分享成功^^");
      dismiss();
      Obj share = last("feed");
      assertEquals(21, share.type);
      assertEquals(1001, share.uid);
      assertEquals("推荐", share.content);
      // The share is a new feed entry from alice whose ref is bob's blog object itself.
      assertEquals(weekend, share.ref);
   }

   @Test
   public void b_protectedBlogOpensOnlyWithItsPassword() {
      // One back press leaves the blog page for bob's blog list, where the protected entry is.
      press(RIGHT_SOFT);
      waitScreen(DiaryPage.class);
      assertEquals("输入密码", selectToForm("私密日志").getTitle());
      form("guess");
      command("确定");
      expectDialog("密码验证失败:(");
      // A wrong password leaves the list in place behind the failure dialog, so the same entry can
      // be tried again.
      waitScreen(DiaryPage.class);
      dismiss();
      selectToForm("私密日志");
      form("secret");
      command("确定");
      waitScreen(DiaryViewPage.class);
      assertTrue(rows().get(1), rows().get(1).contains("这篇日志设了密码，密码是 secret。"));
   }

   @Test
   public void c_ownBlogIsDeleted() {
      // Three back presses unwind the blog page, bob's list and bob's home page, ending on the
      // feed.
      press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
      waitScreen(StatusFeedScreen.class);
      home();
      select("日志");
      DiaryPage list = waitScreen(DiaryPage.class);
      assertEquals("我的日志", title());
      select("草稿");
      waitScreen(DiaryViewPage.class);
      select("删除该日志");
      expectDialog("确定要删除该篇日志吗？");
      press(LEFT_SOFT);
      expectDialog("日志已成功删除^^");
      // Deleting returns to the same list object, and the draft is gone both on the server and
      // from the rows, leaving only the write entry.
      assertEquals(list, waitScreen(DiaryPage.class));
      assertNull(titled("blog", 1001, "草稿"));
      assertEquals("[写新日志      ]", rows().toString());
   }
}
