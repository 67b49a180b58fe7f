package com.ibm.itim.util.xml.stream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Definition of the class used to read an input stream of XML elements. This class
 * is used to read the tree-based objects represented by nested XMLElement objects
 * which in turn may contain XMLElement children, building a tree structure beginning
 * with the top XMLElement object. This top XMLElement object may be interpreted as
 * a complex or scalar object based on the tag name and data contents, dependent on
 * the handler implementations.
 *
 */
public class XMLInputStream {

  // Parser States
  private static final int    STATE_START             = 1;  // parser start
  /**
   * The parser moves START to OPENTAG, then either FINISH, ATTRNAME_OR_CLOSE or CLOSETAG; any
   * unexpected delimiter ends in ERROR.
   */
  private static final int    STATE_OPENTAG           = 2;  // open tag found
  private static final int    STATE_ATTRNAME_OR_CLOSE = 3;  // attribute name found or end of tag
  private static final int    STATE_ATTRVALUE         = 4;  // attribute value found
  private static final int    STATE_CLOSETAG          = 5;  // close tag found
  private static final int    STATE_FINISH            = 6;  // parsing completed
  private static final int    STATE_ERROR             = 7;  // parsing error

  // Parser Options
  private static final boolean DELIMIT_UPTO_SPACE     = true;
  private static final boolean DELIMIT_PAST_SPACE     = false;
  private static final boolean SKIP_INITAL_SPACE      = true;
  private static final boolean READ_INITIAL_SPACE     = false;

  // XML Constants
  public static final String  ENCODING = "UTF8";

  // XML Parsing Fields
  private String              xmlVersion;           // version of XML used
  private BufferedReader      reader;               // buffered reader for input stream

  /**
   * Construct a new XMLInputStream from the given InputStream object.
   */
  public XMLInputStream (InputStream istream) throws XMLStreamException, IOException, UnsupportedEncodingException {
    // The reader must use the same encoding as the writer; the header is read at once, so a bad
    // stream fails in the constructor.
    reader = new BufferedReader(new InputStreamReader(istream, ENCODING), 1024);

    // Read XML header control record and version control attribute
    readXMLVersion();
  }

  /**
   * Close the XMLInputStream.
   */
  public void close () throws IOException {
    reader.close();
  }

  /**
   * Get the XML version string.
   */
  public String getXMLVersion () {
    return xmlVersion;
  }

  /**
   * Read an XMLElement from the input stream and return the object as an
   * element. This element may be interpreted during parsing as a value container,
   * containing scalars (primitives), arrays (vectors), or a hashtable of key/value pairs.
   */
  public XMLElement readXMLElement () throws XMLStreamException, IOException {
    XMLTag  xmlTag = readXMLTag();

    return readXMLElement(xmlTag);
  }

  /**
   * Read an XMLElement from the input stream and return the object as an
   * element. This element may be interpreted during parsing as a value container,
   * containing scalars (primitives), arrays (vectors), or a hashtable of key/value pairs.
   *
   * This method is essentially the same as the method without an XMLTag object as
   * input parameter except that this object has already been read in order to determine
   * the type of entry.
   */
  private XMLElement readXMLElement (XMLTag xmlTag) throws XMLStreamException, IOException {

    // Check for closing XML tag error
    if (xmlTag.getTagType() == XMLTag.TAG_TYPE_CLOSE)
      throw new XMLStreamException(XMLStreamException.ERROR_INPUT_PARSE);

    // Create the new XML element containing this tag
    XMLElement xmlElement = new XMLElement(xmlTag);

    // Return just this XML tag if the tag is inline
    if (xmlTag.getTagType() == XMLTag.TAG_TYPE_INLINE)
      return xmlElement;

    // Recursively parse until end of XML element
    while (xmlTag.getTagType() != XMLTag.TAG_TYPE_CLOSE) {
        // Each nested open tag is consumed recursively, so the loop sees a close tag only for this
        // element.
        xmlTag = readXMLTag();

        // An inline or open child is read into a subtree and attached before reading the next tag.
        if (xmlTag.getTagType() != XMLTag.TAG_TYPE_CLOSE)
            xmlElement.addElement( readXMLElement(xmlTag) );
        else {

            // Add support for scalar elements which have tag body values instead
            // of child elements. Only process scalar values when the element
            // has not received any child elements.
            if (xmlElement.getElementCount() == 0)
                xmlElement.setTagBody(xmlTag.getTagBody());
        }
    }

    // The closing tag name must match the opening one, so "<a></b>" is a parse error.
    if (!xmlTag.getTagName().equals(xmlElement.getTagName()))
      throw new XMLStreamException(XMLStreamException.ERROR_INPUT_PARSE);

    return xmlElement;
  }

