/*
 * Static conversions between DOM attribute nodes and Java values, used by the definition classes
 * when parsing and writing. Getters take the result of a NamedNodeMap lookup and turn a null node,
 * meaning an absent attribute, into a default. The string, date and class setters skip null
 * values, so absent fields stay absent on output.
 */
package com.ibm.itim.systemConfig.wf45to451;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helper class to deal with creation and parsing of attribute values.
 */
class DOMHelper {
  /**
   * No locale is given, so month abbreviations follow the default locale.
   */
  private static SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");

  static String getAttrString(final Node attr) {
    // The cast assumes the node is an attribute, as getNamedItem on an attribute map returns.
    return (attr == null) ? null : ((Attr) attr).getValue();
  }

  static void setAttrString(final Element element, final String attr, final String value) {
    if (value != null) {
      element.setAttribute(attr, value);
    }
  }

  static boolean getAttrBoolean(final Node attr) {
    // Only "true", in any case, gives true. A missing attribute or any other text gives false.
    return (attr == null || ((Attr) attr).getValue() == null) ? false : "true"
        .equalsIgnoreCase(((Attr) attr).getValue());
  }

  static void setAttrBoolean(final Element element, final String attr, final boolean value) {
    // Unlike the string setter, this always writes an attribute, using "true" or "false".
    element.setAttribute(attr, (value) ? "true" : "false");
  }

  static long getAttrLong(final Node attr) {
    // A missing attribute gives 0, and non-numeric text lets NumberFormatException from
    // Long.parseLong escape.
    return (attr == null) ? 0 : Long.parseLong(((Attr) attr).getValue());
  }

  static void setAttrLong(final Element element, final String attr, final long value) {
    element.setAttribute(attr, Long.toString(value));
  }

  /**
   * A value that does not match dd-MMM-yyyy is wrapped in DATE_FORMAT together with the raw text.
   */
  static Date getAttrDate(final Node attr) throws InvalidDefinitionFormat {
    try {
      return (attr == null) ? null : df.parse(((Attr) attr).getValue());
    } catch (ParseException e) {
      throw new InvalidDefinitionFormat(InvalidDefinitionFormat.DATE_FORMAT,
          new Object[] {((Attr) attr).getValue()}, e);
    }
  }

  static void setAttrDate(final Element element, final String attr, final Date value) {
    if (value != null) {
      element.setAttribute(attr, df.format(value));
    }
  }

  /**
   * Class.forName loads the named class. An unknown name becomes INVALID_RELEVANT_DATA_TYPE
   * carrying that name.
   */
  static Class getAttrClass(final Node attr) throws InvalidDefinitionFormat {
    try {
      return (attr == null) ? null : Class.forName(((Attr) attr).getValue());
    } catch (ClassNotFoundException e) {
      throw new InvalidDefinitionFormat(InvalidDefinitionFormat.INVALID_RELEVANT_DATA_TYPE,
          new Object[] {((Attr) attr).getValue()}, e);
    }
  }

  static void setAttrClass(final Element element, final String attr, final Class value) {
    if (value != null) {
      element.setAttribute(attr, value.getName());
    }
  }
}
