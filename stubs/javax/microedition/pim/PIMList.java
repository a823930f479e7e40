/*
 * Stand-in for the phone's address book: the JSR-75 PIMList interface, which MicroEmulator 2.0.4
 * lacks. Only what the app calls is declared.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
   Enumeration items() throws PIMException;

   boolean isSupportedField(int field);

   boolean isSupportedArrayElement(int stringArrayField, int arrayElement);

   void close() throws PIMException;
}
