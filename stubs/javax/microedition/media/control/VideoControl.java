/*
 * Stand-in for the phone's camera: the JSR-135 VideoControl interface, which MicroEmulator 2.0.4
 * lacks. Only what the app calls is declared. The working camera is in
 * javax.microedition.media.Manager.
 */
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends GUIControl {
   int USE_DIRECT_VIDEO = 1;

   void setDisplayLocation(int x, int y);

   void setDisplaySize(int width, int height) throws MediaException;

   void setVisible(boolean visible);

   int getSourceWidth();

   int getSourceHeight();

   int getDisplayWidth();

   int getDisplayHeight();

   byte[] getSnapshot(String imageType) throws MediaException;
}
