/*
 * Tests photo pages against seeded data. Bob uploads a photo that dave comments on, alice uploads
 * one of her own, and then alice logs in. Test a opens bob's photo from the feed, comments,
 * replies to dave and shares it. Test b deletes that photo on the server and checks that a new
 * comment on it is taken back when the send fails. Test c deletes alice's own photo from her
 * album. The tests share one program run in name order, so b starts on the photo page that a left
 * open.
 */
package com.meltavex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.base.GameCanvas;
import com.meltavex.base.StatusFeedScreen;

import standin.StandInServer.Obj;

/** J16: alice views bob's photo with its comments, comments, replies, shares; deletes her own photo; steps in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J16PhotoTest extends MediaSteps {
   /**
    * Bob's session, kept so b can delete his photo outside the client.
    */
   static String bob;
   /**
    * Ids of bob's uploaded photo and of alice's, returned by the upload calls.
    */
   static long photo, own;

   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      bob = session("bob", "bob123");
      photo = upload(bob, titled("album", 1002, "手机相册").id);
      call(session("dave", "dave123"), "phoneclient.addCommentOfPic", "uid=1002&pid=" + photo + "&rid=&content=好看&type=0");
      own = upload(session("alice", "alice123"), titled("album", 1001, "手机相册").id);
      login("alice", "alice123");
   }

   /** The photo page once its photo has come (it then drops its loading row). */
   static void waitPhoto() {
      waitScreen(PhotoCommentPage.class);
      // The test waits for both a drawn photo row (height above zero) and the loading text gone
      // from row 1, so rows are never read from the loading layout.
      waitFor("the photo", () -> ((ListItem) GameCanvas.currentScreen.menuItems.elementAt(0)).height > 0 && !rows().get(1).contains("正在读取照片..."));
   }

   @Test
   public void a_friendsPhotoIsViewedCommentedRepliedToAndShared() {
      select("李小波"); // bob's upload in the news feed
      choose("浏览照片");
      waitScreen(AlbumScreen.class);
      assertEquals("手机相册", title());
      assertTrue(rows().get(0), rows().get(0).contains("评论(1)"));
      select("评论(1)");
      waitPhoto();
      assertTrue(rows().get(0), rows().get(0).contains(String.valueOf(photo)));
      assertTrue(rows().get(1).contains("分享该照片") && rows().get(2).contains("发表评论"));
      assertTrue(rows().get(3), rows().get(3).contains("赵大伟") && rows().get(3).contains("好看"));

      select("发表评论");
      form("不错");
      command("发送");
      waitScreen(PhotoCommentPage.class);
      // Alice's comment lands at row 4, after dave's at row 3.
      assertTrue(rows().get(4), rows().get(4).contains("不错[手机发送]"));
      Obj comment = last("pcomment");
      assertEquals("不错", comment.content);
      assertEquals(1001, comment.uid);
      assertEquals(photo, comment.parent);

      select("赵大伟");
      choose("回复赵大伟");
      form("是的");
      command("发送");
      waitScreen(PhotoCommentPage.class);
      comment = last("pcomment");
      assertEquals("是的", comment.content);
      // A reply records dave's uid 1004 as rid.
      assertEquals(1004, comment.rid);

      select("分享该照片");
      form("看看");
      command("确定");
      expectDialog("分享成功^^");
      dismiss();
      Obj share = last("feed");
      assertEquals(32, share.type);
      assertEquals(1001, share.uid);
      // The id is compared here because photo holds a long id, not the Obj.
      assertEquals(photo, share.ref.id);
   }

   /** A comment on a photo its owner deleted meanwhile is taken off the page again. */
   @Test
   public void b_commentOnAVanishedPhotoIsTakenBack() {
      // The photo is deleted only on the server, so the page still shows it and the next comment's
      // send fails.
      call(bob, "photos.delete", "type=0&ids=" + photo);
      select("发表评论");
      form("还在吗");
      command("发送");
      expectDialog("评论回复失败，可能是网络中断:(");
      waitScreen(PhotoCommentPage.class);
      // The six rows are those a left: photo, share, comment entry, dave's comment and alice's
      // two. The failed comment's row is gone.
      assertEquals(6, rows().size());
      assertFalse(rows().toString().contains("还在吗"));
      dismiss();
   }

   @Test
   public void c_ownPhotoIsDeleted() {
      // Two back presses leave the photo page and bob's album for the feed.
      press(RIGHT_SOFT, RIGHT_SOFT);
      waitScreen(StatusFeedScreen.class);
      home();
      select("相册");
      waitScreen(AlbumPage.class);
      select("手机相册");
      AlbumScreen album = waitScreen(AlbumScreen.class);
      // Alice's one photo shows as the 评论(0) row.
      select("评论(0)");
      waitPhoto();
      // On the owner's own photo, row 1 is the delete entry, where a friend's photo showed the
      // share entry.
      assertTrue(rows().get(1).contains("删除该照片"));
      select("删除该照片");
      expectDialog("确定要删除该照片吗？");
      press(LEFT_SOFT);
      expectDialog("照片已成功删除^^");
      assertEquals(album, waitScreen(AlbumScreen.class));
      // Back on the same album screen, only the delete-album row is left, and the server holds no
      // photos since bob's went in test b.
      assertEquals("[删除该相册      ]", rows().toString());
      assertTrue(server.find("photo").isEmpty());
   }
}
