/*
 * Parses the XML form of an operation with a SAX reader loaded by class name, and fills a new
 * ObjectProfileOperation from it. An anonymous handler reads the name, static and system flags and
 * optional definition DN of the operation element. It also adds one OperationParameter to a list
 * for each parameter element. After parsing, the list becomes the operation's in-parameters. Any
 * Throwable, from loading the parser through parsing, is logged at DEBUG_MIN and not rethrown, so
 * the caller still gets an operation back, possibly only partly filled.
 */
package com.ibm.itim.dataservices.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds instances of ObjectProfileOperation from the XML that ObjectProfileOperation.toXML
 * writes. The XML parsing is done through Xerces SAX.
 */
public class ObjectProfileOperationFactory {
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$__TRC;

  private static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

  private static final String CLASSNAME = ObjectProfileOperationFactory.class.getName();

  /**
   * Used in create only to log the parse failure.
   */
  private static PDLogger traceLogger = JLogUtil.getTraceLogger(CLASSNAME);

  /**
   * Create an instance of ObjectProfileOperation from the specified XML representation. On a
   * parse failure the operation read so far is returned.
   *
   * @param xml An XML String representation of an object profile operation.
   * @return An instance of ObjectProfileOperation
   */
  public static ObjectProfileOperation create(String xml) {
    // Declared final so the anonymous handler can fill it. It is returned even when parsing fails.
    final ObjectProfileOperation operation = new ObjectProfileOperation();
    // Parameters are collected here in document order, and stored on the operation only after
    // parsing ends.
    final ArrayList params = new ArrayList();
    try {
      // If the Xerces class cannot be loaded, this throws, and the catch below returns an
      // operation that is empty apart from an empty parameter array.
      XMLReader reader = (XMLReader) Class.forName(DEFAULT_PARSER_NAME).newInstance();
      // With DTD and schema validation both off, the XML is only checked for being well formed.
      reader.setFeature("http://xml.org/sax/features/validation", false);
      reader.setFeature("http://xml.org/sax/features/namespaces", true);
      reader.setFeature("http://apache.org/xml/features/validation/schema", false);
      // Do not resolve external entities
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // Together with the line above, this keeps the parser from fetching entities named by
      // outside references.
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setContentHandler(new DefaultHandler() {
        public void startElement(String uri, String localName, String qName, Attributes atts) {
          // The comparison uses the qualified name, so an element written with a namespace prefix
          // does not match and is ignored.
          if (qName.equals(ObjectProfileOperation.OBJECT_PROFILE_OPERATION)) {
            operation.setName(atts.getValue(ObjectProfileOperation.NAME));
            // Boolean.valueOf yields false for a missing attribute and true only for "true" in any
            // letter case; for example "yes" gives false.
            operation.setStatic(Boolean.valueOf(atts.getValue(ObjectProfileOperation.IS_STATIC)).booleanValue());
            operation.setIsSystem(Boolean.valueOf(atts.getValue(ObjectProfileOperation.IS_SYSTEM)).booleanValue());
            String dn = atts.getValue(ObjectProfileOperation.DEFINITION_DN);
            // A missing or empty definition DN leaves the operation's DN unset instead of creating
            // an empty DistinguishedName.
            if (dn != null && dn.length() > 0) {
              operation.setDefinitionDN(new DistinguishedName(dn));
            }
          } else if (qName.equals(ObjectProfileOperation.OPERATION_PARAMETER)) {
            // A missing name, type or description attribute becomes a null field of the parameter.
            params.add(new OperationParameter(atts.getValue(ObjectProfileOperation.NAME),
                atts.getValue(ObjectProfileOperation.TYPE),
                atts.getValue(ObjectProfileOperation.DESCRIPTION)));
          }
        }
      });
      reader.setDTDHandler(new SampleDTDHandler());
      reader.setEntityResolver(new SampleEntityResolver());
      reader.setErrorHandler(new SampleErrorHandler());
      // A null xml makes the StringReader constructor throw NullPointerException, which the catch
      // below also swallows.
      reader.parse(new InputSource(new StringReader(xml)));
    } catch (Throwable t) {
      // The failure is not rethrown; the caller cannot tell a failed parse from a sparse
      // operation.
      traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, "create", t);
    }
    // This also runs after a failure. For example, two parameter elements read before a malformed
    // tag give an array of length 2.
    operation.setInParameters((OperationParameter[]) params.toArray(new OperationParameter[params.size()]));
    return operation;
  }
}
