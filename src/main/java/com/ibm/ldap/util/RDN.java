package com.ibm.ldap.util;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * <p>
 *
 * One relative distinguished name of an RFC 2253 DN: one or more
 * attribute type and value pairs joined by "+". Types are held in lower
 * case, values as written in the DN (escapes kept).
 *
 * <p>
 *
 */

public class RDN implements Serializable, DNParserDefines {

  private ArrayList types = new ArrayList();

  private ArrayList values = new ArrayList();

  /**
   * Creates an empty RDN.
   */
  public RDN() {

  }

  /**
   * Creates an RDN of one attribute; the value is given unescaped and is
   * escaped as a DN needs it.
   */
  public RDN(String attributeType, String attributeValue) {
    // Type lower-cased to match how types are held.
    addAttributeTypeAndValue(attributeType.toLowerCase(), escapeValue(attributeValue));
  }

  /**
   * Sets this RDN from its string form, for example "ou=people". An
   * invalid string leaves the RDN empty.
   */
  public void setRDN(String inputRDN) {
    // Cleared first so an invalid string leaves this RDN empty rather than keeping old pairs.
    types.clear();
    values.clear();
    DN parsed = DNParserFactory.getDNParser().createDN(inputRDN);
    // Only the first RDN of the parsed string is used; for example "ou=a,o=b" sets ou=a.
    if (parsed.getRDNList().size() > 0) {
      RDN first = (RDN) parsed.getRDNList().get(0);
      types.addAll(first.types);
      values.addAll(first.values);
    }
  }

  /**
   * Returns the RFC 2253 string form of this RDN, "" if it is empty.
   */
  public String getRDN() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < types.size(); i++) {
      if (i > 0) {
        sb.append(PLUS);
      }
      sb.append(types.get(i)).append(EQUALS).append(values.get(i));
    }
    return sb.toString();
  }

  /**
   * Returns the (first) attribute type, "" if the RDN is empty.
   */
  public String getAttributeType() {
    return types.isEmpty() ? "" : (String) types.get(0);
  }

  /**
   * Returns the (first) attribute value with its escapes and quotes
   * removed, "" if the RDN is empty.
   */
  public String getAttributeValue() {
    return values.isEmpty() ? "" : unescapeValue((String) values.get(0));
  }

  public String toString() {
    return getRDN();
  }

  /**
   * RDNs are equal when their string forms match ignoring case.
   */
  public boolean equals(Object other) {
    return (other instanceof RDN) && getRDN().equalsIgnoreCase(((RDN) other).getRDN());
  }

  public int hashCode() {
    return getRDN().toLowerCase().hashCode();
  }

  boolean isEmpty() {
    return types.isEmpty();
  }

  void addAttributeTypeAndValue(String type, String value) {
    types.add(type);
    values.add(value);
  }

  /*
   private methods.
  */

  private static String escapeValue(String value) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (DNUtilities.needEscape(c)
          || (c == SPACE && (i == 0 || i == value.length() - 1))) {
        sb.append(BACKSLASH);
      }
      sb.append(c);
    }
    return sb.toString();
  }

  private static String unescapeValue(String value) {
    // Quotes are taken off only when the value both starts and ends with one.
    if (value.length() > 1 && value.charAt(0) == DOUBLEQUOTE
        && value.charAt(value.length() - 1) == DOUBLEQUOTE) {
      value = value.substring(1, value.length() - 1);
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // A backslash as the last character is kept as it stands.
      if (c == BACKSLASH && i + 1 < value.length()) {
        char next = value.charAt(i + 1);
        // Two hex digits after a backslash make one byte; bytes in a row are decoded together, so
        // a character escaped as several bytes comes out whole.
        if (i + 2 < value.length() && DNUtilities.isHex(next)
            && DNUtilities.isHex(value.charAt(i + 2))) {
          bytes.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
          i += 2;
          continue;
        }
        // Pending bytes are decoded first so characters keep their order.
        flush(bytes, sb);
        // Any other escaped character stands for itself; for example "\," gives a comma.
        sb.append(next);
        i++;
        continue;
      }
      flush(bytes, sb);
      sb.append(c);
    }
    // Decodes bytes left over at the end of the value.
    flush(bytes, sb);
    return sb.toString();
  }

  // hex escapes stand for the UTF-8 bytes of a character
  private static void flush(ByteArrayOutputStream bytes, StringBuffer sb) {
    if (bytes.size() > 0) {
      try {
        // Bytes that are not valid UTF-8 come out as replacement characters.
        sb.append(new String(bytes.toByteArray(), "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        // UTF-8 is always there
      }
      bytes.reset();
    }
  }
}
