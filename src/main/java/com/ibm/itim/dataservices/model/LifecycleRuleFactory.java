package com.ibm.itim.dataservices.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Builds instances of LifecycleRule from an XML representation of the rule.  The XML parsing is done through Xerces SAX.
 */
class LifecycleRuleFactory {

  // Constants
  private static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

  /**
   * The class literal is resolved once through loadClass and cached in classCache; a missing class
   * surfaces as NoClassDefFoundError during class initialization.
   */
  static final String CLASSNAME = (LifecycleRuleFactory.classCache == null ? (LifecycleRuleFactory.classCache = loadClass(
      "com.ibm.itim.dataservices.model.LifecycleRuleFactory")) : LifecycleRuleFactory.classCache).getName();

  // Keep track of the trace logger for this class.
  private static PDLogger traceLogger = JLogUtil.getTraceLogger(CLASSNAME);

  static Class classCache;

  /**
   * Create an instance of LifecycleRule from the specified XML representation.
   * 
   * @param xml An XML String representation of a lifecycleRule.
   * @return An instance of LifecycleRule
   */
  static LifecycleRule create(String xml) {
    String thisMethod = "create";
    // The rule is created before parsing so the content handler fills it in place; on any failure
    // the partly filled rule is still returned.
    LifecycleRule rule = new LifecycleRule();
    try {
      // The parser is loaded by name, so a missing Xerces class fails here and is caught by the
      // Throwable branch below.
      XMLReader reader = (XMLReader) Class.forName(DEFAULT_PARSER_NAME).newInstance();

      // Turn validation OFF
      reader.setFeature("http://xml.org/sax/features/validation", false);

      // Turn Namespaces ON
      reader.setFeature("http://xml.org/sax/features/namespaces", true);

      // turn Schema validation OFF
      reader.setFeature("http://apache.org/xml/features/validation/schema", false);

      // Do not resolve external entities
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // With both external entity features off, the parser does not fetch outside content named in
      // the rule XML.
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      // Register the content handler
      LifecycleRuleContentHandler xmlContentHandler = new LifecycleRuleContentHandler(rule);
      // The handler writes into the same rule object that create returns.
      reader.setContentHandler(xmlContentHandler);

      // Setup the handlers
      reader.setDTDHandler(new SampleDTDHandler());
      // These handlers replace the parser defaults for DTD events, entity lookup and error
      // reporting.
      reader.setEntityResolver(new SampleEntityResolver());
      reader.setErrorHandler(new SampleErrorHandler());

      // Read from a String rather than a file
      InputSource inputSource = new InputSource(new StringReader(xml));

      // Parse the rule
      reader.parse(inputSource);

    } catch (SAXParseException spe) {
      // Parse errors are only traced at DEBUG_MIN and not rethrown, so callers cannot tell a
      // failed parse from a successful one.
      traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, thisMethod, spe);

    } catch (SAXException se) {
      traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, thisMethod, se);

    } catch (Throwable t) {
      // This also catches reflection failures, a null xml string and Errors, all of which are only
      // traced.
      traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, thisMethod, t);
    }

    return rule;
  } // End create()

  /**
   * Turns the checked ClassNotFoundException into an unchecked error so it can be used in a static
   * field initializer.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
} // End class LifecycleRuleFactory