  /**
   * Read the control header containing the XML version and validate the version
   * string.
   */
  private void readXMLVersion () throws XMLStreamException, IOException {
    // The first tag in the stream must be the "?xml" control tag with version "1.0"; anything else
    // fails the header check.
    XMLTag  xmlTag = readXMLTag();

    // Read the version attribute from the XML tag
    if ((xmlVersion = xmlTag.getAttributeValue("version")) == null)
      xmlVersion = "";

    // Validate the control header record
    if (xmlTag.getTagType() != XMLTag.TAG_TYPE_CONTROL ||
      !xmlTag.getTagName().equals("?xml") ||
      !xmlVersion.equals("1.0"))
        throw new XMLStreamException(XMLStreamException.ERROR_INPUT_INVALID_HEADER);
  }

  /**
   * Construct a new XMLTag containing the data for a single XML tag. This tag
   * may contain a reference to a single value within the input stream.
   */
  private XMLTag readXMLTag () throws XMLStreamException, IOException {
    StringBuffer token  = new StringBuffer();
    XMLTag       xmlTag = null;
    String      attrName = null;
    String      body = null;
    int         state;

    for (state= STATE_START; state != STATE_FINISH && state != STATE_ERROR; ) {
      int  chr;

      switch (state) {
          case STATE_START:
              // Text before '<' is kept as a candidate body; it only matters if this tag turns out
              // to be a close tag.
              chr= readToken(token, "<", SKIP_INITAL_SPACE, DELIMIT_PAST_SPACE);
              
              // A token buffer value represents a tag body if found at this
              // point (the token doesn't start with a tag marker).
              body = (token.length() > 0)? decodeXMLString(token.toString()) : null;
              
              state= STATE_OPENTAG;
              break;

          case STATE_OPENTAG:
              // A '/' right after '<' with no name means a close tag; a name followed by '/' means
              // an inline tag such as "<a/>".
              chr= readToken(token, "/>", SKIP_INITAL_SPACE, DELIMIT_UPTO_SPACE);
              if (token.length() != 0) {
                  // '>' ends the tag at once, e.g. "<a>"; a space or '/' leads on to attributes or
                  // the inline end.
                  xmlTag= new XMLTag(token.toString(), (chr == '/')? XMLTag.TAG_TYPE_INLINE : XMLTag.TAG_TYPE_OPEN);
                  state = (chr == '>')? STATE_FINISH : STATE_ATTRNAME_OR_CLOSE;
              } else
                  state= (chr == '/')? STATE_CLOSETAG : STATE_ERROR;
              break;

          case STATE_ATTRNAME_OR_CLOSE:
              chr= readToken(token, "=/>", SKIP_INITAL_SPACE, DELIMIT_PAST_SPACE);
              switch (chr) {
                  case '/':
                      xmlTag.setTagType(XMLTag.TAG_TYPE_INLINE);
                      // After '/', only optional whitespace and '>' may follow; anything else is
                      // an error.
                      readToken(token, ">", SKIP_INITAL_SPACE, DELIMIT_PAST_SPACE);
                      state= (token.length() == 0)? STATE_FINISH : STATE_ERROR;
                      break;

                  case '=':
                      attrName= token.toString();
                      // An '=' with no preceding name, e.g. "<a =\"x\">", is an error.
                      state= (token.length() != 0)? STATE_ATTRVALUE : STATE_ERROR;
                      break;

                  case '>':
                      // A bare '?' before '>' is how the "?>" ending of the header is seen, so it
                      // becomes a control tag.
                      state= STATE_FINISH;
                      
                      // A tag ending in "?>" is a control tag
                      if (token.toString().equals("?"))
                        xmlTag.setTagType(XMLTag.TAG_TYPE_CONTROL);
                      
                      break;
              }
              break;

          case STATE_ATTRVALUE:
              // The first read skips to the opening quote; the second keeps inner spaces and stops
              // at the closing quote.
              readToken(token, "\"", SKIP_INITAL_SPACE, DELIMIT_PAST_SPACE);
              readToken(token, "\"", READ_INITIAL_SPACE, DELIMIT_PAST_SPACE);
              xmlTag.addAttribute(attrName, decodeXMLString(token.toString()));
              state= STATE_ATTRNAME_OR_CLOSE;
              break;

          case STATE_CLOSETAG:
              readToken(token, ">", SKIP_INITAL_SPACE, DELIMIT_PAST_SPACE);
              // The body read before "</" is attached to the close tag so the caller can move it
              // onto the open element.
              xmlTag = new XMLTag(token.toString(), XMLTag.TAG_TYPE_CLOSE);
              
              // A tag body represents a scalar value which is contained in the 
              // current open tag and must be added to the current reading tag. 
              // The value of the body field is always null for vector and 
              // complex objects (maps).
              xmlTag.setTagBody(body);
              
              state= STATE_FINISH;
              break;
      }
    }

    if (state != STATE_FINISH)
      throw new XMLStreamException(XMLStreamException.ERROR_INPUT_PARSE);

    return xmlTag;
  }

