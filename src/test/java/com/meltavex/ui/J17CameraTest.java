/*
 * Tests the camera page, with the camera set through system properties to return a generated 64 x
 * 48 JPEG. Test a shows that choosing to set a shot as head photo before the album list has been
 * shown gives a notice and uploads nothing. Test b uploads a shot to 手机相册, then visits the album
 * list and sets a second shot as head photo, checking that it lands in 头像相册. Both run on one
 * program run in name order.
 */
package com.meltavex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.base.HomePage;
import com.meltavex.base.StatusFeedScreen;
import standin.StandInServer.Obj;

/** J17: the camera page, with the stand-in camera; steps share one program run, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J17CameraTest extends MediaSteps {
   /**
    * Bytes of the generated JPEG, compared byte for byte with what the server receives.
    */
   static byte[] picture;

   @BeforeClass
   public static void startProgram() throws Exception {
      File f = File.createTempFile("snap", ".jpg");
      picture = J18LocalImageTest.jpeg(f, 64, 48);
      // These are set before start() so that they are in place once the program runs.
      System.setProperty("video.snapshot.encodings", "encoding=jpeg");
      System.setProperty("camera.snapshot.file", f.getPath());
      start();
      login("alice", "alice123");
   }

   /** Waits for the camera to open, takes a picture with the select key and waits for its rows. */
   static CameraCapture snap() throws Exception {
      CameraCapture cam = waitScreen(CameraCapture.class);
      assertEquals("按确认键拍照", title());
      waitFor("the camera", () -> (Boolean) J18LocalImageTest.field(cam, "started"));
      press(FIRE);
      // Four rows with scrolling on mean the shot is taken: row 1 is the size line, and rows 2 and
      // 3 are the upload and head-photo entries.
      waitFor("the picture", () -> cam.itemCount == 4 && cam.scrolling);
      assertEquals("拍照完成", title());
      return cam;
   }

   @Test
   public void a_headPhotoNeedsTheAlbumList() throws Exception {
      menu("拍照上传");
      CameraCapture cam = snap();
      // DOWN then FIRE picks the head-photo entry. With no album list seen yet, it only shows the
      // notice and leaves uploadAsHeadPhoto false.
      press(DOWN, FIRE);
      assertEquals("没有发现头像相册，请转到个人主页标签获得您的相册信息。", dialogText());
      assertEquals(false, cam.uploadAsHeadPhoto);
      press(LEFT_SOFT);
      waitFor("the dialog to close", () -> dialogText() == null);
      press(RIGHT_SOFT);
      waitScreen(StatusFeedScreen.class);
      assertEquals(0, server.find("photo").size());
   }

   @Test
   public void b_takeUploadAndSetAsHead() throws Exception {
      menu("拍照上传");
      snap();
      // The size is integer kilobytes, so a 3000-byte picture would show as 2KB (3000 / 1024).
      assertTrue(rows().get(1).startsWith("照片分辨率：64 x 48，照片大小：" + picture.length / 1024 + "KB"));
      assertEquals(Arrays.asList("上传照片", "设置为头像"), Arrays.asList(rows().get(2).trim(), rows().get(3).trim()));
      // FIRE without moving picks the upload entry.
      press(FIRE);
      waitFor("the photo", () -> server.find("photo").size() == 1);
      Obj photo = server.find("photo").get(0);
      assertArrayEquals(picture, photo.data);
      assertEquals("手机相册", J18LocalImageTest.album(photo));
      assertEquals("按确认键拍照", title());
      expectDialog("照片已成功上传至 [手机相册]:)");
      waitFor("the dialog to close", () -> dialogText() == null);
      press(RIGHT_SOFT);
      waitScreen(StatusFeedScreen.class);

      // the head album is the last album of the own album list, cached when it is shown
      home();
      select("相册");
      waitScreen(AlbumPage.class);
      press(RIGHT_SOFT);
      waitScreen(HomePage.class);
      press(RIGHT_SOFT); // 拍照
      snap();
      press(DOWN);
      synchronized (server) { // the upload waits at the stand-in while the notice is confirmed
         press(FIRE);
         assertEquals("头像照片已加入上传队列，按“确认”键可以继续拍照。", dialogText());
         press(LEFT_SOFT);
         assertEquals("按确认键拍照", title());
         // While the head upload waits, the camera page is already back to an empty view for the
         // next shot.
         assertEquals(0, rows().size());
      }
      // Once the lock is released, the server answers and the head photo's success dialog appears.
      waitFor("the head photo's answer", () -> "头像设置成功:)。".equals(dialogText()));
      Obj head = server.user("alice").head;
      assertArrayEquals(picture, head.data);
      assertEquals("头像相册", J18LocalImageTest.album(head));
   }
}
