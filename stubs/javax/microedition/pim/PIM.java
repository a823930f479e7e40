/*
 * Stand-in for the phone's address book (JSR-75 PIM), which MicroEmulator 2.0.4 does not have.
 *
 * The contacts are read from the UTF-8 text file named by the system property
 * pim.contacts.file: one contact a line, "name:number" (split at the last ':'; a line without
 * one is a name with no number). Blank lines and lines starting with '#' are skipped. Without
 * the property the address book is empty. Each name is the contact's FORMATTED_NAME and the
 * family part of its NAME; the number is its TEL.
 */
package javax.microedition.pim;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;

public class PIM {
   public static final int CONTACT_LIST = 1;
   public static final int READ_ONLY = 1;

   protected PIM() {
   }

   public static PIM getInstance() {
      return new PIM();
   }

   /** The contact list (the file is only read, whatever the mode). */
   public PIMList openPIMList(int pimListType, int mode) throws PIMException {
      if (pimListType != CONTACT_LIST) {
         throw new PIMException("only the contact list is available");
      }
      final Vector contacts = new Vector();
      String path = System.getProperty("pim.contacts.file");
      if (path != null && path.length() > 0) {
         try {
            for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
               line = line.trim();
               if (line.length() > 0 && !line.startsWith("#")) {
                  int colon = line.lastIndexOf(':');
                  contacts.addElement(colon < 0 ? new Entry(line, "")
                        : new Entry(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
               }
            }
         }
         catch (IOException e) {
            throw new PIMException("cannot read " + path + ": " + e);
         }
      }
      return new PIMList() {
         public Enumeration items() {
            return contacts.elements();
         }

         public boolean isSupportedField(int field) {
            return field == Contact.FORMATTED_NAME || field == Contact.NAME || field == Contact.TEL;
         }

         public boolean isSupportedArrayElement(int field, int element) {
            return field == Contact.NAME && (element == Contact.NAME_FAMILY || element == Contact.NAME_GIVEN);
         }

         public void close() {
         }
      };
   }

   private static final class Entry implements Contact {
      private final String name, number;

      Entry(String name, String number) {
         this.name = name;
         this.number = number;
      }

      private String value(int field) {
         String value = field == TEL ? number : field == FORMATTED_NAME || field == NAME ? name : "";
         return value.length() > 0 ? value : null;
      }

      public int countValues(int field) {
         return value(field) == null ? 0 : 1;
      }

      public String getString(int field, int index) {
         if (field == NAME || index >= countValues(field)) {
            throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
         }
         return value(field);
      }

      /** NAME: family name, given name (none here) and the three further parts JSR-75 has. */
      public String[] getStringArray(int field, int index) {
         if (field != NAME || index >= countValues(field)) {
            throw new IndexOutOfBoundsException("no array " + index + " of field " + field);
         }
         String[] parts = new String[5];
         parts[NAME_FAMILY] = name;
         return parts;
      }
   }
}
