package com.meltavex.core.json;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A JSON object. Values are held as in JsonArray; a JSON null is kept as NULL.
 */
public class JsonObject extends JsonValue {
   Hashtable members = new Hashtable();

   public boolean has(String key) {
      return members.containsKey(key);
   }

   public void put(String key, JsonValue value) {
      members.put(key, value == null ? NULL : (Object) value);
   }

   /** The value as text (numbers as digits), or null when absent or null. */
   public String getString(String key) {
      Object value = members.get(key);
      if (value == null || value == NULL) {
         return null;
      }
      return value instanceof XmlValue ? ((XmlValue) value).value : value.toString();
   }

   /** A number, or a text of digits; 0 when absent or null. */
   public long getLong(String key) {
      Object value = members.get(key);
      if (value instanceof Long) {
         return ((Long) value).longValue();
      }
      if (value instanceof Double) {
         return (long) ((Double) value).doubleValue();
      }
      if (value == null || value == NULL) {
         return 0;
      }
      try {
         return Long.parseLong(getString(key));
      }
      catch (NumberFormatException e) {
         throw new JsonException(key + " is not a number");
      }
   }

   /** The array, or null when absent or not an array. */
   public JsonArray getArray(String key) {
      Object value = members.get(key);
      return value instanceof JsonArray ? (JsonArray) value : null;
   }

   /** The object, or null when absent or not an object. */
   public JsonObject getObject(String key) {
      Object value = members.get(key);
      return value instanceof JsonObject ? (JsonObject) value : null;
   }

   public String toString() {
      StringBuffer out = new StringBuffer("{");
      for (Enumeration keys = members.keys(); keys.hasMoreElements();) {
         String key = (String) keys.nextElement();
         if (out.length() > 1) {
            out.append(',');
         }
         out.append(quote(key)).append(':').append(write(members.get(key)));
      }
      return out.append('}').toString();
   }
}
