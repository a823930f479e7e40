package com.meltavex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.chat.ChatMessage;
import com.meltavex.chat.ChatScreen;
import com.meltavex.chat.Conversation;
import com.meltavex.chat.FriendListScreen;

/** J22 chat with online friends, whose side is driven over HTTP on the stand-in's chat server; steps in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J22ChatTest extends AppHarness {
   static String bob;

   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      bob = J20FriendListTest.chatLogin("bob", "bob123");
      J20FriendListTest.chatLogin("dave", "dave123");
      logIn("alice", "alice123");
      tab(FriendListScreen.class);
      waitFor("the online friends", () -> GameCanvas.currentScreen.itemCount == 2);
   }

   @Test
   public void a_openSendReceiveBannerSwitchAndClose() throws Exception {
      press(RIGHT_SOFT); // 聊天 with the selected friend
      waitScreen(ChatScreen.class);
      assertEquals("李小波", conversation().contact.title);
      press(FIRE); // the input line takes any key
      form("你好");
      command("发送");
      waitScreen(ChatScreen.class);
      assertEquals(Arrays.asList("我 你好"), lines());
      assertEquals(Arrays.asList("1001 你好"), received(bob, 1));

      send(bob, 1002, 1001, "在呢");
      waitFor("the answer", () -> lines().size() == 2);
      assertEquals("李小波 在呢", lines().get(1));

      press(RIGHT_SOFT); // 后退
      waitScreen(FriendListScreen.class);
      send(bob, 1002, 1001, "晚上吃饭？");
      waitFor("the new-message banner", () -> "1002".equals(ListPage.newMessageText));
      press(Canvas.KEY_NUM5);
      waitScreen(ChatScreen.class);
      assertNull(ListPage.newMessageText);
      assertEquals(Arrays.asList("我 你好", "李小波 在呢", "李小波 晚上吃饭？"), lines());

      press(RIGHT_SOFT);
      waitScreen(FriendListScreen.class);
      press(DOWN, RIGHT_SOFT); // a second conversation, with 赵大伟
      waitScreen(ChatScreen.class);
      assertEquals("赵大伟", conversation().contact.title);
      press(UP, LEFT); // from the input line to the messages, then the conversation on the left
      assertEquals("李小波", conversation().contact.title);
      assertEquals(3, lines().size());

      menu("结束当前会话");
      assertEquals("赵大伟", conversation().contact.title);
      menu("关闭全部会话");
      waitScreen(FriendListScreen.class);
   }

   @Test
   public void b_afterClosingAllChatsComeOnceAndInOrder() throws Exception {
      for (int i = 1; i <= 3; i++) send(bob, 1002, 1001, "第" + i + "条");
      waitFor("the new-message banner", () -> "1002".equals(ListPage.newMessageText));
      press(Canvas.KEY_NUM5);
      waitScreen(ChatScreen.class);
      sleep(1000); // a few more polls
      assertEquals(Arrays.asList("李小波 第1条", "李小波 第2条", "李小波 第3条"), lines());

      press(DOWN, FIRE); // from the last message (the list was left in use) down to the input line, which opens
      form("  ");
      command("发送");
      waitFor("the alert", () -> current() instanceof Alert);
      assertEquals("聊天内容不能为空...", ((Alert) current()).getString());
      command("OK");
      command("取消");
      for (int i = 1; i <= 3; i++) {
         press(FIRE);
         form("回" + i);
         command("发送");
         waitScreen(ChatScreen.class);
      }
      assertEquals(Arrays.asList("1001 回1", "1001 回2", "1001 回3"), received(bob, 3));
      assertEquals(Arrays.asList(), received(bob, 0));
   }

   @Test
   public void c_theChatScreenRunsThePageTimers() {
      server.user("alice").info.remove("device_info");
      ListPage.infoUploadPending = true; // as the home feed's answer sets it
      waitFor("the device info, sent from the chat screen's tick", () -> server.user("alice").info.containsKey("device_info"));
      assertTrue(GameCanvas.currentScreen instanceof ChatScreen);
   }

   @Test
   public void d_aStrangerOpensAConversationBehindTheShownOne() throws Exception {
      send(J20FriendListTest.chatLogin("carol", "carol123"), 1003, 1001, "我是可乐");
      Conversation[] slots = (Conversation[]) get(ChatScreen.class, "conversations");
      waitFor("a second conversation", () -> slots[1] != null && slots[1].messages.size() == 1);
      assertEquals("李小波", conversation().contact.title);
      assertEquals("王可乐 1", slots[1].contact.title + " " + get(slots[1], "unreadCount"));
      assertNull(ListPage.newMessageText);
      press(UP, RIGHT);
      assertEquals(Arrays.asList("王可乐 我是可乐"), lines());
   }

   @Test
   public void e_afterSwitchingUserChatsOpenAgain() throws Exception {
      press(RIGHT_SOFT);
      waitScreen(FriendListScreen.class);
      menu("切换用户");
      waitDialog();
      J20FriendListTest.dismiss();
      waitScreen(LoginScreen.class);
      press(RIGHT_SOFT);
      form("dave", "dave123");
      command("登录");
      waitScreen(StatusFeedScreen.class);
      send(bob, 1002, 1004, "大伟你好");
      waitFor("the new-message banner", () -> "1002".equals(ListPage.newMessageText));
      press(Canvas.KEY_NUM5);
      waitScreen(ChatScreen.class);
      assertEquals(Arrays.asList("李小波 大伟你好"), lines());
   }

   @Test
   public void f_aNewConversationDoesNotKeepTheLastOnesSelection() throws Exception {
      send(bob, 1002, 1004, "还在吗");
      waitFor("the second line", () -> lines().size() == 2);
      press(UP); // the list of a conversation with two lines in use
      menu("关闭全部会话");
      tab(FriendListScreen.class);
      subMenu("李小波", "聊天"); // a new, empty conversation
      waitScreen(ChatScreen.class);
      press(UP, FIRE); // up from the empty list to the input line, which opens
      form("好");
      command("发送");
      waitScreen(ChatScreen.class);
      assertEquals(Arrays.asList("我 好"), lines());
   }

   // ---- helpers ----

   /** The conversation the chat screen shows. */
   static Conversation conversation() {
      return (Conversation) get(GameCanvas.currentScreen, "current");
   }

   /** The lines of the conversation shown: sender, then the text. */
   static List<String> lines() {
      List<String> l = new ArrayList<String>();
      Conversation c = conversation();
      for (Object o : c.messages) {
         ChatMessage m = (ChatMessage) o;
         l.add((m.sender == 0 ? "我" : c.contact.title) + " " + String.join("", m.lines));
      }
      return l;
   }

   /** A chat line from a user with this chat session to another user. */
   static void send(String sid, long from, long to, String text) throws Exception {
      assertNotNull(J20FriendListTest.http("/wap_comet_broadcast?uid=" + from + "&sid=" + sid, "<message type=\"chat\" from=\"" + from
            + "@im.example\" to=\"" + to + "@im.example\"><body>" + text + "</body></message>"));
   }

   /** Polls this chat session until this many chat lines came (or the time is up): "sender text" each. */
   static List<String> received(String sid, int count) throws Exception {
      List<String> got = new ArrayList<String>();
      long end = System.currentTimeMillis() + (count == 0 ? 1000 : timeout);
      while (System.currentTimeMillis() < end && (count == 0 || got.size() < count)) {
         String xml = J20FriendListTest.http("/wap_comet_get?uid=1002&sid=" + sid + "&mid=0", null);
         Matcher m = Pattern.compile("<message type=\"chat\"[^>]* from=\"(\\d+)@[^>]*><body>(.*?)</body>").matcher(xml == null ? "" : xml);
         while (m.find()) got.add(m.group(1) + " " + m.group(2));
      }
      return got;
   }
}
