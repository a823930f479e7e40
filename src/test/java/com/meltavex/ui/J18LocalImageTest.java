package com.meltavex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meltavex.base.GameCanvas;
import com.meltavex.base.HomePage;
import com.meltavex.base.StatusFeedScreen;
import standin.StandInServer.Obj;

/**
 * J18: local images through the emulator's own FileConnection, whose roots are the folders under
 * ${user.home}/.microemulator/filesystem (the harness points user.home at a temporary folder); one program run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class J18LocalImageTest extends MediaSteps {
   static File pics;
   static byte[] a, c;

   @BeforeClass
   public static void startProgram() throws Exception {
      start();
      pics = new File(System.getProperty("harness.home"), ".microemulator/filesystem/pics");
      pics.mkdirs();
      a = jpeg(new File(pics, "a.jpg"), 64, 48);
      jpeg(new File(pics, "b.JPEG"), 40, 30);
      c = jpeg(new File(pics, "c.jpg"), 30, 20);
      login("alice", "alice123");
   }

   /** Writes a noise picture (all byte values turn up in it); gives its bytes. */
   static byte[] jpeg(File f, int w, int h) throws Exception {
      BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      Random r = new Random(w);
      for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, r.nextInt());
      ImageIO.write(img, "jpg", f);
      return Files.readAllBytes(f.toPath());
   }

   static Object field(Object o, String name) {
      try {
         Field f = o.getClass().getDeclaredField(name);
         f.setAccessible(true);
         return f.get(o);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   /** Opens 本地上传 from the page shown, past its notice, into the test folder. */
   static FilePickerPage openFolder() {
      menu("本地上传");
      FilePickerPage p = waitScreen(FilePickerPage.class);
      assertEquals("本地上传目前仅支持jpg、jpeg格式，大小500K以内；图片大小超过300K可能会无法预览。", dialogText());
      press(LEFT_SOFT);
      waitFor("the dialog to close", () -> dialogText() == null);
      waitFor("the roots", () -> rows().size() == 1);
      select("pics/");
      waitFor("the folder", () -> rows().size() == pics.list().length + 1 && p.scrolling);
      return p;
   }

   /** Selects the file row with this name, then the sub-menu entry with this index. */
   static void subMenu(String file, int entry) {
      select(file);
      waitFor("the sub-menu", () -> GameCanvas.currentScreen.subMenu != null);
      for (int i = 0; i < entry; i++) press(DOWN);
      press(FIRE);
   }

   static String album(Obj photo) {
      return server.find("album").stream().filter(x -> x.id == photo.parent).findFirst().get().title;
   }

   @Test
   public void a_browsePreviewUpload() {
      FilePickerPage p = openFolder();
      assertEquals(Arrays.asList("上一级..", "a.jpg", "b.JPEG", "c.jpg"), Arrays.asList(rows().get(0).trim().split(" ")[0],
            rows().get(1).trim().split(" ")[0], rows().get(2).trim().split(" ")[0], rows().get(3).trim().split(" ")[0]));
      subMenu("a.jpg", 0);
      assertEquals("64x48", field(p, "previewSize"));
      assertEquals(a.length / 1024 + "KB", field(p, "previewSizeText"));
      press(FIRE); // closes the preview
      assertNull(field(p, "previewImage"));
      subMenu("a.jpg", 1);
      waitFor("the photo", () -> server.find("photo").size() == 1);
      assertArrayEquals(a, server.find("photo").get(0).data);
      assertEquals("手机相册", album(server.find("photo").get(0)));
      waitFor("the upload's answer", () -> "照片已成功上传至 [手机相册]:)".equals(dialogText()));
      waitFor("the dialog to close", () -> dialogText() == null);
      select("上一级..");
      waitFor("the roots", () -> rows().size() == 1 && rows().get(0).startsWith("pics/"));
      press(RIGHT_SOFT);
      waitScreen(StatusFeedScreen.class);
   }

   /**
    * A file that can't be read (here: too big for a byte array, so out of memory, told to the user) is not uploaded,
    * and the picture read before it is not sent in its place.
    */
   @Test
   public void b_unreadableFileUploadsNothing() throws Exception {
      try (RandomAccessFile big = new RandomAccessFile(new File(pics, "big.jpg"), "rw")) {
         big.setLength(Integer.MAX_VALUE); // sparse: takes no room
      }
      openFolder();
      subMenu("a.jpg", 0); // a.jpg read for the preview
      press(FIRE);
      subMenu("big.jpg", 1);
      assertEquals("手机当前内存不足，无法载入图片，可能是图片太大。", dialogText());
      press(LEFT_SOFT);
      waitFor("the dialog to close", () -> dialogText() == null);
      subMenu("c.jpg", 1);
      waitFor("the next upload", () -> server.find("photo").size() == 2);
      assertArrayEquals(c, server.find("photo").get(1).data);
      new File(pics, "big.jpg").delete();
      waitFor("the upload's answer", () -> "照片已成功上传至 [手机相册]:)".equals(dialogText()));
      press(LEFT_SOFT);
      waitFor("the dialog to close", () -> dialogText() == null);
      press(RIGHT_SOFT);
      waitScreen(StatusFeedScreen.class);
   }

   /** 设置为头像, then a plain upload from the same page: only the first becomes the head photo. */
   @Test
   public void c_headPhotoThenPlainUpload() {
      home();
      select("相册"); // caches the own albums; the head album is the last
      waitScreen(AlbumPage.class);
      press(RIGHT_SOFT);
      waitScreen(HomePage.class);
      openFolder();
      subMenu("a.jpg", 2);
      waitFor("the head photo's answer", () -> "头像设置成功:)。".equals(dialogText()));
      Obj head = server.user("alice").head;
      assertArrayEquals(a, head.data);
      assertEquals("头像相册", album(head));
      press(LEFT_SOFT);
      waitFor("the dialog to close", () -> dialogText() == null);
      subMenu("c.jpg", 1);
      waitFor("the upload's answer", () -> "照片已成功上传至 [手机相册]:)".equals(dialogText()));
      assertEquals(head, server.user("alice").head);
   }
}
