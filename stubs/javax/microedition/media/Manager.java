/*
 * Stand-in for the phone's camera (JSR-135 capture), which MicroEmulator 2.0.4 does not have.
 * Compiled ahead of the emulator's jars, this class shadows the emulator's own Manager, whose
 * createPlayer(String) returns null. Only createPlayer(String) is kept: nothing else of Manager is
 * called, by the app or by the emulator (its one caller of Manager.playTone, PCTonePlayer, is
 * never loaded).
 *
 * A "capture://" locator gives a camera Player. Its VideoControl's snapshot is the bytes of the
 * image file named by the system property camera.snapshot.file, or a blank 320x240 JPEG when
 * the property is not set. No live picture is drawn.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

public final class Manager {
   /** A camera Player for "capture://" locators; null for any other, as the emulator gives. */
   public static Player createPlayer(String locator) throws IOException, MediaException {
      if (locator == null || !locator.startsWith("capture://")) {
         return null;
      }
      return new Camera();
   }

   private static final class Camera implements Player, VideoControl {
      private int state = UNREALIZED;
      private int sourceWidth, sourceHeight;
      private int displayWidth, displayHeight;

      public void realize() throws MediaException {
         if (state == CLOSED) {
            throw new MediaException("closed");
         }
         if (state == UNREALIZED) {
            try {
               BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture()));
               sourceWidth = displayWidth = image.getWidth();
               sourceHeight = displayHeight = image.getHeight();
            }
            catch (Exception e) {
               throw new MediaException("camera: " + e);
            }
            state = REALIZED;
         }
      }

      public void prefetch() throws MediaException {
         realize();
         if (state == REALIZED) {
            state = PREFETCHED;
         }
      }

      public void start() throws MediaException {
         prefetch();
         state = STARTED;
      }

      public void stop() {
         if (state == STARTED) {
            state = PREFETCHED;
         }
      }

      public void deallocate() {
         if (state != CLOSED && state != UNREALIZED) {
            state = REALIZED;
         }
      }

      public void close() {
         state = CLOSED;
      }

      public long setMediaTime(long now) {
         return 0;
      }

      public long getMediaTime() {
         return TIME_UNKNOWN;
      }

      public int getState() {
         return state;
      }

      public long getDuration() {
         return TIME_UNKNOWN;
      }

      public String getContentType() {
         return "video/x-camera";
      }

      public void setLoopCount(int count) {
      }

      public void addPlayerListener(PlayerListener listener) {
      }

      public void removePlayerListener(PlayerListener listener) {
      }

      public Control[] getControls() {
         return new Control[] { this };
      }

      /** "VideoControl", with or without its package. */
      public Control getControl(String controlType) {
         return controlType.endsWith("VideoControl") ? this : null;
      }

      public Object initDisplayMode(int mode, Object arg) {
         return null;
      }

      public void setDisplayLocation(int x, int y) {
      }

      public void setDisplaySize(int width, int height) throws MediaException {
         if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("size " + width + "x" + height);
         }
         displayWidth = width;
         displayHeight = height;
      }

      public void setVisible(boolean visible) {
      }

      public int getSourceWidth() {
         return sourceWidth;
      }

      public int getSourceHeight() {
         return sourceHeight;
      }

      public int getDisplayWidth() {
         return displayWidth;
      }

      public int getDisplayHeight() {
         return displayHeight;
      }

      /** The picture's bytes as they are, whatever imageType asks for. */
      public byte[] getSnapshot(String imageType) throws MediaException {
         if (state == UNREALIZED || state == CLOSED) {
            throw new IllegalStateException("camera not realized");
         }
         try {
            return picture();
         }
         catch (IOException e) {
            throw new MediaException("camera: " + e);
         }
      }

      private static byte[] picture() throws IOException {
         String path = System.getProperty("camera.snapshot.file");
         if (path != null && path.length() > 0) {
            return Files.readAllBytes(new File(path).toPath());
         }
         BufferedImage blank = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
         Graphics2D g = blank.createGraphics();
         g.setColor(Color.WHITE);
         g.fillRect(0, 0, 320, 240);
         g.dispose();
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         ImageIO.write(blank, "jpg", out);
         return out.toByteArray();
      }
   }
}
