package com.ibm.dom.wrappers;

import com.ibm.itim.logging.SystemLog;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

/**
 * This class implements the parsing of an XML file according to the
 * standard XML document object model.
 *
 * This class wraps <a href="http://xml.apache.org">Apache Xerces Java</a>.
 */
public class DOMParser
    implements DOMParserWrapper,ErrorHandler
{
    org.apache.xerces.parsers.DOMParser parser;

    /**
     * Constructs a parser with an error handler.  Validation on by default.
     */
    public DOMParser() {
	parser = new org.apache.xerces.parsers.DOMParser();
	try {
	    // Validation is on, and external general and parameter entities are not loaded.
	    parser.setFeature("http://xml.org/sax/features/validation",true);
	    parser.setFeature("http://xml.org/sax/features/external-general-entities",false);
	    parser.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
	} catch (SAXException e) {
	    // A feature the parser rejects is only reported on stdout; construction goes on with
	    // whatever settings were applied before the failure.
	    System.out.println("error in setting up parser feature");
	}
	// This object is its own handler, so warnings and errors are only printed and only fatal
	// errors stop the parse.
	parser.setErrorHandler(this);
    }

    /**
     * Parses the specified input source, returning the resulting Document.
     * The caller should use the returned Document object rather than
     * using <code>getDocument</code>.
     * <p>
     * Validation errors occurring during the parse are reported to
     * the specified error handler. Similarly, errors are also reported
     * to the error handler the parser was instantiated with.
     *
     * @param uri The name of the XML document to parse.
     *
     * @return Returns the document object.
     *
     * @exception ParserException Thrown if an I/O error occurs while parsing the XML.
     * @exception InvalidDefinitionFormatException Thrown if the XML is not properly formatted.
     */
    public Document parse(String uri)
	throws ParserException, InvalidDefinitionFormatException
    {
	// The string is used as a system identifier, so it must be a URI or a path the parser can
	// resolve.
	InputSource xmlStream = new InputSource(uri);
	return parse(xmlStream);
    }//parse


    /**
     * Parses the specified input file, returning the resulting Document.
     * The caller should use the returned Document object rather than
     * using getDocument.
     * <p>
     * Validation errors occurring during the parse are reported to
     * the specified error handler. Similarly, errors are also reported
     * to the error handler the parser was instantiated with.
     * <p>
     * @return DOM element for the RootElement passed in, or null.
     * @param uri The name of the XML document to parse.
     * @param category The category for generating the class name
     * @param rootElement The name of the root XML element.
     */
    public DOMElement parse(String uri, String category, String rootElement) {

	DOMElement domElement = null;
	try {

	    Document document = this.parse(uri);
	    Element root = document.getDocumentElement();
	    // A root whose name does not match yields null, as does any parse failure; callers must
	    // check for null.
	    if (root.getNodeName().equals(rootElement)) {
		 domElement = DOMElement.createDOMElement(root,category);
	    }
	    else {
	         SystemLog.getInstance().logError(this, new StringBuffer().append("Invalid Root Element ").append(root.getNodeName()).toString());
		 domElement = null;
	    }

	} catch (ParserException e) {
	   SystemLog.getInstance().logError(this, new StringBuffer().append("Failed to parse the configuration file ").append(uri).toString(), e);
	} catch (InvalidDefinitionFormatException e2) {
	   SystemLog.getInstance().logError(this, new StringBuffer().append("Invalid configuration file ").append(uri).toString(), e2);
	}
	return domElement;
    }

    /**
     * Parses the specified input stream, returning the resulting Document.
     * The caller should use the returned Document object rather than
     * using getDocument.
     * <p>
     * Validation errors occurring during the parse are reported to
     * the specified error handler. Similarly, errors are also reported
     * to the error handler the parser was instantiated with.
     * <p>
     * @return DOM element for the RootElement passed in, or null.
     * @param inputStream Stream providing XML input.
     * @param category The category for generating the class name
     * @param rootElement The name of the root XML element.
     */
    public DOMElement parse(InputStream inputStream, String category, String rootElement) {

	DOMElement domElement = null;
	try {

	    // The stream is not closed here; that is left to the caller.
	    Document document = this.parse(new InputSource(inputStream));
	    Element root = document.getDocumentElement();
	    if (root.getNodeName().equals(rootElement)) {
		 domElement = DOMElement.createDOMElement(root,category);
	    }
	    else {
	         SystemLog.getInstance().logError(this, new StringBuffer().append("Invalid Root Element ").append(root.getNodeName()).toString());
		 domElement = null;
	    }

	} catch (ParserException e) {
	   SystemLog.getInstance().logError(this, "Failed to parse the configuration input stream ", e);
	} catch (InvalidDefinitionFormatException e2) {
	   SystemLog.getInstance().logError(this, "Invalid configuration input stream ", e2);
	}
	return domElement;
    }


    /**
     * Set the state of a feature.
     * <p>
     * Set the state of any feature in a SAX2 parser.  The parser
     * might not recognize the feature, or it may not be able to
     * set the requested value.
     * @param featureId The unique identifier (URI) of the feature.
     * @param	state The requested state of the feature (true or false).
     * @exception org.xml.sax.SAXNotRecognizedException  If the requested feature is not known.
     * @exception org.xml.sax.SAXNotSupportedException  If the requested feature is known, but the requested state is not supported.
     */
    public void setFeature(String featureId, boolean state)
	throws SAXNotRecognizedException, SAXNotSupportedException
    {
	parser.setFeature(featureId,state);
    }//setFeature(String,boolean)

    /**
     * Warning.
     * @param ex Exception to be handled.
     */
    public void warning(SAXParseException ex) {
	System.err.println(new StringBuffer().append("[Warning] ").append(getLocationString(ex)).append(": ").append(ex.getMessage()).toString());
    }//warning(SAXParseException)

    /**
     * Error.
     * @param ex Exception to be handled.
     */
    public void error(SAXParseException ex) {
	System.err.println(new StringBuffer().append("[Error] ").append(getLocationString(ex)).append(": ").append(ex.getMessage()).toString());
    }//error(SAXParseException)

    /**
     * Fatal Error.
     * @param ex Exception to be handled.
     * @throws 	SAXException Fatal exception during parsing.
     *
     */
    public void fatalError(SAXParseException ex)  throws SAXException{
	System.err.println(new StringBuffer().append("[Fatal Error] ").append(getLocationString(ex)).append(": ").append(ex.getMessage()).toString());
	// Rethrowing stops the parse; parse(InputSource) then turns it into
	// InvalidDefinitionFormatException.
	throw ex;
    }//fatalError(SAXParseException)

    /**
     * Returns a string of the location.
     */
    private String getLocationString(SAXParseException ex) {
	StringBuffer location = new StringBuffer();

	String systemId = ex.getSystemId();
	if (systemId != null) {
	    // Only the last path segment is kept, so "dir/conf.xml" at line 3, column 7 becomes
	    // "conf.xml:3:7". With no system ID this gives ":3:7".
	    int index = systemId.lastIndexOf('/');
	    if (index != -1)
		systemId = systemId.substring(index + 1);
	    location.append(systemId);
	}
	location.append(':');
	location.append(ex.getLineNumber());
	location.append(':');
	location.append(ex.getColumnNumber());

	return location.toString();

    }//getLocationString(SAXParseException):String

    //
    // DOM Parser implementation
    //

    /**
     * Returns the document.
     * @return The current document.
     */
    public Document getDocument() {
	// Gives the document from the most recent parse on this shared parser, so it is replaced on
	// the next parse.
	return parser.getDocument();
    }

    /**
     * Parses the specified input source, returning the resulting Document.
     * The caller should use the returned Document object rather than
     * using <code>getDocument</code>.
     * <p>
     * Validation errors occurring during the parse are reported to
     * the specified error handler. Similarly, errors are also reported
     * to the error handler the parser was instantiated with.
     *
     * @param xmlStream The input stream of the XML document.
     *
     * @return Returns the document object.
     *
     * @exception ParserException Thrown if an I/O error occurs while parsing the XML.
     * @exception InvalidDefinitionFormatException Thrown if the XML is not properly formatted.
     */
    public Document parse(InputSource xmlStream) throws ParserException, InvalidDefinitionFormatException {
	try {
	    parser.parse(xmlStream);
	    return parser.getDocument();
	}
	catch (IOException e) {
	    // IOException is kept as the nested throwable.
	    throw new ParserException("IOException while parsing XML(uri.",e);
	}
	catch (SAXException e) {
	    // The SAX exception is reduced to its class name and message and is not nested, so its
	    // stack trace is lost.
	    throw new InvalidDefinitionFormatException(new StringBuffer().append("XML is not properly formatted. [").append(e.getClass().getName()).append("] ").append(e.getMessage()).toString());
	}
    }


    /**
     * Constructs a parser with the given error handler.  Validation on by default.
     *
     * @param handler The error handler for the parser.
     */
    public DOMParser(ErrorHandler handler)
    {
	parser = new org.apache.xerces.parsers.DOMParser();
	try {
	    parser.setFeature("http://xml.org/sax/features/validation",true);
	    parser.setFeature("http://xml.org/sax/features/external-general-entities",false);
	    parser.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
	} catch (SAXException e) {
	    System.out.println("error in setting up parser feature");
	}
	// Unlike the no-argument constructor, a handler that only records errors lets parsing go on
	// past validation errors.
	parser.setErrorHandler(handler);
    }

    /**
     * Sets the error handler for the parser.
     *
     * @param handler The error handler for the parser.
     */
    public void setErrorHandler(ErrorHandler handler) {
	parser.setErrorHandler(handler);
    }

    /**
     * Enables or disables validation of this parser.
     *
     * @param validation Set to true to enable validation of this parser.
     */
    public void setValidation(boolean validation) {
	try {
	    parser.setFeature("http://xml.org/sax/features/validation",validation);
	} catch (SAXException e) {
	    System.out.println("error in setting up parser feature");
	}
    }
}
