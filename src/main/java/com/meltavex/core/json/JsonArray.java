package com.meltavex.core.json;

import java.util.Vector;

/**
 * A JSON array. Its elements are JsonObject, JsonArray, XmlValue (strings), Long or Double
 * (numbers), Boolean, or null.
 */
public class JsonArray extends JsonValue {
   Vector elements = new Vector();

   public int size() {
      return elements.size();
   }

   public void add(JsonValue value) {
      elements.addElement(value);
   }

   /** Copies the elements into target, as Vector.copyInto does (e.g. into a JsonObject[]). */
   public void fill(Object[] target) {
      elements.copyInto(target);
   }

   public String toString() {
      StringBuffer out = new StringBuffer("[");
      for (int i = 0; i < elements.size(); i++) {
         if (i > 0) {
            out.append(',');
         }
         out.append(write(elements.elementAt(i)));
      }
      return out.append(']').toString();
   }
}
