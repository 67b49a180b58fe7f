package com.ibm.itim.dataservices.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Builds instances of AccessRight from their XML representation (the values of the eracl
 * attribute). The XML parsing is done through Xerces SAX.
 */
public class AccessRightFactory {

  private static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

  private static final String CLASSNAME = AccessRightFactory.class.getName();

  private static PDLogger traceLogger = JLogUtil.getTraceLogger(CLASSNAME);

  /**
   * Create an instance of AccessRight from the specified XML representation.
   *
   * @param xml An XML String representation of an access right.
   * @return the AccessRight, or null if the XML holds no AccessRight element
   */
  public static AccessRight create(String xml) {
    // The handler is created before the try so that whatever it built before a parse failure is
    // still returned. Its accessRight stays null when no AccessRight element was read.
    AccessRightContentHandler xmlContentHandler = new AccessRightContentHandler(null);
    try {
      XMLReader reader = (XMLReader) Class.forName(DEFAULT_PARSER_NAME).newInstance();
      // Validation is off, so the XML needs no DTD or schema.
      reader.setFeature("http://xml.org/sax/features/validation", false);
      reader.setFeature("http://xml.org/sax/features/namespaces", true);
      reader.setFeature("http://apache.org/xml/features/validation/schema", false);
      // Do not resolve external entities
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setContentHandler(xmlContentHandler);
      reader.setDTDHandler(new SampleDTDHandler());
      reader.setEntityResolver(new SampleEntityResolver());
      reader.setErrorHandler(new SampleErrorHandler());
      reader.parse(new InputSource(new StringReader(xml)));
    } catch (Throwable t) {
      // Every failure, including a missing parser class, is only logged at DEBUG_MIN. Callers get
      // null or a partial result, never an exception.
      traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, "create", t);
    }
    return xmlContentHandler.accessRight;
  }
}
