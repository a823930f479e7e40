/*
 * Stand-in for the phone's address book: the JSR-75 Contact interface, which MicroEmulator 2.0.4
 * lacks. Only the constants the app uses (as numbers) are declared.
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {
   int FORMATTED_NAME = 105;
   int NAME = 106;
   int TEL = 115;
   /** Elements of the NAME array. */
   int NAME_FAMILY = 0;
   int NAME_GIVEN = 1;
}
