/*
 * Covers a status's reply screen across one run, in name order. An unanswered status shows a
 * placeholder and takes a first reply. A status with 31 replies shows 30 and then appends the
 * rest. A reply to a reply records whose reply it answers, and a reply to a status deleted on the
 * server is taken back with an error. lonely and busy hold the server ids of the two statuses.
 */
package com.meltavex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.ui.FeedScreen;

import standin.StandInServer.Obj;

/** J6: a status's replies (FeedScreen): view, reply, reply to a reply, more, a failed reply. One run, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J06StatusRepliesTest extends AppHarness {
   static long lonely, busy;

   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      act("bob", "bob123", "method=users.setStatus&status=没人理");
      act("bob", "bob123", "method=users.setStatus&status=好热闹");
      // find lists statuses in the order they were made, so index 0 is the first status posted and
      // index 1 the second.
      lonely = server.find("status").get(0).id;
      busy = server.find("status").get(1).id;
      for (int i = 0; i < 31; i++) act("dave", "dave123", "method=users.replyStatus&status_id=" + busy + "&content=回" + i);
      logIn("alice", "alice123");
   }

   static Obj lastReply() {
      List<Obj> r = server.find("sreply");
      return r.get(r.size() - 1);
   }

   static void open(String status) {
      waitScreen(StatusFeedScreen.class);
      subMenu(status, "查看回复");
      waitScreen(FeedScreen.class);
      assertEquals(status, title());
   }

   @Test
   public void a_theRepliesShowAndAReplyIsSent() {
      open("没人理");
      assertTrue(rows().get(1), rows().get(1).contains("该条状态目前没有回复..."));
      press(FIRE);
      form("沙发");
      command("确定");
      waitFor("the reply", () -> lastReply().content.equals("沙发"));
      assertEquals(lonely, lastReply().parent);
      assertEquals(1001, lastReply().uid);
      // Two rows: the status header and the new reply, which replaced the placeholder.
      assertEquals(2, rows().size());
      assertTrue(rows().get(1), rows().get(1).contains("我") && rows().get(1).contains("沙发"));
      press(RIGHT_SOFT);
   }

   @Test
   public void b_moreRepliesAppendTheNextPage() {
      open("好热闹");
      // 32 rows are the header, the first 30 replies and the more row.
      assertEquals(32, rows().size());
      assertTrue(rows().get(1), rows().get(1).contains("赵大伟") && rows().get(1).contains("回0"));
      select("显示更多回复...");
      press(FIRE);
      waitScreen(FeedScreen.class);
      // After paging, the more row gives way to the last reply, so the count stays 32 with the
      // final reply in the last row.
      waitFor("the next page", () -> rows().size() == 32 && rows().get(31).contains("回30"));
   }

   @Test
   public void c_aReplyToAReplyNamesItsAuthor() {
      subMenu("回5", "回复赵大伟");
      form("你好");
      command("确定");
      waitFor("the reply", () -> lastReply().content.equals("你好"));
      assertEquals(busy, lastReply().parent);
      assertEquals(1004, lastReply().rid);
      // The new reply lands after the 32 rows shown and names the author it answers.
      assertTrue(rows().get(32), rows().get(32).contains("回复 赵大伟：你好"));
      subMenu("回5", "赵大伟的主页");
      waitScreen(HomePage.class);
      assertEquals("赵大伟", title());
      press(RIGHT_SOFT);
      waitScreen(FeedScreen.class);
   }

   @Test
   public void d_aFailedReplyIsTakenBackWithAnError() {
      server.find("status").get(1).dead = true; // bob deletes the status meanwhile
      select("添加回复");
      press(FIRE);
      form("还在吗");
      command("确定");
      assertEquals("回复失败，可能是网络中断:(", waitDialog());
      // Still 33 rows shows the failed reply's row was removed again.
      assertEquals(33, rows().size());
      assertEquals("你好", lastReply().content);
   }
}
