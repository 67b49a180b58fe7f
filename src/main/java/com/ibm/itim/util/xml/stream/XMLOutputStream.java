package com.ibm.itim.util.xml.stream;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Definition of the class used to write an XML stream from XMLElement entries.
 * This class is used to write the tree-based objects represented by nested
 * XMLElement objects which in turn may contain XMLElement children. This top
 * XMLElement object may be interpreted as a complex or scalar object based on
 * the tag name and data contents, dependent on the handler implementations.
 * <p>
 * The XMLOutputStream implementation is not tree-based itself but is based on
 * a streaming output interface. For a tree-based interface, see documentation
 * for the XMLSerializer interface.
 *
 */
public class XMLOutputStream {

  // XML Constants
  public static final String  ENCODING = "UTF8";

  // Other Constants
  private static final String TAB = "\t";
  /**
   * Blank lines and tabs around tags are ignored by the reader, which skips whitespace before each
   * token.
   */
  private static final String NEWLINE = "\n";
  private static final String NEWLINES = "\n\n";

  // XML Internal Fields
  private String              xmlVersion = "1.0";   // version of XML used
  private BufferedWriter      writer;               // buffered writer for output stream

  /**
   * Construct a new XMLOutputStream from the given OutputStream object.
   */
  public XMLOutputStream (OutputStream ostream) throws XMLStreamException, IOException, UnsupportedEncodingException {
    // The header is written in the constructor, so it always precedes any element.
    writer = new BufferedWriter(new OutputStreamWriter(ostream, ENCODING), 1024);

    // Write XML header control record and version control attribute
    writeXMLVersion();
  }

  /**
   * Flush the buffered XML output stream.
   */
  public void flush () throws IOException {
    writer.flush();
  }

  /**
   * Close the XMLOutputStream.
   */
  public void close () throws IOException {
    writer.close();
  }

  /**
   * Get the XML version string.
   */
  public String getXMLVersion () {
    return xmlVersion;
  }

  /**
   * Write an XMLElement to the output stream.
   */
  public void writeXMLElement (XMLElement xmlElement) throws XMLStreamException, IOException {
    writeXMLElement(xmlElement, "");
  }

  /**
   * Write an XMLElement and its children to the output stream with the given indent.
   */
  private void writeXMLElement (XMLElement xmlElement, String indent) throws XMLStreamException, IOException {
    // An element with no children is written inline; its body, if any, goes between an open and
    // close tag on one line.
    XMLTag      xmlTag = new XMLTag(xmlElement, (xmlElement.getElementCount() == 0)? XMLTag.TAG_TYPE_INLINE : XMLTag.TAG_TYPE_OPEN);

    // Write the XMLTag object with the given name and attributes
    writeXMLTag(xmlTag, indent);

    // Write the children if this element contains any
    if (xmlTag.getTagType() != XMLTag.TAG_TYPE_INLINE) {
      // Children are indented one tab deeper than their parent.
      for (int index = 0; index < xmlElement.getElementCount(); index++)
        writeXMLElement(xmlElement.getElement(index), indent + TAB);

      // Close the XML tag
      xmlTag = new XMLTag(xmlElement, XMLTag.TAG_TYPE_CLOSE);
      writeXMLTag(xmlTag, indent);
    }
  }

  /**
   * Write the XML header to the output stream.
   */
  private void writeXMLVersion () throws XMLStreamException, IOException {
    XMLTag  xmlTag = new XMLTag("?xml", XMLTag.TAG_TYPE_CONTROL);

    // Set the version field to 1.0
    xmlTag.addAttribute("version", "1.0");

    // Set the name of the encoding scheme using IANA official names
    xmlTag.addAttribute("encoding", "UTF-8");

    writeXMLTag(xmlTag, "");
  }

  /**
   * Write a single XML tag to the output stream. This value may contain a
   * reference to a single value within the output stream.
   */
  private void writeXMLTag (XMLTag xmlTag, String indent) throws XMLStreamException, IOException {

    // Write an opening, inline or control tag
    if (xmlTag.getTagType() != XMLTag.TAG_TYPE_CLOSE) {

      // Open tags get a leading blank line to separate nested blocks.
      if (xmlTag.getTagType() == XMLTag.TAG_TYPE_OPEN)
        writer.write(NEWLINE);

      writer.write(indent + "<" + xmlTag.getTagName());

      // Add all of the attributes to the XML string
      XMLAttribute[]  attrList = xmlTag.getAttributeList();
      for (int index = 0; index < attrList.length; index++)
        writer.write(" " + attrList[index].getName() + "=\"" +
                     encodeXMLString(attrList[index].getValue()) +
                     "\"");

      switch (xmlTag.getTagType()) {
          case XMLTag.TAG_TYPE_CONTROL: writer.write("?>" + NEWLINES); break;
          case XMLTag.TAG_TYPE_INLINE:
              if (xmlTag.getTagBody() != null)
                writer.write(">" + encodeXMLString(xmlTag.getTagBody()) + "</" + xmlTag.getTagName() + ">" + NEWLINE);
              else
                writer.write("/>" + NEWLINE);
              break;

          default: writer.write(">" + NEWLINE); break;
      }

    } else
      writer.write(indent + "</" + xmlTag.getTagName() + ">" + NEWLINES);

    // Every tag is flushed at once, so output reaches the stream after each tag rather than at
    // close.
    writer.flush();
  }

  /**
   * Encode a literal value into an XML form for use in the output stream -
   * convert the following special string characters to the internal values :
   *     &gt;     &amp;gt;
   *     &lt;     &amp;lt;
   *     &amp;    &amp;amp;
   *     &apos;   &amp;apos;
   *     &quot;   &amp;quot;
   *
   * @param inputString - raw string value
   * @return string converted to a string
   */
  private String encodeXMLString (String inputString) throws XMLStreamException {
    // '&' must be encoded too, or decoding could turn literal text into a different character.
    StringBuffer  outputString = new StringBuffer();

    for (int index = 0; index < inputString.length(); index++) {

      // Use a switch-case statement for parsing
      char chr = inputString.charAt(index);
      switch(chr) {
          case '&' :  outputString.append("&amp;"); break;
          case '<' :  outputString.append("&lt;"); break;
          case '>' :  outputString.append("&gt;"); break;
          case '\'':  outputString.append("&apos;"); break;
          case '"' :  outputString.append("&quot;"); break;

          // Otherwise add the literal value to the string
          default  :  outputString.append(chr); break;
      }
    }

    return outputString.toString();
  }
}
