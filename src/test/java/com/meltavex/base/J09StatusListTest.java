package com.meltavex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.meltavex.ui.FeedScreen;
import com.meltavex.ui.StatusListForm;

import standin.StandInServer.Obj;

/** J9: the own status list (StatusListForm): pages of 20 and 显示更多状态..., a status's replies, a reply to a status. */
public class J09StatusListTest extends HomeSteps {
   @Test
   public void statusListPagesOpensRepliesAndTakesAReply() throws Exception {
      start();
      for (int i = 1; i <= 21; i++) act("alice", "alice123", "method=users.setStatus&type=1&status=第" + i + "条");
      act("bob", "bob123", "method=users.replyStatus&status_id=" + server.find("status").get(0).id + "&r_id=&content=沙发");
      home("alice", "alice123");
      open("状态", StatusListForm.class);
      assertEquals("我的状态列表", title());
      // The 20 newest statuses plus the more row make 21 rows.
      assertEquals(21, rows().size());
      assertTrue(rows().get(0), rows().get(0).contains("第21条"));
      assertEquals("显示更多状态...", rows().get(20).trim());

      open("显示更多状态...", StatusListForm.class);
      // The more row is replaced by the one status left, so 20 + 1 = 21 rows and no more row
      // remains.
      assertEquals(21, rows().size());
      assertTrue(rows().get(20), rows().get(20).contains("第1条"));

      open("第1条", FeedScreen.class);
      // Row 1 of the replies screen holds bob's reply from setup.
      assertTrue(rows().toString(), rows().get(1).contains("李小波") && rows().get(1).contains("沙发"));
      back(StatusListForm.class);

      select("第21条");
      press(FIRE);
      assertEquals("添加回复", form("我也去").getTitle());
      command("确定");
      waitScreen(StatusListForm.class);
      // Bob's reply plus this one makes 2 stored replies.
      waitFor("the reply", () -> server.find("sreply").size() == 2);
      Obj r = server.find("sreply").get(1);
      // Index 20 is the 21st status stored, "第21条", which is the one replied to.
      assertEquals(Arrays.asList(server.find("status").get(20).id, 1001L, "我也去"), Arrays.asList(r.parent, r.uid, r.content));
   }
}
