package com.meltavex.core.json;

/**
 * A JSON string value (the name is the callers'). Written out quoted and escaped.
 */
public class XmlValue extends JsonValue {
   public String value;

   public String toString() {
      return quote(value);
   }
}
