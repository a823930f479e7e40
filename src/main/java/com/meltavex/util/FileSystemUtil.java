package com.meltavex.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * The phone's file system through FileConnection (JSR-75). Paths are written without "file://",
 * e.g. "/root1/photos/a.jpg"; folders end in "/".
 */
public final class FileSystemUtil {
   public static boolean isSupported() {
      return System.getProperty("microedition.io.file.FileConnection.version") != null;
   }

   /**
    * The roots for "/"; inside a folder, "上一级.." (up one level) and then its entries, folders
    * ending in "/". Never null: what cannot be read is left out.
    */
   public static String[] listDirectory(String dir) {
      Vector names = new Vector();
      FileConnection folder = null;
      try {
         Enumeration entries;
         if (dir.equals("/")) {
            entries = FileSystemRegistry.listRoots();
         } else {
            names.addElement("上一级..");
            folder = (FileConnection) Connector.open("file://" + dir, Connector.READ);
            entries = folder.list();
         }
         while (entries.hasMoreElements()) {
            names.addElement(entries.nextElement());
         }
      }
      catch (IOException e) {
         e.printStackTrace();
      }
      finally {
         close(folder);
      }
      String[] result = new String[names.size()];
      names.copyInto(result);
      return result;
   }

   /** The whole file, or null when it cannot be read. */
   public static byte[] readFile(String path) {
      FileConnection file = null;
      InputStream in = null;
      try {
         file = (FileConnection) Connector.open("file://" + path, Connector.READ);
         byte[] data = new byte[(int) file.fileSize()];
         in = file.openInputStream();
         int read = 0;
         int n;
         while (read < data.length && (n = in.read(data, read, data.length - read)) >= 0) {
            read += n;
         }
         return data;
      }
      catch (IOException e) {
         e.printStackTrace();
         return null;
      }
      finally {
         try {
            if (in != null) {
               in.close();
            }
         }
         catch (IOException e) {
         }
         close(file);
      }
   }

   private static void close(FileConnection connection) {
      try {
         if (connection != null) {
            connection.close();
         }
      }
      catch (IOException e) {
      }
   }
}
