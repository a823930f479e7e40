package com.meltavex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInServer.Obj;

/** J14: alice writes a blog in a category from her blog list; a blog without a title is refused. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J14BlogWriteTest extends MediaSteps {
   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      login("alice", "alice123");
      home();
      select("日志");
      waitScreen(DiaryPage.class);
   }

   @Test
   public void a_blogIsWrittenInACategory() {
      select("写新日志");
      final Form f = form("游记&随笔", "今天去了海边 1+1=2");
      assertEquals("写日志", f.getTitle());
      waitFor("the categories", () -> f.size() == 3);
      ChoiceGroup categories = (ChoiceGroup) f.get(2);
      assertEquals("默认分类", categories.getString(0));
      assertEquals("旅行", categories.getString(3));
      categories.setSelectedIndex(3, true);
      command("发送");
      expectDialog("添加日志成功^^");
      waitFor("the new blog in the list", () -> rows().size() == 2);
      waitScreen(DiaryPage.class);
      assertTrue(rows().get(1), rows().get(1).contains("游记") && rows().get(1).contains("旅行"));
      Obj blog = titled("blog", 1001, "游记&随笔"); // issue 20 find 12: typed text goes as typed
      assertEquals("今天去了海边 1+1=2", blog.content);
      assertEquals(3, blog.parent);
      dismiss();
   }

   @Test
   public void b_aBlogWithoutTitleIsRefused() {
      select("写新日志");
      Form f = form(" ", "没有标题");
      assertEquals(3, f.size()); // the categories are kept from the first form
      command("发送");
      waitFor("the alert", () -> current() instanceof Alert);
      assertEquals("请输入标题", ((Alert) current()).getString());
      command("OK");
      waitFor("the form again", () -> current() == f);
      command("取消");
      waitScreen(DiaryPage.class);
      assertEquals(2, server.find("blog").size()); // bob's seed blog and the one written above
   }
}
