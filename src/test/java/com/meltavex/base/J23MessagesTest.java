/*
 * Checks inbox paging, opening, replying and sending of site messages, then the form's refusal of
 * an empty subject or body. The setup has user 1002 send eleven messages to user 1001, then logs
 * in as 1001 on the message tab. Step b starts from the home page where step a ends and counts the
 * messages that step a left on the server.
 */
package com.meltavex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.ui.ListItem;
import com.meltavex.ui.SiteMessageForm;
import com.meltavex.ui.SiteMessagePage;

import standin.StandInServer.Obj;

/** J23: site messages. Bob writes to alice through the stand-in; steps share one program run, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J23MessagesTest extends AppHarness {
   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      // Eleven messages are one more than an inbox page, so a more row appears; the numbered
      // subjects and bodies let each one be picked out later.
      for (int i = 1; i <= 11; i++) act("bob", "bob123", "method=phoneclient.sendMessage&r_id=&s_id=&to_ids=1001&title=主题" + i + "&content=正文" + i);
      logIn("alice", "alice123");
      tab(MessageScreen.class);
   }

   @Test
   public void a_inboxMoreReadReplyAndWrite() {
      assertEquals("站内信", title());
      List<String> rows = rows();
      assertEquals(11, rows.size()); // a page of 10, newest first, and the more row
      assertTrue(rows.get(0), rows.get(0).contains("正文11") && rows.get(0).contains("主题11") && rows.get(0).contains("李小波"));
      assertTrue(rows.get(10).startsWith("显示更多站内信..."));
      pick("显示更多站内信...");
      waitScreen(MessageScreen.class);
      assertEquals(11, rows().size());
      // The trailing space makes the match unique: "主题1 " matches neither "主题10" nor "主题11". So
      // the last row after loading more is the oldest message, and the row count stays at 11.
      assertTrue(rows().get(10), rows().get(10).contains("主题1 "));

      // The row object is kept before the page changes so its read flag can be checked after the
      // message opens.
      ListItem first = (ListItem) GameCanvas.currentScreen.menuItems.elementAt(0);
      assertEquals(0, first.readFlag);
      pick("主题11");
      waitFor("the message", () -> GameCanvas.currentScreen instanceof SiteMessagePage && rows().size() == 3);
      assertEquals(1, first.readFlag);
      assertTrue(rows().get(0), rows().get(0).startsWith("标题：主题11 参与人： 李小波"));
      assertTrue(rows().get(1), rows().get(1).startsWith("正文11 1002"));
      assertTrue(rows().get(2).startsWith("回复..."));
      // Index 10 is the eleventh stored message, the one opened; reading it must set its type on
      // the server to 1.
      Obj read = server.find("msg").get(10);
      assertEquals(Arrays.asList("主题11", 1), Arrays.asList(read.title, read.type));

      pick("回复...");
      form("阿爱回信&50%");
      command("确定");
      waitScreen(SiteMessagePage.class);
      assertEquals(4, rows().size());
      assertTrue(rows().get(2), rows().get(2).startsWith("阿爱回信&50% 1001  我"));
      // The reply is stored next, at index 11, from 1001 to 1002, under the same parent and
      // subject as the read message.
      Obj reply = server.find("msg").get(11);
      assertEquals(Arrays.asList(1001L, 1002L, read.parent, "主题11", "阿爱回信&50%"),
            Arrays.asList(reply.uid, reply.owner, reply.parent, reply.title, reply.content));

      pick("正文11");
      waitFor("bob's page", () -> GameCanvas.currentScreen instanceof HomePage && rows().size() > 1);
      pick("发站内信");
      Form f = form("新主题 Q&A", "新正文 1+1=2"); // issue 20 find 17: typed text goes as typed
      assertTrue(f instanceof SiteMessageForm);
      command("发送");
      assertEquals("站内信已发送^^", closeDialog());
      // A new message is its own parent, starting a thread of its own.
      Obj sent = server.find("msg").get(12);
      assertEquals(Arrays.asList(1001L, 1002L, sent.id, "新主题 Q&A", "新正文 1+1=2"),
            Arrays.asList(sent.uid, sent.owner, sent.parent, sent.title, sent.content));
   }

   @Test
   public void b_messageWithoutSubjectOrBodyIsRejected() {
      pick("发站内信");
      Form f = form("", "正文");
      command("发送");
      waitFor("the alert", () -> current() instanceof Alert);
      assertEquals("请输入主题", ((Alert) current()).getString());
      command("OK");
      // The same Form instance must return, so the alert goes back to the open form rather than
      // building a new one.
      waitFor("the form again", () -> current() == f);
      // A body of one space is refused like an empty one.
      form("主题", " ");
      command("发送");
      waitFor("the alert", () -> current() instanceof Alert);
      assertEquals("请输入正文", ((Alert) current()).getString());
      command("OK");
      waitFor("the form again", () -> current() == f);
      command("取消");
      waitScreen(HomePage.class);
      // 13 is eleven from the setup, plus the reply and the new message; the refused sends and the
      // cancel store nothing.
      assertEquals(13, server.find("msg").size());
   }
}
