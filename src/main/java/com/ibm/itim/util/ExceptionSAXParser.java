/*
 * Parses an XML string with a SAX parser as soon as it is constructed, collecting one Message per
 * Message element in document order. startElement opens a message and appends the value of each
 * following Token to it. endElement closes the message, so tokens outside any message are ignored.
 */
package com.ibm.itim.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the messages of an XML message fragment, as written by XMLExceptionUtil:
 * &lt;Message Id="key"&gt;&lt;Token tokenValue="value"/&gt;...&lt;/Message&gt;.
 */
public class ExceptionSAXParser extends DefaultHandler {

    private static final String MESSAGE_TAG = "Message";

    private static final String ID_ATTR = "Id";

    private static final String TOKEN_TAG = "Token";

    private static final String TOKEN_ATTR = "tokenValue";

    private Collection messages = new ArrayList();

    private Message current = null;

    public ExceptionSAXParser(String xml) throws SAXException, IOException {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(
                    new InputSource(new StringReader(xml)), this);
        } catch (ParserConfigurationException e) {
            // A parser setup failure is wrapped so the constructor throws only SAXException or
            // IOException.
            throw new SAXException(e);
        }
    }

    public Collection getMessages() {
        return messages;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (MESSAGE_TAG.equals(qName)) {
            String id = attributes.getValue(ID_ATTR);
            // A missing Id becomes the empty string, and a present one is trimmed.
            current = new Message(id == null ? "" : id.trim());
            messages.add(current);
        } else if (TOKEN_TAG.equals(qName) && current != null) {
            // A Token without tokenValue adds null to the list.
            current.getTokenList().add(attributes.getValue(TOKEN_ATTR));
        }
    }

    public void endElement(String uri, String localName, String qName) {
        // Clearing current makes tokens between messages skip. A nested Message starts a new
        // message, and the outer one is not resumed after it.
        if (MESSAGE_TAG.equals(qName))
            current = null;
    }
}
