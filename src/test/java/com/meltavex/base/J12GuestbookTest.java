/*
 * Tests the guestbook in one session. Setup has bob post 12 entries on alice's board. Only the
 * last entry, "留言12", is a whisper. Step a pages through the board, then adds a whisper of alice's
 * own and a plain reply to bob. Step b answers a whisper, and step c sends an empty text that the
 * form refuses. Step d opens bob's empty board from one of his entries and posts there. Step e
 * walks back to alice's board and checks that her cached first page survived. assertGossip checks
 * stored entries by index from the end.
 */
package com.meltavex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.ui.GuestbookScreen;

import standin.StandInServer.Obj;

/** J12: the guestbook. Bob writes on alice's board through the stand-in; steps share one program run, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J12GuestbookTest extends AppHarness {
   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      // type is 1 only for i = 12, so only the newest entry is a whisper.
      for (int i = 1; i <= 12; i++) act("bob", "bob123", "method=phoneclient.postGossip&uid=1001&r_id=&content=留言" + i + "&type=" + (i == 12 ? 1 : 0));
      logIn("alice", "alice123");
      tab(HomePage.class);
      // Row 0 is there before the profile arrives, so more than one row means the profile has
      // loaded.
      waitFor("the profile", () -> rows().size() > 1);
   }

   @Test
   public void a_readMorePostAndReply() {
      pick("留言板");
      waitScreen(GuestbookScreen.class);
      assertEquals("我的留言板", title());
      List<String> rows = rows();
      assertEquals(12, rows.size()); // 写新留言, the first page of 10, newest first, and the more row
      assertTrue(rows.get(0).startsWith("写新留言"));
      assertTrue(rows.get(1), rows.get(1).startsWith("(悄悄话) 留言12") && rows.get(1).contains("李小波"));
      // Rows 1 to 10 hold 留言12 down to 留言3.
      assertTrue(rows.get(10), rows.get(10).startsWith("留言3 "));
      assertTrue(rows.get(11).startsWith("显示更多留言..."));
      pick("显示更多留言...");
      waitScreen(GuestbookScreen.class);
      // The more row gives way to 留言2 and 留言1, so 12 - 1 + 2 = 13 rows.
      assertEquals(13, rows().size());
      assertTrue(rows().get(11).startsWith("留言2 ") && rows().get(12).startsWith("留言1 "));

      pick("写新留言");
      Form f = form("阿爱自己写");
      assertEquals("写新留言", f.getTitle());
      ((ChoiceGroup) f.get(1)).setSelectedIndex(0, true);
      // Index 0 of the form's choice was selected above, which makes this post a whisper stored
      // with type 1.
      command("发送");
      assertEquals("留言成功", closeDialog());
      assertTrue(rows().get(1), rows().get(1).startsWith("(悄悄话) 阿爱自己写[手机发送]"));
      // The selection moves to the new post at row 1.
      assertEquals(1, GameCanvas.currentScreen.selectedIndex);
      assertGossip(-1, 1001, 0, 1, "阿爱自己写");

      pick("留言11");
      assertEquals(Arrays.asList("回复李小波", "李小波的主页"), menuItems(GameCanvas.currentScreen.subMenu));
      // FIRE takes the first sub-menu entry, 回复李小波.
      press(FIRE);
      form("回复波");
      command("发送");
      assertEquals("留言成功", closeDialog());
      assertTrue(rows().get(1), rows().get(1).startsWith("回复 李小波：回复波[手机发送]"));
      // 留言11 is not a whisper, so the reply is stored with bob as rid and type 0.
      assertGossip(-1, 1001, 1002, 0, "回复波");
      assertEquals(512, server.find("notice").get(server.find("notice").size() - 1).type);
   }

   @Test
   public void b_aWhisperIsAnsweredAsAWhisper() {
      pick("(悄悄话) 留言12");
      press(FIRE);
      Form f = form("悄悄回");
      assertEquals("悄悄话", ((StringItem) f.get(1)).getText()); // no choice: a fixed label
      command("发送");
      assertEquals("留言成功", closeDialog());
      assertTrue(rows().get(1), rows().get(1).startsWith("(悄悄话) 回复 李小波：悄悄回"));
      // A reply to a whisper is stored as a whisper, with type 1.
      assertGossip(-1, 1001, 1002, 1, "悄悄回");
      // 10 cached entries plus the 3 posts from steps a and b make 13.
      assertEquals(13, HomePage.ownMessages.length); // each post went in front of the cached first page of 10
   }

   @Test
   public void c_emptyMessageIsRejectedByTheForm() {
      // The stored count is taken first so the end of the step can show that nothing was added.
      int stored = server.find("gossip").size();
      pick("写新留言");
      Form f = form("  ");
      command("发送");
      waitFor("the alert", () -> current() instanceof Alert);
      assertEquals("内容不能为空...", ((Alert) current()).getString());
      command("OK");
      // OK returns to the same form object, and 取消 then leaves it without posting.
      waitFor("the form again", () -> current() == f);
      command("取消");
      waitScreen(GuestbookScreen.class);
      assertEquals(stored, server.find("gossip").size());
   }

   @Test
   public void d_anotherUsersEmptyBoard() {
      pick("留言10");
      // DOWN moves from 回复李小波 to the second sub-menu entry.
      press(DOWN, FIRE); // 李小波的主页
      waitFor("bob's page", () -> GameCanvas.currentScreen instanceof HomePage && rows().size() > 1);
      pick("留言板");
      waitScreen(GuestbookScreen.class);
      assertEquals("李小波 的留言板", title());
      // Only the 写新留言 row and the empty-board row are shown.
      assertEquals(2, rows().size());
      assertTrue(rows().get(1), rows().get(1).startsWith("该用户没有留言。"));
      pick("写新留言");
      form("给波留言");
      command("发送");
      assertEquals("留言成功", closeDialog());
      Obj g = server.find("gossip").get(server.find("gossip").size() - 1);
      assertEquals(Arrays.asList(1001L, 1002L, 0, "给波留言"), Arrays.asList(g.uid, g.owner, g.type, g.content));
      Obj n = server.find("notice").get(server.find("notice").size() - 1);
      assertEquals(Arrays.asList(16, 1002L), Arrays.asList(n.type, n.owner));
   }

   /** issue 13: loading bob's profile leaves alice's cached first page. */
   @Test
   public void e_ownBoardKeepsItsMessagesAfterAnotherUsersPage() {
      // Presses back until the screen is a HomePage for the logged-in user. Each press waits for
      // the screen it lands on to finish loading, so the loop test reads a settled screen.
      while (!(GameCanvas.currentScreen instanceof HomePage && LoginScreen.userId.equals(((HomePage) GameCanvas.currentScreen).userId))) {
         press(RIGHT_SOFT);
         waitFor("the page before", () -> !GameCanvas.currentScreen.waitingForResponse);
      }
      pick("留言板");
      waitScreen(GuestbookScreen.class);
      // Step b's whisper reply is still first, so loading bob's pages left alice's cached page in
      // place.
      assertTrue(rows().toString(), rows().get(1).startsWith("(悄悄话) 回复 李小波：悄悄回"));
      assertTrue(rows().get(rows().size() - 1).startsWith("显示更多留言..."));
   }

   /** The gossip stored at this index (negative: from the end) is by uid on alice's board. */
   static void assertGossip(int at, long uid, long rid, int whisper, String text) {
      List<Obj> all = server.find("gossip");
      // A negative index counts from the end, so -1 means the last entry.
      Obj g = all.get(at < 0 ? all.size() + at : at);
      // owner is always 1001, because every entry checked here is on alice's board.
      assertEquals(Arrays.asList(uid, 1001L, rid, whisper, text), Arrays.asList(g.uid, g.owner, g.rid, g.type, g.content));
   }
}
