package com.meltavex.core.storage;

import javax.microedition.rms.RecordStore;

/**
 * The app's record stores (account, rhome, rstatus, rblogs, ralbums, rmessage, rprofile,
 * rcontacts, rflow) each hold one record.
 */
public final class RecordStoreUtil {
   /** The store's record, or null when it has none or cannot be read. */
   public static byte[] readRecord(String storeName) {
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore(storeName, true);
         if (store.getNumRecords() > 0) {
            return store.getRecord(1);
         }
      }
      catch (Exception exception) {
         exception.printStackTrace();
      }
      finally {
         if (store != null) {
            try {
               store.closeRecordStore();
            }
            catch (Exception exception) {
               exception.printStackTrace();
            }
         }
      }
      return null;
   }

   /**
    * Each store holds a single record. The first write adds it, and in a fresh store that record
    * gets ID 1. Later writes overwrite record 1, which is the only record the loaders read.
    */
   public static void writeRecord(byte[] data, String storeName) {
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore(storeName, true);
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }
      }
      catch (Exception exception) {
         exception.printStackTrace();
      }
      finally {
         // The store is closed on every path, including when opening it or writing fails.
         if (store != null) {
            try {
               store.closeRecordStore();
            }
            catch (Exception exception) {
               exception.printStackTrace();
            }
         }
      }
   }

   /** Deletes the store. A store that is not there, or is still open, is left without error. */
   public static void deleteStore(String storeName) {
      try {
         RecordStore.deleteRecordStore(storeName);
      }
      catch (Exception exception) {
         // Nothing to delete.
      }
   }
}
