package com.ibm.itim.remoteservices.ejb.reconciliation.xml;

import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationAttributes;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Parser for building a reconciliation attributes object.
 */
public class ReconciliationAttributesParser
        extends DefaultHandler {
    private static final String DEFAULT_PARSER = "org.apache.xerces.parsers.SAXParser";


    private XMLReader parser = null;
    private ReconciliationAttributes reconciliationAttributes;

    private static final String VALIDATION          = "http://xml.org/sax/features/validation";
    private static final String INVALID_SYNTAX      = "com.ibm.itim.remoteservices.ejb.reconciliation.xml.ReconciliationAttributesParser.INVALID_SYNTAX";

    // The size of the buffer we use to read our input stream.
    private static final int BUFFER_SIZE = 2000;


    /**
     * Constructor
     */
    public ReconciliationAttributesParser() throws SAXException {
        init();
        reconciliationAttributes = new ReconciliationAttributes();
    }

    /**
     * Parse a reconciliation attributes XML data stream.
     */
    public void parse(Reader reader)
            throws SAXException, IOException {
        // The whole stream is read into memory before parsing, 2000 characters at a time, so the
        // parser only ever sees the complete document.
        char[] dataReadBuffer = new char[BUFFER_SIZE];
        int len = 0;

        // Read the XML data into a string buffer.
        len = reader.read(dataReadBuffer, 0, dataReadBuffer.length);
        StringBuffer xmlData = new StringBuffer();
        // read returns -1 at end of stream; stopping on len > 0 also ends the loop if a read
        // returns 0.
        while (len > 0) {
            xmlData.append(dataReadBuffer, 0, len);
            len = reader.read(dataReadBuffer, 0, dataReadBuffer.length);
        }

        // Parse the reconciliation attributes XML data.
        InputSource inputSource = new InputSource(new StringReader(xmlData.toString()));
        // Attribute names found are added to the same object, so calling parse again on this
        // instance adds to the earlier results instead of replacing them.
        parser.parse(inputSource);
    }

    /**
     * Get the reconciliation attributes.
     */
    public ReconciliationAttributes getReconciliationAttributes() {
        return (reconciliationAttributes);
    }


    /**
     * Initialize the parser.
     */
    private void init() throws SAXException {
        // Asks for the Xerces parser class by name; it must be on the classpath, otherwise
        // SAXException is thrown.
        parser = XMLReaderFactory.createXMLReader(DEFAULT_PARSER);
        parser.setFeature(VALIDATION, false);
        // Do not resolve external entities or DTDs.
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // A Xerces-specific feature; without it a nonvalidating parser still fetches an external
        // DTD.
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        parser.setContentHandler(this);
        // Registering this class as the error handler keeps DefaultHandler's behaviour: only fatal
        // errors stop the parse.
        parser.setErrorHandler(this);
    }


    /**
     * Matching on localName, with case ignored, means "Attribute" and "attribute" both count. Each
     * match must carry a name attribute, or parsing fails with INVALID_SYNTAX.
     */
    public void startElement(String uri, String localName, String qname, Attributes attrs)
            throws SAXException {

        // Determine which tag we have stumbled upon.
        if (localName.equalsIgnoreCase("attribute")) {
            // Get the name of the attribute to reconcile.
            if (attrs == null)
                throw new SAXException(INVALID_SYNTAX);
            String attributeName = attrs.getValue("name");
            if (attributeName == null)
                throw new SAXException(INVALID_SYNTAX);

            reconciliationAttributes.addReconciliationAttribute(attributeName);
        }
    }
}
