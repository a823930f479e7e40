package com.meltavex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;

import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.api.ApiClient;
import com.meltavex.api.RequestManager;
import com.meltavex.core.storage.RecordStoreUtil;

/**
 * J30: time-outs and server errors. A port that refuses the connection, or a server that takes it and never answers,
 * stands behind the proxy while a request is to time out; the minute the program waits is taken off the request's
 * start time.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J30TimeoutsTest extends AppHarness {
   static ServerSocket silent;
   static int refused;

   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      silent = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
      ServerSocket closed = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
      refused = closed.getLocalPort(); // nothing listens there once it is closed
      closed.close();
      waitScreen(LoginScreen.class);
   }

   @AfterClass
   public static void closeSilentServer() throws Exception {
      silent.close();
   }

   /** Sends what the program asks for next to the silent server, or back to the stand-in. */
   static void silence(boolean on) {
      System.setProperty("http.proxyPort", String.valueOf(on ? silent.getLocalPort() : server.port()));
   }

   /** Sends what the program asks for next to a port where the connection is refused. */
   static void refuse() {
      System.setProperty("http.proxyPort", String.valueOf(refused));
   }

   /** Waits for the text request under way, then lets a minute pass for it. */
   static void aMinutePasses() {
      waitFor("the request under way", () -> RequestManager.textWorker != null && RequestManager.textWorker.active);
      RequestManager.textRequestTime -= 60001;
   }

   @Test
   public void a_refusedLoginTimesOutAndConfirmTriesAgain() {
      refuse();
      press(RIGHT_SOFT);
      form("alice", "alice123");
      command("登录");
      aMinutePasses();
      assertEquals("登录超时，按“确认”键将重新尝试登录。", waitDialog());
      assertEquals(911339, ApiClient.errorCode);
      assertNull(server.user("alice").info.get("login_time"));
      silence(false);
      press(LEFT_SOFT);
      waitScreen(StatusFeedScreen.class);
      assertNotNull(server.user("alice").info.get("login_time"));
      assertEquals("1001", LoginScreen.userId);
      waitFor("the first start's new-version notice", () -> J25UpdateCheckTest.NEWER.equals(dialogText()));
      press(LEFT_SOFT);
   }

   @Test
   public void b_requestTimesOutAndTheNextGoesToTheOtherServer() {
      waitFor("the dialog to close", () -> dialogText() == null);
      String before = LoginScreen.restServerUrl;
      silence(true);
      menu("检查新版本");
      aMinutePasses();
      assertEquals("网络请求超时，请稍后重新尝试。", waitDialog());
      assertFalse(GameCanvas.currentScreen.waitingForResponse);
      assertEquals(before.contains("//m1.") ? "http://m3.api.sns.example/restserver.do" : "http://m1.api.sns.example/restserver.do",
            LoginScreen.restServerUrl);
      silence(false);
      waitFor("the dialog to close", () -> dialogText() == null);
      menu("检查新版本");
      assertEquals(J25UpdateCheckTest.NEWER, waitDialog());
      press(LEFT_SOFT);
   }

   @Test
   public void c_expiredSessionLogsOut() {
      waitFor("the dialog to close", () -> dialogText() == null);
      server.sessionTtl = 0;
      sleep(5);
      menu("检查新版本");
      assertEquals("会话已过期，请重新登录", waitDialog());
      waitScreen(LoginScreen.class);
      assertEquals("", LoginScreen.sessionKey);
      assertNull(RecordStoreUtil.readRecord("account"));
      press(LEFT_SOFT);
      waitFor("the dialog to close", () -> dialogText() == null);
      press(RIGHT_SOFT);
      assertEquals("", ((TextField) form().get(0)).getString()); // the login form is empty again
   }
}
