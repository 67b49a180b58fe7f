package com.ibm.itim.util.xml.stream;

/**
 * Definition of the internal tag object used to contain an XML tag from an XML
 * stream. The XML Tag is a representation of the header tag record containing
 * a tag name, and may contain attributes within the XML tag.
 *
 */
class XMLTag extends XMLEntity {

  // Tag Types
  static final int    TAG_TYPE_CONTROL  = 1;
  /**
   * CONTROL tags end in "?>", INLINE in "/>", OPEN in ">" and CLOSE start with "</".
   */
  static final int    TAG_TYPE_INLINE   = 2;
  static final int    TAG_TYPE_OPEN     = 3;
  static final int    TAG_TYPE_CLOSE    = 4;

  // Internal Fields
  private int         tagType;                    // control, inline, open, or close

  /**
   * Construct a new XMLTag with the given tag name and type.
   */
  XMLTag (String tagName, int tagType) {
    super(tagName);
    this.tagType = tagType;
  }

  /**
   * Construct a new XMLTag from an existing XMLElement with the given tag type.
   */
  XMLTag (XMLElement xmlElement, int tagType) {
    // Copies name, body and attributes from the element; its children are not included.
    super(xmlElement);
    this.tagType = tagType;
  }

  /**
   * Get the tag type for this XMLTag.
   */
  int getTagType () {
    return tagType;
  }

  /**
   * Set the tag type for this XMLTag.
   */
  void setTagType (int tagType) {
    // The reader changes the type after the name is read, once it finds "/>" or "?>".
    this.tagType = tagType;
  }
}
