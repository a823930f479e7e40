package com.meltavex.core.util;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Fits text to a pixel width in a given font, one character at a time (the text is mostly
 * Chinese, which has no spaces to break at).
 */
public final class TextUtil {
   /**
    * One line no wider than width: the text itself when it fits, else its head followed by
    * "...". Null gives "", since drawString throws on null.
    */
   public static String clipText(Font font, String text, int width) {
      if (text == null) {
         return "";
      }
      if (font.stringWidth(text) <= width) {
         return text;
      }
      int room = width - font.stringWidth("...");
      int end = 0;
      for (int w = 0; end < text.length() && (w += font.charWidth(text.charAt(end))) <= room; end++);
      return text.substring(0, end) + "...";
   }

   /**
    * Breaks text into lines no wider than width, also at each '\n'. Never null or empty: null or
    * "" gives one blank line. Callers pass true for chat and comment text; both values wrap the
    * same way.
    */
   public static String[] wrapLines(Font font, String text, int width, boolean flag) {
      Vector lines = new Vector();
      if (text == null) {
         text = "";
      }
      int start = 0;
      int lineWidth = 0;
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (c == '\n') {
            lines.addElement(text.substring(start, i));
            start = i + 1;
            lineWidth = 0;
            continue;
         }
         int w = font.charWidth(c);
         if (lineWidth + w > width && i > start) {
            lines.addElement(text.substring(start, i));
            start = i;
            lineWidth = 0;
         }
         lineWidth += w;
      }
      lines.addElement(text.substring(start));
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   /**
    * Percent-encodes what a user typed for a form body or query, from its UTF-8 bytes: letters,
    * digits and "-_.*" stay, so that "&", "=", "%", "+" and spaces stay part of the value.
    */
   public static String urlEncode(String text) {
      byte[] bytes;
      try {
         bytes = String.valueOf(text).getBytes("UTF-8");
      } catch (java.io.UnsupportedEncodingException e) {
         bytes = String.valueOf(text).getBytes();
      }
      StringBuffer b = new StringBuffer();
      for (int i = 0; i < bytes.length; i++) {
         int c = bytes[i] & 0xFF;
         if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.*".indexOf(c) >= 0) {
            b.append((char) c);
         } else {
            b.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
         }
      }
      return b.toString();
   }
}
