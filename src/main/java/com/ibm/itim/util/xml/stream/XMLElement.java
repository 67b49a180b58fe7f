package com.ibm.itim.util.xml.stream;

import java.util.Vector;

/**
 * Definition of the object used to contain an entry read from an XML input stream or
 * to be written to an XML output stream. The XML element is based on the opening tag
 * of the entry.
 *
 */
public class XMLElement extends XMLEntity {

  // Internal Fields
  private XMLElement parentElement;           // parent element reference
  /**
   * Children are kept in the order they were added; that order is the order they are written and
   * read back.
   */
  private Vector     elementList;             // array of XML elements

  /**
   * Construct a new XMLElement with the given tag name.
   */
  public XMLElement (String tagName) {
    super(tagName);
    elementList = new Vector();
  }

  /**
   * Construct a new XMLElement from an XMLTag object.
   */
  protected XMLElement (XMLTag xmlTag) {
    // The tag's name, body and a copy of its attribute list are carried over, so later changes to
    // the tag's attributes do not affect this element.
    super((XMLEntity)xmlTag);
    elementList = new Vector();
  }

  /**
   * Get the parent element of this element object (can be null).
   */
  public XMLElement getParentElement() {
    return parentElement;
  }

  /**
   * Get the element count of the list of elements as an int.
   */
  public int getElementCount () {
    return elementList.size();
  }

  /**
   * Get the element at the index i (indexing starts at zero).
   */
  public XMLElement getElement (int index) {
    return (XMLElement)elementList.elementAt(index);
  }

  /**
   * Get the list of contained XMLElement objects as an array.
   */
  public XMLElement[] getElementList () {
    // The array is a new copy; changing it does not change the element's children.
    return (XMLElement[])elementList.toArray(new XMLElement[elementList.size()]);
  }

  /**
   * Find a value contained in the list of child element attributes based on an attribute key name and key value.
   */
  public String getChildAttributeValue (String keyName, String keyValue, String attrName) {
    String attrValue;

    // Only direct children are searched, and the first child whose key attribute matches wins.
    for (int index = 0; index < elementList.size(); index++) {
      XMLElement xmlElement = getElement(index);
      attrValue = xmlElement.getAttributeValue(keyName);

      // A child without the key attribute is skipped, so a null keyValue never matches.
      if (attrValue != null && attrValue.equals(keyValue))
        return( xmlElement.getAttributeValue(attrName) );
    }

    return null;
  }

  /**
   * Add a new XML element to the end of this XML element's internal list.
   */
  public void addElement (XMLElement xmlElement) {
    elementList.add(xmlElement);
    // The parent link is set after adding, so an element added to a second parent keeps only the
    // last parent while both lists still hold it.
    xmlElement.parentElement = this;
  }
}
