package com.meltavex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.base.GameCanvas;
import com.meltavex.base.HomePage;

/** J13 rules: bob's own blog list pages on, his protected blog, and the blog and album lists cached on the phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J13BlogRulesTest extends MediaSteps {
   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      String bob = session("bob", "bob123");
      for (int i = 1; i <= 20; i++) call(bob, "phoneclient.addBlog", "title=日志" + i + "&content=第" + i + "篇&cate_id=1");
      login("bob", "bob123");
   }

   /** issue 9 slip 12: the owner of a protected blog reads it at once, and his first comment is sent as a comment. */
   @Test
   public void a_ownListPagesOnAndTheOwnerOfAProtectedBlogCommentsOnIt() {
      home();
      select("日志");
      waitScreen(DiaryPage.class);
      assertEquals(22, rows().size());
      assertTrue(rows().get(1).contains("日志20") && rows().get(20).contains("日志1 "));
      select("显示更多日志...");
      waitScreen(DiaryPage.class);
      assertEquals(22, rows().size());
      assertTrue(rows().get(21), rows().get(21).contains("私密日志"));
      select("私密日志");
      waitScreen(DiaryViewPage.class);
      assertTrue(rows().get(1).contains("密码是 secret") && rows().get(2).contains("删除该日志"));
      select("发表评论");
      form("第一条");
      command("发送");
      waitScreen(DiaryViewPage.class);
      assertEquals("第一条", last("bcomment").content);
      assertEquals(5, rows().size());
      assertTrue(rows().get(4).contains("第一条[手机发送]"));
   }

   /**
    * issue 9 slip 2: at the next start the own blog and album lists first show the rows the record stores kept
    * (the in-memory lists are dropped as at a new start, and the stand-in is held so the fetch can't replace them).
    */
   @Test
   public void b_cachedBlogAndAlbumListsAreNotCrossed() {
      press(RIGHT_SOFT, RIGHT_SOFT);
      waitScreen(HomePage.class);
      select("相册");
      waitScreen(AlbumPage.class);
      press(RIGHT_SOFT);
      waitScreen(HomePage.class);
      HomePage.ownBlogs = HomePage.ownPhotoAlbums = null;
      List<String> blogs = cachedRows("日志"), albums = cachedRows("相册");
      assertEquals(20, blogs.size());
      assertTrue(blogs.get(0), blogs.get(0).contains("日志20") && blogs.get(0).contains("第20篇"));
      assertEquals(3, albums.size());
      assertTrue(albums.toString(), albums.get(0).contains("私密相册") && albums.get(2).contains("头像相册"));
   }

   /** The rows the page this home page row opens shows before its fetch is answered; then back home. */
   static List<String> cachedRows(String row) {
      List<String> cached;
      moveTo(row);
      synchronized (server) {
         press(FIRE);
         cached = rows();
      }
      waitFor("the fetched list", () -> !GameCanvas.currentScreen.waitingForResponse);
      press(RIGHT_SOFT);
      waitScreen(HomePage.class);
      return cached;
   }
}