  /**
   * Read a single value from the input stream, based on the XML format rules.
   * If the end of the stream is reached, an XMLStreamException is thrown.
   *
   * @param token - string buffer
   * @param delimiters - set of delimiters to match for the xmltoken
   * @param skipInitialSpace - remove whitespace before token
   * @param delimitSpace - treat whitespace as a delimiter
   * @return terminating character
   */
  private int readToken (StringBuffer token, String delimiters, boolean skipInitialSpace, boolean delimitSpace) throws XMLStreamException, IOException {
    boolean     foundDelimiter = false;
    int         chr;

    // The buffer is reused across calls, so it must be cleared first.
    token.setLength(0);                                 // empty the token for reuse

    // Skip leading whitespace if requested
    while (Character.isWhitespace((char)(chr= reader.read())) && skipInitialSpace) ;

    // Read in the chars up until whitespace or delimiter found
    while (!foundDelimiter && chr != -1) {
        // Whitespace ends the token only when requested; otherwise it is kept as part of the
        // token.
        foundDelimiter  = delimitSpace && Character.isWhitespace((char)chr);
        foundDelimiter |= delimiters.indexOf((char)chr) != -1;
        if (!foundDelimiter) {
            token.append((char)chr);
            chr= reader.read();
        }
    }

    // Reaching end of stream before a delimiter is always an error, even with a complete token.
    if (chr == -1)
      throw new XMLStreamException(XMLStreamException.ERROR_INPUT_EOF);

    return chr;
  }

  /**
   * Decode a literal value from the input stream into an XML value -
   * convert the following special string characters to the internal values :
   *     &amp;gt;     &gt;
   *     &amp;lt;     &lt;
   *     &amp;amp;    &amp;
   *     &amp;apos;   &apos;
   *     &amp;quot;   &quot;
   *
   * @param inputString - raw string value
   * @return string converted to a string
   */
  private String decodeXMLString (String inputString) throws XMLStreamException {
    // Only the five named entities are decoded; numeric references are copied literally.
    StringBuffer  outputString = new StringBuffer();
    int           index = 0;

    while (index < inputString.length()) {

      // Copy characters as they are unless ampersand found
      if (inputString.startsWith("&amp;", index)) {
        outputString.append("&");
        // The index moves past the whole entity, e.g. 5 characters for "&amp;".
        index += 5;
        continue;
      }

      // Copy characters as they are unless less-than found
      if (inputString.startsWith("&lt;", index)) {
        outputString.append("<");
        index += 4;
        continue;
      }

      // Copy characters as they are unless greater-than found
      if (inputString.startsWith("&gt;", index)) {
        outputString.append(">");
        index += 4;
        continue;
      }

      // Copy characters as they are unless an apostrophe found
      if (inputString.startsWith("&apos;", index)) {
        outputString.append("'");
        index += 6;
        continue;
      }

      // Copy characters as they are unless a quote found
      if (inputString.startsWith("&quot;", index)) {
        outputString.append("\"");
        index += 6;
        continue;
      }

      // Append up until the next special character (if one exists);
      // an unrecognized '&' is copied literally
      int nextIndex = inputString.indexOf('&', index + 1);
      if (nextIndex == -1) {
        outputString.append(inputString.substring(index));
        break;
      }

      outputString.append(inputString.substring(index, nextIndex));
      index = nextIndex;
    }

    return outputString.toString();
  }
}
