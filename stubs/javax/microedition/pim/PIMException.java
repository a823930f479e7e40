/*
 * Stand-in for the phone's address book: JSR-75 PIMException, which MicroEmulator 2.0.4 lacks.
 */
package javax.microedition.pim;

public class PIMException extends Exception {
   public PIMException(String message) {
      super(message);
   }
}
