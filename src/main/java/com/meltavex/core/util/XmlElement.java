package com.meltavex.core.util;

import java.util.Vector;

/**
 * One element as XmlParser reads it. An element holding only text has it in text. In an element
 * with child elements, each stretch of text between them is a child of its own, named "", and
 * text is "".
 */
public final class XmlElement {
   public String name;
   public String text = "";
   /** XmlElement children, in document order. */
   public Vector children = new Vector();
   /** XmlAttribute, in document order. */
   public Vector attributes = new Vector();

   public XmlElement(String name) {
      this.name = name;
   }

   /** The attribute's value, or "" when the element has none of that name. */
   public String getAttribute(String attributeName) {
      for (int i = 0; i < attributes.size(); i++) {
         XmlAttribute a = (XmlAttribute) attributes.elementAt(i);
         if (a.name.equals(attributeName)) {
            return a.value;
         }
      }
      return "";
   }

   /** The index-th (from 0) child element named childName, or null. */
   public XmlElement getChild(String childName, int index) {
      for (int i = 0; i < children.size(); i++) {
         XmlElement child = (XmlElement) children.elementAt(i);
         if (child.name.equals(childName) && index-- == 0) {
            return child;
         }
      }
      return null;
   }
}
