/*
 * Parses by moving one shared cursor, pos, through the string, so each helper starts where the
 * previous one stopped. parse skips leading declarations, comments and DOCTYPE, then hands over to
 * element, which recurses once for each nested tag. Inside an element, text builds up in a buffer.
 * It is flushed as a child named "" whenever a child element begins, and again at the close if any
 * child exists.
 */
package com.meltavex.core.util;

/**
 * A small XML reader for the chat server's messages: elements, attributes (either quote), text,
 * CDATA and the five entities plus numeric ones. The prolog, comments and DOCTYPE are skipped.
 * Closing tags are not matched against their names.
 */
public final class XmlParser {
   private final String xml;
   /**
    * Index of the next unread character; every helper advances it past what it consumed.
    */
   private int pos;

   private XmlParser(String xml) {
      this.xml = xml;
   }

   /** The root element. Malformed text throws IllegalArgumentException (or an index exception). */
   public static XmlElement parse(String xml) {
      XmlParser parser = new XmlParser(xml);
      while (true) {
         parser.skipSpace();
         if (xml.startsWith("<?", parser.pos)) {
            parser.pos = parser.after("?>");
         } else if (xml.startsWith("<!", parser.pos)) {
            // A comment needs "-->" as its end because it may itself contain '>'.
            parser.pos = parser.after(xml.startsWith("<!--", parser.pos) ? "-->" : ">");
         } else {
            return parser.element();
         }
      }
   }

   private XmlElement element() {
      expect('<');
      XmlElement element = new XmlElement(name());
      while (true) {
         skipSpace();
         char c = xml.charAt(pos);
         // A self-closing tag such as <a/> returns here with text "" and no children.
         if (c == '/') {
            pos++;
            expect('>');
            return element;
         }
         if (c == '>') {
            pos++;
            break;
         }
         String attributeName = name();
         skipSpace();
         expect('=');
         skipSpace();
         // The quote character is consumed before it is checked, so the error position points just
         // past it.
         char quote = xml.charAt(pos++);
         int end = xml.indexOf(quote, pos);
         if ((quote != '"' && quote != '\'') || end < 0) {
            throw new IllegalArgumentException("bad attribute at " + pos);
         }
         element.attributes.addElement(new XmlAttribute(attributeName, decode(xml.substring(pos, end))));
         pos = end + 1;
      }
      StringBuffer text = new StringBuffer();
      while (true) {
         if (xml.startsWith("</", pos)) {
            pos = after(">");
            break;
         } else if (xml.startsWith("<!--", pos)) {
            pos = after("-->");
         } else if (xml.startsWith("<![CDATA[", pos)) {
            // Nine is the length of "<![CDATA["; after gives the index past "]]>", so pos - 3 is
            // where that marker starts. CDATA content is appended without entity decoding.
            int start = pos + 9;
            pos = after("]]>");
            text.append(xml.substring(start, pos - 3));
         } else if (xml.startsWith("<", pos)) {
            // Flushing before the recursion keeps the order: "<a>x<b/>y</a>" gives children ""
            // (x), b, "" (y).
            addText(element, text);
            element.children.addElement(element());
         } else {
            int next = xml.indexOf('<', pos);
            if (next < 0) {
               throw new IllegalArgumentException("unclosed <" + element.name + ">");
            }
            text.append(decode(xml.substring(pos, next)));
            pos = next;
         }
      }
      // With no child elements, all the text, CDATA included, goes straight into text.
      if (element.children.size() == 0) {
         element.text = text.toString();
      } else {
         addText(element, text);
      }
      return element;
   }

   /** A stretch of text among child elements becomes a child named "". */
   private static void addText(XmlElement element, StringBuffer text) {
      if (text.length() > 0) {
         XmlElement segment = new XmlElement("");
         segment.text = text.toString();
         element.children.addElement(segment);
         text.setLength(0);
      }
   }

   private String name() {
      int start = pos;
      char c;
      // A name ends at any character up to and including space, or at '/', '>' or '='. At the end
      // of input, charAt throws.
      while ((c = xml.charAt(pos)) > ' ' && c != '/' && c != '>' && c != '=') {
         pos++;
      }
      if (pos == start) {
         throw new IllegalArgumentException("name expected at " + pos);
      }
      return xml.substring(start, pos);
   }

   private void skipSpace() {
      while (pos < xml.length() && xml.charAt(pos) <= ' ') {
         pos++;
      }
   }

   private void expect(char c) {
      if (xml.charAt(pos) != c) {
         throw new IllegalArgumentException("'" + c + "' expected at " + pos);
      }
      pos++;
   }

   private int after(String end) {
      int i = xml.indexOf(end, pos);
      if (i < 0) {
         throw new IllegalArgumentException("'" + end + "' expected");
      }
      // Index just past the terminator: after("?>") from 0 on "<?xml?>" gives 7.
      return i + end.length();
   }

   private static String decode(String s) {
      int amp = s.indexOf('&');
      if (amp < 0) {
         return s;
      }
      StringBuffer out = new StringBuffer();
      int start = 0;
      for (; amp >= 0; amp = s.indexOf('&', start)) {
         out.append(s.substring(start, amp));
         int semi = s.indexOf(';', amp);
         String entity = semi < 0 ? "" : s.substring(amp + 1, semi);
         // start moves past ';' so the next copy skips the entity. Without a ';', semi is -1 and
         // the else branch below resets start.
         start = semi + 1;
         if (entity.equals("lt")) {
            out.append('<');
         } else if (entity.equals("gt")) {
            out.append('>');
         } else if (entity.equals("amp")) {
            out.append('&');
         } else if (entity.equals("quot")) {
            out.append('"');
         } else if (entity.equals("apos")) {
            out.append('\'');
         } else if (entity.startsWith("#x")) {
            // "&#x41;" parses 41 in base 16 to 65, giving 'A'. A malformed number throws
            // NumberFormatException.
            out.append((char) Integer.parseInt(entity.substring(2), 16));
         } else if (entity.startsWith("#")) {
            out.append((char) Integer.parseInt(entity.substring(1)));
         } else {
            // An unknown entity keeps its '&' and restarts copying just after it: "a&b" stays
            // "a&b".
            out.append('&');
            start = amp + 1;
         }
      }
      out.append(s.substring(start));
      return out.toString();
   }
}
