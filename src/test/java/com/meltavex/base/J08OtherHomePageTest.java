/*
 * Runs one program session as alice and checks other users' home pages, each reached from her own
 * recent visitors list. The steps run in name order, and each one starts where the last one
 * stopped. Setup has carol, bob and dave view profile 1001, so all three are on alice's list. It
 * also has bob and alice post statuses, then leaves the program on that list. Step b leaves its
 * notice dialog open, so step c must wait for it to close before going back.
 */
package com.meltavex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.ui.DialogConstants;
import com.meltavex.ui.RecentVisitorsForm;

import standin.StandInServer.Obj;

/**
 * J8: another user's home page, opened from the own visitors: a friend's rows and 发站内信; a private stranger's 加为好友;
 * a friend who never posted a status.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J08OtherHomePageTest extends HomeSteps {
   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      act("carol", "carol123", "method=phoneclient.getProfile&uid=1001");
      act("bob", "bob123", "method=users.setStatus&type=1&status=周末加班");
      act("bob", "bob123", "method=phoneclient.getProfile&uid=1001");
      act("dave", "dave123", "method=phoneclient.getProfile&uid=1001"); // dave never posts a status
      act("alice", "alice123", "method=users.setStatus&type=1&status=在家");
      home("alice", "alice123");
      // Each step calls visit() from this list, so every step must come back here.
      open("最近来访", RecentVisitorsForm.class);
   }

   /**
    * Trims the padding off each row so that whole labels can be compared. It then drops row 0,
    * which holds the profile and latest status, so only the action rows remain. The trimming
    * changes the list that rows() returned, and the result is a view of that list.
    */
   static List<String> labels() {
      List<String> rows = rows();
      for (int i = 0; i < rows.size(); i++) rows.set(i, rows.get(i).trim());
      return rows.subList(1, rows.size());
   }

   @Test
   public void a_friendsPageShowsTheirProfileAndTakesASiteMessage() {
      visit("李小波");
      assertEquals("李小波", title());
      assertNull(softKeys());
      // Row 0 shows the status bob posted in setup.
      assertTrue(rows().get(0), rows().get(0).contains("周末加班"));
      assertEquals(Arrays.asList("状态", "最近来访", "个人信息", "留言板", "日志", "相册", "发站内信"), labels());
      select("发站内信");
      press(FIRE);
      Form f = form("周末", "一起吃饭吧");
      assertEquals("写站内信", f.getTitle());
      command("发送");
      assertEquals("站内信已发送^^", waitDialog());
      Obj m = server.find("msg").get(0);
      // The message is stored with the sender, alice (1001), as uid and the receiver, bob (1002),
      // as owner.
      assertEquals(Arrays.asList(1001L, 1002L, "周末", "一起吃饭吧"), Arrays.asList(m.uid, m.owner, m.title, m.content));
      waitFor("the dialog to close", () -> dialogText() == null);
      back(RecentVisitorsForm.class);
   }

   @Test
   public void b_privateStrangersPageOffersOnlyAFriendRequestAndAMessage() {
      visit("王可乐");
      // Carol's page is closed to alice, so one row shows the no-access text twice and only two
      // actions follow.
      assertEquals(Arrays.asList("没有访问权限 没有访问权限", "加为好友", "发站内信"), labels());
      select("加为好友");
      press(FIRE);
      assertEquals("申请发送成功", waitDialog());
      assertEquals(DialogConstants.TYPE_INFO, GameCanvas.dialog.getMode());
      Obj r = server.find("freq").get(0);
      // The form is sent without typing anything, so the stored request carries the text "你好...".
      assertEquals(Arrays.asList(1001L, 1003L, "你好..."), Arrays.asList(r.uid, r.owner, r.content));
   }

   @Test
   public void c_aFriendWhoNeverPostedAStatusShowsTheirPage() {
      // Step b ended with its notice still showing.
      waitFor("the notice to close", () -> dialogText() == null);
      back(RecentVisitorsForm.class);
      visit("赵大伟");
      assertEquals("赵大伟", title());
      assertEquals(Arrays.asList("状态", "最近来访", "个人信息", "留言板", "日志", "相册", "发站内信"), labels());
   }
}
