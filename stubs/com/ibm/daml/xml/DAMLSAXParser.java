// Stand-in for the agent protocol library's com.ibm.daml.xml.DAMLSAXParser: reads one DAML
// message in the XML form DAMLWriter writes, with the JDK's SAX parser.
package com.ibm.daml.xml;

import com.ibm.daml.model.AddRequest;
import com.ibm.daml.model.BindRequest;
import com.ibm.daml.model.DeleteRequest;
import com.ibm.daml.model.Filter;
import com.ibm.daml.model.FilterException;
import com.ibm.daml.model.Message;
import com.ibm.daml.model.Modification;
import com.ibm.daml.model.ModifyRequest;
import com.ibm.daml.model.Response;
import com.ibm.daml.model.SearchRequest;
import com.ibm.directory.Attribute;

import java.io.IOException;
import java.io.Reader;
import java.util.Base64;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DAMLSAXParser extends DefaultHandler {

    private final Reader reader;

    private Message message;

    private final StringBuffer text = new StringBuffer();
    private AddRequest add;
    private ModifyRequest modify;
    private SearchRequest search;
    private Attribute attribute;
    private Modification modification;
    private boolean base64;

    public DAMLSAXParser(Reader reader) {
        this.reader = reader;
    }

    /** Reads the message; getMessage() then returns it. */
    public void doParse() throws SAXException, IOException {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), this);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }

    public Message getMessage() {
        return message;
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        text.setLength(0);
        if ("damlMessage".equals(qName)) {
            message = new Message(atts.getValue("id"));
        } else if (message == null) {
            throw new SAXException("Not a DAML message: " + qName);
        } else if ("bindRequest".equals(qName)) {
            message.addOperation(new BindRequest(atts.getValue("name"), atts.getValue("password")));
        } else if ("addRequest".equals(qName)) {
            add = new AddRequest(atts.getValue("dn"), new Vector(), new Vector());
            message.addOperation(add);
        } else if ("attr".equals(qName) && add != null) {
            attribute = new Attribute(atts.getValue("name"));
        } else if ("modifyRequest".equals(qName)) {
            modify = new ModifyRequest(atts.getValue("dn"));
            message.addOperation(modify);
        } else if ("modification".equals(qName) && modify != null) {
            modification = new Modification(atts.getValue("operation"), atts.getValue("name"));
            attribute = modification.getAttribute();
        } else if ("value".equals(qName)) {
            base64 = "base64".equals(atts.getValue("encoding"));
        } else if ("deleteRequest".equals(qName)) {
            message.addOperation(new DeleteRequest(atts.getValue("dn")));
        } else if ("searchRequest".equals(qName)) {
            search = new SearchRequest(atts.getValue("dn"), atts.getValue("baseObject"), atts.getValue("scope"));
            if (atts.getValue("filter") != null && atts.getValue("filter").length() > 0) {
                try {
                    search.setFilter(Filter.genFilterFromString(atts.getValue("filter")));
                } catch (FilterException e) {
                    throw new SAXException(e);
                }
            }
            message.addOperation(search);
        } else if ("attribute".equals(qName) && search != null) {
            if (search.getAttrName() == null) {
                search.setAttrName(new Vector());
            }
            search.getAttrName().add(atts.getValue("name"));
        } else if ("response".equals(qName)) {
            Response response = new Response(atts.getValue("type"));
            response.setResultCode(atts.getValue("resultCode"));
            response.setErrMessage(atts.getValue("errMessage"));
            message.addOperation(response);
        }
    }

    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName) {
        if ("objectclass".equals(qName) && add != null) {
            add.getEntry().addObjectClass(text.toString().trim());
        } else if ("value".equals(qName) && attribute != null) {
            attribute.getValues().add(base64 ? (Object) Base64.getMimeDecoder().decode(text.toString().trim()) : text.toString());
        } else if ("attr".equals(qName) && add != null) {
            add.getEntry().addAttribute(attribute);
            attribute = null;
        } else if ("modification".equals(qName) && modify != null) {
            modify.addModification(modification);
            modification = null;
            attribute = null;
        } else if ("addRequest".equals(qName)) {
            add = null;
        } else if ("modifyRequest".equals(qName)) {
            modify = null;
        } else if ("searchRequest".equals(qName)) {
            search = null;
        }
        text.setLength(0);
    }
}
