/*
 * Covers album pages for alice. Setup gives her ten created albums and puts 201 photos in bob's
 * protected album, then logs her in. Test a pages her own album list, creates an album and deletes
 * one. Test b opens bob's protected album with its password and shares it, and test c loads that
 * album's next page of photos. Test d shows that the placeholder row left by a short next page
 * opens nothing. The steps run in name order on one program run, each starting where the last
 * stopped, so c depends on the album b left open.
 */
package com.meltavex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.base.GameCanvas;
import com.meltavex.base.HomePage;
import com.meltavex.base.StatusFeedScreen;

import standin.StandInServer.Obj;

/**
 * J15: alice's albums (list, more, create, delete) and bob's protected album (password, share), then the rules the
 * album pages rest on; steps in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J15AlbumTest extends MediaSteps {
   /**
    * Alice's session, reused in d to delete albums on the server outside the client.
    */
   static String alice;
   /**
    * Bob's protected album, looked up rather than created here; the share and photo rows are
    * checked against it.
    */
   static Obj secret;

   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      alice = session("alice", "alice123");
      for (int i = 0; i < 10; i++) call(alice, "phoneclient.createAlbum", "title=相册" + i);
      String bob = session("bob", "bob123");
      secret = titled("album", 1002, "私密相册");
      // 201 is one more than the first page holds: b sees 200 photo rows plus a share row and a
      // more row, and c's next page adds the one left over, the first uploaded.
      for (int i = 0; i < 201; i++) upload(bob, secret.id);
      login("alice", "alice123");
   }

   @Test
   public void a_ownAlbumsAreListedPagedCreatedAndDeleted() {
      home();
      select("相册");
      AlbumPage list = waitScreen(AlbumPage.class);
      assertEquals("我的相册", title());
      // The first page holds the new-album row, ten albums from 相册9 down to 头像相册, and a more row
      // at 11. The next page replaces that row with the last two, 相册0 and 手机相册, giving 13 rows.
      assertEquals(12, rows().size());
      assertTrue(rows().get(0).contains("新建相册") && rows().get(1).contains("相册9") && rows().get(10).contains("头像相册"));
      select("显示更多相册...");
      waitScreen(AlbumPage.class);
      assertEquals(13, rows().size());
      assertTrue(rows().get(11).contains("相册0") && rows().get(12).contains("手机相册"));

      select("新建相册");
      form("旅行");
      command("确定");
      expectDialog("成功创建相册^^");
      assertNotNull(titled("album", 1001, "旅行"));
      dismiss();

      select("相册9");
      waitScreen(AlbumScreen.class);
      assertEquals("[删除该相册      , 该相册内没有照片... 该相册内没有照片...      ]", rows().toString());
      select("删除该相册");
      expectDialog("确定要删除该相册吗 ？");
      press(LEFT_SOFT);
      expectDialog("相册已成功删除^^");
      // Deleting from inside the album returns to the very same list object, refreshed so 相册8 now
      // comes first.
      assertSame(list, waitScreen(AlbumPage.class));
      assertNull(titled("album", 1001, "相册9"));
      assertTrue(rows().get(1).contains("相册8"));
      dismiss();
   }

   @Test
   public void b_friendsProtectedAlbumOpensWithItsPasswordAndIsShared() {
      // Back to alice's home page; LEFT then moves to the feed, where bob's entry is.
      press(RIGHT_SOFT);
      waitScreen(HomePage.class);
      press(LEFT);
      waitScreen(StatusFeedScreen.class);
      select("李小波");
      choose("李小波的主页");
      waitScreen(HomePage.class);
      waitFor("bob's profile rows", () -> rows().toString().contains("相册"));
      select("相册");
      waitScreen(AlbumPage.class);
      assertEquals("李小波 的相册", title());
      assertTrue(rows().get(0), rows().get(0).contains("私密相册") && rows().get(0).contains("[密码保护]"));
      assertEquals("输入密码", selectToForm("私密相册").getTitle());
      form("guess");
      command("确定");
      expectDialog("密码验证失败:(");
      waitScreen(AlbumPage.class);
      dismiss();
      selectToForm("私密相册");
      form("secret");
      command("确定");
      waitScreen(AlbumScreen.class);
      assertEquals("私密相册", title());
      // The 200 photo rows, the share row and the more row show that the password was accepted.
      assertEquals(202, rows().size());
      assertTrue(rows().get(0).contains("评论(0)") && rows().get(200).contains("分享该相册"));

      select("分享该相册");
      form("好照片");
      command("确定");
      expectDialog("分享成功^^");
      dismiss();
      Obj share = last("feed");
      assertEquals(33, share.type);
      assertEquals(1001, share.uid);
      assertEquals(secret, share.ref);
   }

   /** issue 9 slip 16: the next page of a protected album's photos is asked for with the album's password. */
   @Test
   public void c_morePhotosOfAProtectedAlbumKeepItsPassword() {
      // This is the more row of the page b opened. No password dialog may come back, and the
      // leftover photo appears at row 201.
      select("显示更多照片...");
      waitScreen(AlbumScreen.class);
      assertNull(dialogText());
      assertEquals(203, rows().size());
      assertTrue(rows().get(201), rows().get(201).contains(String.valueOf(server.find("photo").get(0).id)));
   }

   /** issue 9 slip 13: the "还没有相册..." row a short next page leaves behind opens no album. */
   @Test
   public void d_theNoAlbumsRowOpensNothing() {
      // Three back presses unwind bob's album, his album list and his home page to reach the feed.
      press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
      waitScreen(StatusFeedScreen.class);
      home();
      select("相册");
      AlbumPage list = waitScreen(AlbumPage.class);
      assertTrue(rows().get(11).contains("显示更多相册..."));
      // Deleting two of alice's albums on the server shortens what is left for the next page, so
      // its answer comes back short and leaves the placeholder at row 11.
      for (String a : new String[] { "相册1", "相册2" }) call(alice, "photos.delete", "type=1&ids=" + titled("album", 1001, a).id);
      select("显示更多相册...");
      waitScreen(AlbumPage.class);
      assertTrue(rows().get(11), rows().get(11).contains("还没有相册..."));
      select("还没有相册...");
      assertSame(list, waitScreen(AlbumPage.class));
      // Only two screens remain on the stack, so selecting the placeholder pushed no album screen.
      assertEquals(2, GameCanvas.screens.size());
      assertNull(dialogText());
   }
}
