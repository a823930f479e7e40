package com.meltavex.core.json;

/**
 * A JSON value, and the reader of JSON text.
 */
public abstract class JsonValue {
   /** A JSON null held in a JsonObject (Hashtable takes no null). */
   static final Object NULL = new Object();

   /**
    * The JsonObject or JsonArray that text holds, or null when text is null, not JSON, or holds a
    * bare value.
    */
   public static JsonValue parse(String text) {
      if (text == null) {
         return null;
      }
      try {
         int[] pos = { 0 };
         Object value = read(text, pos);
         skipSpace(text, pos);
         if (pos[0] == text.length() && value instanceof JsonValue && !(value instanceof XmlValue)) {
            return (JsonValue) value;
         }
      }
      catch (RuntimeException e) {
         // Bad text: unexpected character, end of text or number format.
      }
      return null;
   }

   private static Object read(String text, int[] pos) {
      skipSpace(text, pos);
      char c = text.charAt(pos[0]);
      if (c == '{') {
         JsonObject object = new JsonObject();
         pos[0]++;
         if (!next(text, pos, '}')) {
            do {
               skipSpace(text, pos);
               if (text.charAt(pos[0]) != '"') {
                  throw new JsonException("key expected at " + pos[0]);
               }
               String key = ((XmlValue) read(text, pos)).value;
               expect(text, pos, ':');
               Object value = read(text, pos);
               object.members.put(key, value == null ? NULL : value);
            } while (next(text, pos, ','));
            expect(text, pos, '}');
         }
         return object;
      }
      if (c == '[') {
         JsonArray array = new JsonArray();
         pos[0]++;
         if (!next(text, pos, ']')) {
            do {
               array.elements.addElement(read(text, pos));
            } while (next(text, pos, ','));
            expect(text, pos, ']');
         }
         return array;
      }
      if (c == '"') {
         StringBuffer out = new StringBuffer();
         while ((c = text.charAt(++pos[0])) != '"') {
            if (c == '\\') {
               c = text.charAt(++pos[0]);
               if (c == 'u') {
                  c = (char) Integer.parseInt(text.substring(pos[0] + 1, pos[0] + 5), 16);
                  pos[0] += 4;
               } else if (c == 'n') {
                  c = '\n';
               } else if (c == 'r') {
                  c = '\r';
               } else if (c == 't') {
                  c = '\t';
               } else if (c == 'b') {
                  c = '\b';
               } else if (c == 'f') {
                  c = '\f';
               }
            }
            out.append(c);
         }
         pos[0]++;
         XmlValue value = new XmlValue();
         value.value = out.toString();
         return value;
      }
      int start = pos[0];
      while (pos[0] < text.length() && ",:]} \t\r\n".indexOf(text.charAt(pos[0])) < 0) {
         pos[0]++;
      }
      String word = text.substring(start, pos[0]);
      if (word.equals("true") || word.equals("false")) {
         return new Boolean(word.equals("true"));
      }
      if (word.equals("null")) {
         return null;
      }
      if (word.indexOf('.') < 0 && word.indexOf('e') < 0 && word.indexOf('E') < 0) {
         try {
            return new Long(Long.parseLong(word));
         }
         catch (NumberFormatException e) {
            // Too long for a long: read as a double below.
         }
      }
      return new Double(Double.parseDouble(word));
   }

   /** Skips blanks; if c comes next it is consumed and true returned. */
   private static boolean next(String text, int[] pos, char c) {
      skipSpace(text, pos);
      if (pos[0] < text.length() && text.charAt(pos[0]) == c) {
         pos[0]++;
         return true;
      }
      return false;
   }

   private static void expect(String text, int[] pos, char c) {
      if (!next(text, pos, c)) {
         throw new JsonException("'" + c + "' expected at " + pos[0]);
      }
   }

   private static void skipSpace(String text, int[] pos) {
      while (pos[0] < text.length() && text.charAt(pos[0]) <= ' ') {
         pos[0]++;
      }
   }

   /** A value held in a JsonObject or JsonArray as JSON text. */
   static String write(Object value) {
      return value == null || value == NULL ? "null" : value.toString();
   }

   /** text as a quoted JSON string ("" for null). */
   static String quote(String text) {
      StringBuffer out = new StringBuffer("\"");
      for (int i = 0; text != null && i < text.length(); i++) {
         char c = text.charAt(i);
         if (c == '"' || c == '\\') {
            out.append('\\').append(c);
         } else if (c < ' ') {
            String hex = Integer.toHexString(c);
            out.append("\\u00").append(hex.length() < 2 ? "0" : "").append(hex);
         } else {
            out.append(c);
         }
      }
      return out.append('"').toString();
   }
}
