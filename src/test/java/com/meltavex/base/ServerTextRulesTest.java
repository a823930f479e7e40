package com.meltavex.base;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.chat.ChatScreen;
import com.meltavex.ui.FeedScreen;
import com.sun.net.httpserver.HttpServer;

/**
 * Rules of reading what the servers send: JSON escapes, a truncated JSON answer, XML entities both ways in chat,
 * and a plain (not gzipped) chat poll answer between gzipped ones. One run, in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerTextRulesTest extends AppHarness {
   /** The stand-in writes the quote and backslash escaped, the newline and tab as \u000a and \u0009. */
   static final String STATUS = "他说\"回\\家\"\n吧\t了 <b>";
   static String bob;

   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      act("bob", "bob123", "method=users.setStatus&status=" + STATUS);
      bob = J20FriendListTest.chatLogin("bob", "bob123");
      logIn("alice", "alice123");
   }

   /** The next request to this path is answered with this text (no gzip) instead of by the stand-in. */
   static void answerOnce(String path, String type, String text) {
      HttpServer http = (HttpServer) get(server, "http");
      http.createContext(path, x -> {
         http.removeContext(path);
         byte[] b = text.getBytes("UTF-8");
         x.getResponseHeaders().set("Content-Type", type);
         x.sendResponseHeaders(200, b.length);
         x.getResponseBody().write(b);
         x.close();
      });
   }

   static void openReplies() {
      waitScreen(StatusFeedScreen.class);
      subMenu(STATUS, "查看回复");
      waitScreen(FeedScreen.class);
      assertEquals(STATUS, title());
   }

   @Test
   public void a_jsonEscapesComeThroughIntact() {
      openReplies();
      assertEquals(2, rows().size());
      press(RIGHT_SOFT);
   }

   @Test
   public void b_aTruncatedJsonAnswerShowsNothingHalfReadAndTheNextIsRead() {
      answerOnce("/restserver.do", "application/json;charset=UTF-8",
            "{\"reply_count\":1,\"reply\":[{\"reply_id\":5,\"uid\":1004,\"user_name\":\"赵大伟\",\"content\":\"半");
      openReplies();
      assertEquals(Arrays.asList("添加回复      "), rows());
      assertEquals(null, dialogText());
      press(RIGHT_SOFT);
      openReplies();
      assertEquals(2, rows().size());
      press(RIGHT_SOFT);
   }

   @Test
   public void c_xmlSpecialsInChatArriveAndLeaveIntact() throws Exception {
      J22ChatTest.send(bob, 1002, 1001, "&lt;b&gt;a &amp; &quot;c&quot; &apos;d&apos;&lt;/b&gt;");
      waitFor("the new-message banner", () -> "1002".equals(ListPage.newMessageText));
      press(Canvas.KEY_NUM5);
      waitScreen(ChatScreen.class);
      assertEquals(Arrays.asList("李小波 <b>a & \"c\" 'd'</b>"), J22ChatTest.lines());
      press(FIRE);
      form("x<y & \"z\" 'w'>");
      command("发送");
      waitScreen(ChatScreen.class);
      waitFor("the line at the stand-in", () -> server.find("chat").size() == 2);
      assertEquals("x<y & \"z\" 'w'>", server.find("chat").get(1).content);
   }

   @Test
   public void d_aPlainPollAnswerIsReadAndGzippedOnesGoOn() throws Exception {
      answerOnce("/wap_comet_get", "text/xml;charset=UTF-8", "<messages><message type=\"chat\" id=\"99999\" ver=\"0.1\""
            + " from=\"1002@im.example\" fname=\"李小波\"><body>不压缩 &amp; 1</body></message></messages>");
      waitFor("the plain answer's line", () -> J22ChatTest.conversation().messages.size() == 3);
      J22ChatTest.send(bob, 1002, 1001, "压缩");
      waitFor("the next gzipped line", () -> J22ChatTest.conversation().messages.size() == 4);
      assertEquals(Arrays.asList("李小波 不压缩 & 1", "李小波 压缩"), J22ChatTest.lines().subList(2, 4));
   }
}
