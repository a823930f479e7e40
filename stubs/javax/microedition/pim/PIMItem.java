/*
 * Stand-in for the phone's address book: the JSR-75 PIMItem interface, which MicroEmulator 2.0.4
 * lacks. Only what the app calls is declared.
 */
package javax.microedition.pim;

public interface PIMItem {
   String[] getStringArray(int field, int index);

   int countValues(int field);

   String getString(int field, int index);
}
