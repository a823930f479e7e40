package com.meltavex.core.util;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads the packaged images and makes scaled copies and clipped draws of them.
 */
public final class ImageScaler {
   private static Hashtable images = new Hashtable();

   /** The image at a resource path, loaded once; null when it cannot be read. */
   public static Image imageCache(String path) {
      Image image = (Image) images.get(path);
      if (image == null) {
         try {
            image = Image.createImage(path);
            images.put(path, image);
         }
         catch (IOException e) {
            e.printStackTrace();
         }
      }
      return image;
   }

   /**
    * A copy of src scaled to width x height (nearest pixel). With keepAspect the copy fits inside
    * width x height and keeps src's proportions. Null src gives null.
    */
   public static Image scale(Image src, int width, int height, boolean keepAspect) {
      if (src == null) {
         return null;
      }
      int srcWidth = src.getWidth();
      int srcHeight = src.getHeight();
      if (keepAspect) {
         if (srcWidth * height > srcHeight * width) {
            height = Math.max(1, srcHeight * width / srcWidth);
         } else {
            width = Math.max(1, srcWidth * height / srcHeight);
         }
      }
      int[] in = new int[srcWidth * srcHeight];
      src.getRGB(in, 0, srcWidth, 0, 0, srcWidth, srcHeight);
      int[] out = new int[width * height];
      for (int y = 0; y < height; y++) {
         int row = y * srcHeight / height * srcWidth;
         for (int x = 0; x < width; x++) {
            out[y * width + x] = in[row + x * srcWidth / width];
         }
      }
      return Image.createRGBImage(out, width, height, true);
   }

   /**
    * Draws the width x height region of img at (srcX, srcY) to (x, y). The clip is left set to
    * that region; callers reset it.
    */
   public static void clipImage(Graphics g, Image img, int x, int y, int srcX, int srcY, int width, int height) {
      g.setClip(x, y, width, height);
      g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
   }
}
