package com.meltavex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.api.CometPoller;
import com.meltavex.chat.ChatScreen;
import com.meltavex.chat.FriendListScreen;
import com.meltavex.ui.AllFriendsScreen;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

/**
 * J20 the friends tab (online friends from the chat server) and J21 all friends; steps share one program run, in
 * name order. Bob's name is given no initial, so the list must put the friend with one (赵大伟) before him. The last
 * steps fetch the online list through a gateway that answers it with no JSON object, or cuts it off once.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J20FriendListTest extends AppHarness {
   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      server.user("bob").name = "小波";
      act("dave", "dave123", "method=users.setStatus&status=在跑步");
      chatLogin("bob", "bob123");
      chatLogin("dave", "dave123");
      logIn("alice", "alice123");
   }

   @Test
   public void a_onlineFriendsJumpByInitialAndSubMenu() {
      tab(FriendListScreen.class);
      waitFor("the online friends", () -> GameCanvas.currentScreen.itemCount == 2);
      List<String> rows = rows();
      assertTrue(rows.get(0), rows.get(0).matches(".*1004 赵大伟 在跑步 Z .*"));
      assertTrue(rows.get(1), rows.get(1).matches(".*1002 小波 +$"));
      assertEquals("好友", title());
      assertEquals(Arrays.asList("菜单", "聊天"), Arrays.asList(softKeys()));

      press(DOWN);
      assertEquals(1, GameCanvas.currentScreen.selectedIndex);
      press(Canvas.KEY_NUM9, Canvas.KEY_NUM9, Canvas.KEY_NUM9, Canvas.KEY_NUM9); // W X Y Z
      waitFor("the jump to Z", () -> GameCanvas.currentScreen.selectedIndex == 0);

      subMenu("赵大伟", "留言");
      form("周末一起跑步");
      command("发送");
      assertEquals("留言成功", waitDialog());
      dismiss();
      StandInServer.Obj gossip = server.find("gossip").get(0);
      assertEquals("周末一起跑步 1001->1004", gossip.content + " " + gossip.uid + "->" + gossip.owner);

      subMenu("赵大伟", "站内信");
      form("约跑", "周六早上七点");
      command("发送");
      assertEquals("站内信已发送^^", waitDialog());
      dismiss();
      StandInServer.Obj msg = server.find("msg").get(0);
      assertEquals("约跑 周六早上七点 1001->1004", msg.title + " " + msg.content + " " + msg.uid + "->" + msg.owner);

      waitScreen(FriendListScreen.class);
      subMenu("赵大伟", "个人主页");
      waitScreen(HomePage.class);
      assertEquals("赵大伟", title());
      press(RIGHT_SOFT);

      waitScreen(FriendListScreen.class);
      subMenu("赵大伟", "聊天");
      ChatScreen chat = waitScreen(ChatScreen.class);
      assertEquals("赵大伟", ((com.meltavex.chat.Conversation) get(chat, "current")).contact.title);
      press(RIGHT_SOFT);
      waitScreen(FriendListScreen.class);
   }

   @Test
   public void b_allFriends() {
      menu("查看所有好友");
      waitScreen(AllFriendsScreen.class);
      List<String> rows = rows();
      assertEquals(2, rows.size());
      assertTrue(rows.get(0), rows.get(0).contains("1004 赵大伟"));
      assertTrue(rows.get(1), rows.get(1).contains("1002 小波"));

      subMenu("小波", "留言");
      form("好久不见");
      command("发送");
      assertEquals("留言成功", waitDialog());
      dismiss();
      assertEquals(1002, server.find("gossip").get(1).owner);
      press(RIGHT_SOFT);
      waitScreen(FriendListScreen.class);
   }

   @Test
   public void c_aUserWithNoFriends() {
      menu("切换用户");
      waitDialog();
      dismiss();
      waitScreen(LoginScreen.class);
      press(RIGHT_SOFT);
      form("carol", "carol123");
      command("登录");
      waitScreen(StatusFeedScreen.class);
      tab(FriendListScreen.class);
      waitFor("the empty online list", () -> "还没有好友".equals(AppManager.friendListScreen.emptyListText));
      assertEquals(0, GameCanvas.currentScreen.itemCount);
      menu("查看所有好友");
      waitScreen(AllFriendsScreen.class);
      assertEquals("还没有好友", ((AllFriendsScreen) GameCanvas.currentScreen).emptyListText);
      assertEquals(0, GameCanvas.currentScreen.itemCount);
   }

   @Test
   public void d_anOnlineListThatIsNoJsonObjectIsAskedForThreeTimes() throws Exception {
      press(RIGHT_SOFT);
      waitScreen(FriendListScreen.class);
      relogin("");
      try {
         waitFor("the chat login after the online list", () -> get(CometPoller.class, "sessionId") != null);
         assertEquals(3, friendCalls.get());
      } finally {
         direct();
      }
   }

   @Test
   public void e_anOnlineListCutOffOnceIsFetchedAgain() throws Exception {
      relogin(null);
      try {
         tab(FriendListScreen.class);
         waitFor("the online friends", () -> GameCanvas.currentScreen.itemCount == 2);
      } finally {
         direct();
      }
   }

   static final AtomicInteger friendCalls = new AtomicInteger();

   /**
    * Switches user to alice through a gateway in front of the stand-in that answers the online-friends call with this
    * body, or, for null, cuts the first one off and passes the others on. The gateway stays up for what goes through it.
    */
   static void relogin(String friends) throws Exception {
      menu("切换用户");
      waitDialog();
      dismiss();
      waitScreen(LoginScreen.class);
      friendCalls.set(0);
      HttpServer g = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
      g.setExecutor(Executors.newCachedThreadPool());
      g.createContext("/", x -> {
         boolean online = x.getRequestURI().getPath().endsWith("/wap_getonlinefriends.do");
         if (online && friendCalls.getAndIncrement() < 2 && friends == null) { // the connection resends once by itself
            x.close();
            return;
         }
         byte[] out = online && friends != null ? friends.getBytes("UTF-8") : new byte[0];
         int code = 200;
         if (!online || friends == null) {
            HttpURLConnection c = (HttpURLConnection) x.getRequestURI().toURL().openConnection(
                  new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port())));
            c.setDoOutput(true);
            c.getOutputStream().write(readAll(x.getRequestBody()));
            code = c.getResponseCode();
            InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream();
            out = in == null ? out : readAll(in);
         }
         x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
         x.getResponseBody().write(out);
         x.close();
      });
      g.start();
      System.setProperty("http.proxyPort", String.valueOf(g.getAddress().getPort()));
      server.user("alice").info.remove("cellid");
      press(RIGHT_SOFT);
      form("alice", "alice123");
      command("登录");
      waitScreen(StatusFeedScreen.class);
      waitFor("the login info, the last call after a login", () -> server.user("alice").info.containsKey("cellid"));
   }

   /** Sends what the program asks for next straight to the stand-in again. */
   static void direct() {
      System.setProperty("http.proxyPort", String.valueOf(server.port()));
   }

   static byte[] readAll(InputStream in) throws java.io.IOException {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      for (int n; (n = in.read()) >= 0; ) b.write(n);
      return b.toByteArray();
   }

   /** Confirms the dialog shown with the left soft key and waits until it is gone. */
   static void dismiss() {
      press(LEFT_SOFT);
      waitFor("the dialog to close", () -> dialogText() == null);
   }

   // ---- the servers, driven for other users ----

   /** Logs a seed user in, then to the stand-in's chat server over HTTP with the login's ticket; gives the chat session id. */
   static String chatLogin(String account, String password) throws Exception {
      String login = server.call("/CL.do", "user=" + account + "&password=" + md5(password));
      return http("/wap_comet_get?uid=" + login.replaceAll(".*\"uid\":(\\d+).*", "$1") + "&pw="
            + login.replaceAll(".*\"ticket\":\"(\\w+)\".*", "$1") + "&mid=0", null);
   }

   /** A POST to the stand-in; the answer's text, or null when it is not 200. */
   static String http(String path, String body) throws Exception {
      HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
      c.setRequestMethod("POST");
      c.setDoOutput(true);
      c.getOutputStream().write(body == null ? new byte[0] : body.getBytes("UTF-8"));
      if (c.getResponseCode() != 200) return null;
      InputStream in = c.getInputStream();
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      for (int n; (n = in.read()) >= 0; ) b.write(n);
      return b.toString("UTF-8");
   }

   static String md5(String s) throws Exception {
      StringBuilder b = new StringBuilder();
      for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x & 0xFF));
      return b.toString();
   }
}
