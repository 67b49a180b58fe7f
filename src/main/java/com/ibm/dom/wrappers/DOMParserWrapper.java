package com.ibm.dom.wrappers;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;

/**
 * This interface supports parsing of an XML file according to the
 * standard XML document object model.
 */
public interface DOMParserWrapper {

    /**
     * Sets the error handler for the parser.
     *
     * @param handler The error handler for the parser.
     */
    public void setErrorHandler(ErrorHandler handler);

    /**
     * Enables or disables validation of this parser.
     *
     * @param validation Set to true to enable validation of this parser.
     */
    public void setValidation(boolean validation);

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
     */
    public Document parse(String uri)
	throws ParserException, InvalidDefinitionFormatException;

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
     */

    public Document parse(InputSource xmlStream)
	throws ParserException, InvalidDefinitionFormatException;

}
