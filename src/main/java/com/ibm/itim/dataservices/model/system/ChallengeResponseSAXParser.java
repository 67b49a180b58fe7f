/*
 * Parses a whole challenge/response XML stream in the constructor, using a SAX parser that is
 * loaded by class name and has this object as its content handler. Each challenge/response element
 * adds one pair to a list, and getChallengeResponse hands that list out afterwards. Other elements
 * are ignored.
 */
package com.ibm.itim.dataservices.model.system;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the challenge/response document written by ChallengeResponseWriter back into
 * ChallengeAndResponse objects.
 */
class ChallengeResponseSAXParser extends DefaultHandler implements ChallengeResponseXMLTags
{
    private static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

    private Vector challengeResponse = new Vector();

    /**
     * Parses the whole document from the stream.
     */
    ChallengeResponseSAXParser(InputStream in)
        throws SAXException, IOException, ClassNotFoundException, InstantiationException,
        IllegalAccessException
    {
        // Because the parser is loaded by name, a missing class surfaces as ClassNotFoundException
        // from this constructor.
        XMLReader reader = (XMLReader) Class.forName(DEFAULT_PARSER_NAME).newInstance();
        reader.setFeature("http://xml.org/sax/features/validation", false);
        // Do not resolve external entities
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setContentHandler(this);
        reader.parse(new InputSource(in));
    }

    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
        if (qName.equals(CHALLENGE_RESPONSE))
        {
            // An attribute absent from the element yields a null field, since SAX getValue returns
            // null for it.
            challengeResponse.add(new ChallengeAndResponse(atts.getValue(CHALLENGE), atts
                .getValue(RESPONSE)));
        }
    }

    /**
     * Returns the challenge/response pairs in document order.
     */
    Collection getChallengeResponse()
    {
        // The internal list itself is returned, so changes the caller makes show up here.
        return challengeResponse;
    }
}
