package com.ibm.itim.util.xml.stream;

import java.util.Vector;

/**
 * Definition of the abstract object used to represent an XML tag. This base
 * class is completed with elements (value containers) or XMLTags (control sections).
 *
 */
abstract class XMLEntity {

  // Internal Fields
  private String                tagName;          // tag name
  /**
   * The body is null unless set; the reader fills it only for elements without children.
   */
  private String                tagBody;          // tag body string (if it exists)
  private Vector                attrList;         // attribute list

  /**
   * Construct a new XMLEntity object with the given name.
   */
  XMLEntity (String tagName) {
    this.tagName = tagName;
    attrList = new Vector();
  }

  /**
   * Construct a new XMLEntity object from an existing XMLEntity object.
   */
  XMLEntity (XMLEntity xmlEntity) {
    tagName = xmlEntity.tagName;
    tagBody = xmlEntity.tagBody;
    // The list is cloned so the two entities do not share attributes, but the XMLAttribute objects
    // themselves are shared.
    attrList = (Vector)xmlEntity.attrList.clone();
  }

  /**
   * Get the name associated with this element (in the opening tag).
   */
  public String getTagName () {
    return tagName;
  }

  /**
   * Set the name associated with this element.
   */
  public void setTagName (String tagName) {
    this.tagName = tagName;
  }

  /**
   * Get the entity body of this object.
   */
  public String getTagBody () {
    return tagBody;
  }

  /**
   * Add a tag body to this object.
   */
  public void setTagBody (String tagBody) {
    this.tagBody = tagBody;
  }

  /**
   * Get the list of attributes associated with this XML tag.
   */
  public XMLAttribute[] getAttributeList () {
    return (XMLAttribute[])attrList.toArray(new XMLAttribute[attrList.size()]);
  }

  /**
   * Get the value associated with an attribute key name.
   */
  public String getAttributeValue (String attrName) {
    XMLAttribute xmlAttr;

    // The search is linear and returns the first match, so with duplicate names later values are
    // never seen.
    for (int index = 0; index < attrList.size(); index++) {
      xmlAttr = (XMLAttribute)attrList.elementAt(index);

      // A null attrName never matches, because equals on a non-null name returns false.
      if (xmlAttr.getName().equals(attrName))
        return xmlAttr.getValue();
    }

    return null;
  }

  /**
   * Add a new attribute with a literal value to this XMLTag object.
   */
  public void addAttribute (String attrName, String attrValue) {
    // Null names or values are silently dropped, so duplicates can exist but nulls never can.
    if (attrName != null && attrValue != null)
        attrList.add(new XMLAttribute(attrName, attrValue));
  }

  /**
   * Add a new attribute with an int value to this XMLTag object.
   */
  public void addAttribute (String attrName, int attrValue) {
    addAttribute(attrName, Integer.toString(attrValue));
  }

  /**
   * Add a new attribute with a short value to this XMLTag object.
   */
  public void addAttribute (String attrName, short attrValue) {
    addAttribute(attrName, Short.toString(attrValue));
  }

  /**
   * Add a new attribute with a long value to this XMLTag object.
   */
  public void addAttribute (String attrName, long attrValue) {
    addAttribute(attrName, Long.toString(attrValue));
  }

  /**
   * Add a new attribute with a float value to this XMLTag object.
   */
  public void addAttribute (String attrName, float attrValue) {
    addAttribute(attrName, Float.toString(attrValue));
  }

  /**
   * Add a new attribute with a double value to this XMLTag object.
   */
  public void addAttribute (String attrName, double attrValue) {
    addAttribute(attrName, Double.toString(attrValue));
  }

  /**
   * Add a new attribute with a byte value to this XMLTag object.
   */
  public void addAttribute (String attrName, byte attrValue) {
    addAttribute(attrName, Byte.toString(attrValue));
  }

  /**
   * Add a new attribute with a char value to this XMLTag object.
   */
  public void addAttribute (String attrName, char attrValue) {
    // A char is stored as a one-character string.
    addAttribute(attrName, new Character(attrValue).toString());
  }

  /**
   * Add a new attribute with a boolean value to this XMLTag object.
   */
  public void addAttribute (String attrName, boolean attrValue) {
    addAttribute(attrName, new Boolean(attrValue).toString());
  }
}
