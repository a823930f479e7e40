package com.meltavex.core.util;

/**
 * One name="value" pair of an XmlElement, the value with its entities decoded.
 */
public final class XmlAttribute {
   public String name;
   public String value;

   public XmlAttribute(String name, String value) {
      this.name = name;
      this.value = value;
   }
}
