/*
 * Stand-in for the phone's camera: the JSR-135 GUIControl interface, which MicroEmulator 2.0.4
 * lacks. Only what the app calls is declared.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface GUIControl extends Control {
   Object initDisplayMode(int mode, Object arg);
}
