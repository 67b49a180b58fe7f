package com.ibm.ldap.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p>
 *
 * An RFC 2253 distinguished name as built by the DN parser: a list of
 * RDNs, the leaf first, and whether the parsed string was valid.
 *
 * <p>
 *
 */

public class DN implements Serializable, DNParserDefines {

  private ArrayList rdnList = new ArrayList();

  /**
   * A DN counts as valid until the parser says otherwise.
   */
  private boolean valid = true;

  /* the RDN and attribute type and value being parsed */
  private RDN currentRDN = new RDN();

  private StringBuffer attributeType = new StringBuffer();

  private StringBuffer attributeValue = new StringBuffer();

  /**
   * Creates an empty DN.
   */
  public DN() {

  }

  /**
   * Returns the RFC 2253 string form of this DN: the RDNs, leaf first,
   * joined by commas; "" for an empty DN.
   */
  public String getDN() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < rdnList.size(); i++) {
      if (i > 0) {
        sb.append(COMMA);
      }
      sb.append(((RDN) rdnList.get(i)).getRDN());
    }
    return sb.toString();
  }

  /**
   * Returns the RDN objects of this DN, the leaf first.
   */
  public ArrayList getRDNList() {
    // The list itself, not a copy: changing it changes this DN.
    return rdnList;
  }

  /**
   * Returns the DN one level up, that is without the first RDN.
   */
  public DN getParent() {
    DN parent = new DN();
    for (int i = 1; i < rdnList.size(); i++) {
      // The parent shares the RDN objects of this DN.
      parent.rdnList.add(rdnList.get(i));
    }
    // The parent keeps this DN's validity, also when it is empty.
    parent.valid = valid;
    return parent;
  }

  public boolean getValid() {
    return valid;
  }

  public void setValid(boolean inputValid) {
    valid = inputValid;
  }

  public String toString() {
    return getDN();
  }

  /**
   * DNs are equal when their string forms match ignoring case.
   */
  public boolean equals(Object other) {
    return (other instanceof DN) && getDN().equalsIgnoreCase(((DN) other).getDN());
  }

  public int hashCode() {
    // Lower case, so DNs equal ignoring case hash alike.
    return getDN().toLowerCase().hashCode();
  }

  /*
   methods used by the parser.
  */

  void addCharacterToAttributeType(char inputChar) {
    attributeType.append(inputChar);
  }

  void addCharacterToAttributeValue(char inputChar) {
    attributeValue.append(inputChar);
  }

  /**
   * Ends the attribute type and value being parsed and adds them to the
   * current RDN. Unless keepTrailingSpace is set, whitespace at the end of
   * the value that is not escaped is dropped. Nothing is added when no
   * type was read.
   */
  void commitAttributeTypeAndValue(boolean keepTrailingSpace) {
    if (!keepTrailingSpace) {
      int end = attributeValue.length();
      // Stops at whitespace right after a backslash; for example "a\ " keeps its space.
      while (end > 0 && Character.isWhitespace(attributeValue.charAt(end - 1))
             && !(end > 1 && attributeValue.charAt(end - 2) == BACKSLASH)) {
        end--;
      }
      attributeValue.setLength(end);
    }
    // A value read without a type is dropped.
    if (attributeType.length() > 0) {
      currentRDN.addAttributeTypeAndValue(attributeType.toString(),
                                          attributeValue.toString());
    }
    // Both buffers are cleared so the next pair starts empty.
    attributeType.setLength(0);
    attributeValue.setLength(0);
  }

  /**
   * Ends the RDN being parsed and adds it to the list, if it holds an
   * attribute.
   */
  void commitRDN() {
    if (!currentRDN.isEmpty()) {
      rdnList.add(currentRDN);
    }
    // A new RDN even when the empty one was not added, so no pairs carry over.
    currentRDN = new RDN();
  }
}
