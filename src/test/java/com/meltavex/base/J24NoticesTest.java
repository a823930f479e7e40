/*
 * Walks each row of the notice menu and what opening a notice does: it shows the linked page and
 * clears that notice on the server and in the row's count. Before login, the setup gives user 1001
 * one status reply, one whisper on the guestbook and one friend request. Step e checks that a
 * notice posted while logged in raises its row's count, and step f does the same for blog and
 * photo comment notices. Most steps end back on the menu, so each later step can start from there
 * and relies on the counts the earlier ones cleared. The helpers read menu rows and counts by
 * field name, filter the server's notices by type and owner, and go back with the right soft key.
 */
package com.meltavex.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.ui.BirthdayScreen;
import com.meltavex.ui.DiaryViewPage;
import com.meltavex.ui.FeedEntry;
import com.meltavex.ui.FeedScreen;
import com.meltavex.ui.FriendRequestPage;
import com.meltavex.ui.GuestbookScreen;
import com.meltavex.ui.NoticeListScreen;
import com.meltavex.ui.PhotoCommentPage;
import com.meltavex.ui.ReplyNoticeScreen;

import standin.StandInServer.Obj;

/**
 * J24: the 消息 tab. Bob and carol act through the stand-in before alice logs in; her notices come with the home
 * feed, later ones through the chat poller. Steps share one program run, in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J24NoticesTest extends AppHarness {
   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      act("bob", "bob123", "method=users.setStatus&type=1&status=今天天气好");
      // The reply is to the first stored status, the one just set, and names 1001 as the user
      // replied to.
      act("bob", "bob123", "method=users.replyStatus&status_id=" + server.find("status").get(0).id + "&r_id=1001&content=阿爱你看");
      // type=1 makes this a whisper; step c expects its answer to be a whisper too.
      act("bob", "bob123", "method=phoneclient.postGossip&uid=1001&r_id=&content=你好阿爱&type=1");
      act("carol", "carol123", "method=requests.sendFriendRequest&uid=1001&reason=我是可乐");
      logIn("alice", "alice123");
      tab(MainMenu.class);
   }

   @Test
   public void a_eachRowShowsItsNotices() {
      assertEquals("消息", title());
      assertEquals(Arrays.asList("评论回复", "留言", "好友申请", "生日提醒"), rowTitles());
      // The counts are in menu order; the 2 matches the two rows the birthday page shows below.
      assertEquals(Arrays.asList(1, 1, 1, 2), counts());
      pick("评论回复");
      waitScreen(ReplyNoticeScreen.class);
      assertTrue(rows().toString(), rows().size() == 1 && rows().get(0).contains("李小波") && rows().get(0).contains("今天天气好"));
      back(MainMenu.class);
      pick("留言"); // issue 9.4: the row gets the guestbook notices, not the birthdays
      waitScreen(NoticeListScreen.class);
      // The first entry must carry type 16, the same type step c checks is cleared on the server.
      assertEquals(16, ((FeedEntry) GameCanvas.currentScreen.menuItems.elementAt(0)).type);
      assertTrue(rows().toString(), rows().size() == 1 && rows().get(0).contains("你好阿爱"));
      back(MainMenu.class);
      pick("好友申请");
      waitScreen(FriendRequestPage.class);
      assertEquals(1, rows().size());
      assertTrue(rows().get(0), rows().get(0).contains("王可乐") && rows().get(0).contains("我是可乐"));
      back(MainMenu.class);
      pick("生日提醒");
      waitScreen(BirthdayScreen.class);
      assertEquals("好友生日", title());
      assertEquals(2, rows().size());
      assertTrue(rows().toString(), rows().toString().contains("李小波 7月2日") && rows().toString().contains("赵大伟 1月9日"));
      pick("李小波");
      waitFor("bob's page", () -> GameCanvas.currentScreen instanceof HomePage && rows().size() > 1);
      assertEquals("李小波", title());
      back(BirthdayScreen.class);
      back(MainMenu.class);
   }

   @Test
   public void b_viewingAReplyNoticeOpensTheStatusAndClearsTheNotice() {
      pick("评论回复");
      waitScreen(ReplyNoticeScreen.class);
      // The first FIRE opens the row's submenu and the second takes its first entry.
      press(FIRE);
      assertEquals(Arrays.asList("查看回复", "李小波的主页"), menuItems(GameCanvas.currentScreen.subMenu));
      press(FIRE);
      waitFor("the replies", () -> GameCanvas.currentScreen instanceof FeedScreen && rows().size() > 1);
      assertEquals("今天天气好", title());
      assertTrue(rows().get(1), rows().get(1).contains("阿爱你看"));
      // Viewing must remove user 1001's type 65552 notices from the server, not only hide the row.
      assertEquals(0, notices(65552).size());
      back(ReplyNoticeScreen.class);
      assertEquals(0, rows().size());
      back(MainMenu.class);
      assertEquals(0, (int) counts().get(0));
   }

   @Test
   public void c_aGuestbookNoticeOpensTheBoardToAnswer() {
      pick("留言");
      waitScreen(NoticeListScreen.class);
      // Opens the submenu and takes its first entry, which opens the guestbook; the notice is then
      // gone from the server.
      press(FIRE, FIRE);
      waitFor("the board", () -> GameCanvas.currentScreen instanceof GuestbookScreen && rows().size() > 1);
      assertEquals(0, notices(16).size());
      pick("你好阿爱");
      assertEquals(Arrays.asList("回复李小波", "李小波的主页"), menuItems(GameCanvas.currentScreen.subMenu));
      press(FIRE);
      form("谢谢波");
      command("发送"); // answers a whisper: a whisper again, and the board had no cached page
      assertEquals("留言成功", closeDialog());
      assertTrue(rows().get(1), rows().get(1).contains("(悄悄话) 回复 李小波：谢谢波"));
      Obj g = server.find("gossip").get(1);
      // Index 1 follows the setup's post. uid and owner are both 1001 because the answer is
      // written on the user's own board; rid names the answered user, and type 1 keeps it a
      // whisper.
      assertEquals(Arrays.asList(1001L, 1001L, 1002L, 1), Arrays.asList(g.uid, g.owner, g.rid, g.type));
      back(NoticeListScreen.class);
      back(MainMenu.class);
      assertEquals(0, (int) counts().get(1));
   }

   @Test
   public void d_friendRequestIgnoredThenAccepted() throws Exception {
      pick("好友申请");
      waitScreen(FriendRequestPage.class);
      press(FIRE);
      assertEquals(Arrays.asList("接受", "忽略", "王可乐的主页"), menuItems(GameCanvas.currentScreen.subMenu));
      // DOWN moves to the second entry, ignore. The request is then deleted without adding a
      // friend, which the next checks confirm.
      press(DOWN, FIRE);
      assertEquals("操作已成功^^", closeDialog());
      assertEquals(Arrays.asList("没有好友请求... 没有好友请求...      "), rows());
      assertTrue(server.find("freq").isEmpty());
      assertTrue(!server.user("alice").friends.contains(1003L));
      back(MainMenu.class);
      assertEquals(0, (int) counts().get(2));

      // A second request after the ignore; the page is awaited until its first row shows the new
      // reason, and then the first entry accepts it.
      act("carol", "carol123", "method=requests.sendFriendRequest&uid=1001&reason=再试一次");
      pick("好友申请");
      waitFor("the request", () -> GameCanvas.currentScreen instanceof FriendRequestPage && rows().get(0).contains("再试一次"));
      press(FIRE, FIRE);
      assertEquals("操作已成功^^", closeDialog());
      assertTrue(server.user("alice").friends.contains(1003L));
      back(MainMenu.class);
   }

   @Test
   public void e_aNoticeWhileLoggedInRaisesItsOwnRow() throws Exception {
      // Sent while user 1001 is logged in, so it can only arrive through polling; type=0 is a
      // public post.
      act("dave", "dave123", "method=phoneclient.postGossip&uid=1001&r_id=&content=大伟来过&type=0");
      // The count is awaited because the poller delivers the notice some time after the post.
      waitFor("the notice", () -> counts().get(1) == 1);
      assertEquals(Arrays.asList(0, 1), counts().subList(0, 2));
      assertNotNull(get(GameCanvas.currentScreen.menuItems.elementAt(1), "icon"));
      pick("留言");
      waitScreen(NoticeListScreen.class);
      assertTrue(rows().toString(), rows().size() == 1 && rows().get(0).contains("赵大伟"));
      back(MainMenu.class);
   }

   @Test
   public void f_blogAndPhotoNoticesOpenTheirPages() throws Exception {
      act("bob", "bob123", "method=phoneclient.addBlog&title=波的日志&content=日志正文&cate_id=0");
      long blog = server.find("blog").get(1).id;
      act("bob", "bob123", "method=phoneclient.addBlogComment&bid=" + blog + "&uid=1002&rid=1001&content=看日志&type=0");
      act("bob", "bob123", "method=photos.upload&aid=&upload=xyz");
      long photo = server.find("photo").get(0).id;
      act("bob", "bob123", "method=phoneclient.addCommentOfPic&pid=" + photo + "&uid=1002&rid=1001&content=看照片&type=0");
      // Both comments name rid=1001, so the reply row's count reaches 2.
      waitFor("the notices", () -> counts().get(0) == 2);
      pick("评论回复");
      waitScreen(ReplyNoticeScreen.class);
      press(FIRE, FIRE); // the newest first: the photo
      waitFor("the photo's comments", () -> GameCanvas.currentScreen instanceof PhotoCommentPage && rows().toString().contains("看照片"));
      back(ReplyNoticeScreen.class);
      // With the photo notice cleared, the blog notice is now first in the list.
      press(FIRE, FIRE);
      waitFor("the blog", () -> GameCanvas.currentScreen instanceof DiaryViewPage && rows().toString().contains("看日志"));
      assertTrue(rows().toString(), rows().toString().contains("日志正文"));
      // Neither the type 128 nor the type 32 notice may remain; a sum of zero shows both were
      // cleared.
      assertEquals(0, notices(128).size() + notices(32).size());
   }

   // ---- helpers ----

   static List<String> rowTitles() {
      List<String> l = new ArrayList<String>();
      for (Object o : GameCanvas.currentScreen.menuItems) l.add((String) get(o, "title"));
      return l;
   }

   static List<Integer> counts() {
      List<Integer> l = new ArrayList<Integer>();
      // Reads the main menu object itself, so counts can be taken whatever page is current.
      for (Object o : AppManager.mainMenu.menuItems) l.add((Integer) get(o, "number"));
      return l;
   }

   static List<Obj> notices(int type) {
      List<Obj> l = new ArrayList<Obj>();
      // The owner filter keeps only the logged-in user's notices out of all users' notices on the
      // server.
      for (Obj o : server.find("notice")) if (o.type == type && o.owner == 1001) l.add(o);
      return l;
   }

   static void back(Class<? extends ListPage> to) {
      press(RIGHT_SOFT);
      // Waiting for the expected page class makes sure the next press lands on that page.
      waitScreen(to);
   }
}
