package com.ibm.itim.util.xml.stream;

/**
 * A name and value pair of an XML tag's attribute.
 */
public class XMLAttribute {
  private String name;
  private String value;

  /**
   * Construct a new attribute with the given name and value.
   */
  XMLAttribute (String name, String value) {
    // Package-private, so only classes of the stream package create attributes. Name and value are
    // stored as given, without checks or escaping.
    this.name = name;
    this.value = value;
  }

  /**
   * Get the name of the attribute.
   */
  public String getName () {
    return name;
  }

  /**
   * Get the value of the attribute.
   */
  public String getValue () {
    return value;
  }
}
