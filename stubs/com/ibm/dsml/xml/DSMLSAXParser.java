// Stand-in for the DSML toolkit's com.ibm.dsml.xml.DSMLSAXParser: reads a DSML v1 document
// (directory-schema with class and attribute-type, directory-entries with entry, objectclass and
// attr) into a com.ibm.directory.Directory, with the JDK's SAX parser.
package com.ibm.dsml.xml;

import com.ibm.directory.Attribute;
import com.ibm.directory.AttributeTypeDefinition;
import com.ibm.directory.ClassDefinition;
import com.ibm.directory.Directory;
import com.ibm.directory.Entry;
import com.ibm.dsml.jndi.DSMLNamingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Base64;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DSMLSAXParser extends DefaultHandler {

    private final InputSource source;

    private final Directory directory = new Directory();

    private final StringBuilder text = new StringBuilder();

    private Entry entry;
    private Attribute attribute;
    private boolean base64;
    private ClassDefinition classDef;
    private AttributeTypeDefinition attrDef;

    public DSMLSAXParser(InputStream in) {
        source = new InputSource(in);
    }

    public DSMLSAXParser(Reader in) {
        source = new InputSource(in);
    }

    /** Reads the whole document; getDirectory() then holds its schema and entries. */
    public void parse() throws DSMLNamingException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(source, this);
        } catch (SAXException e) {
            throw new DSMLNamingException("Invalid DSML: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new DSMLNamingException("Cannot read DSML: " + e.getMessage(), e);
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new DSMLNamingException(e.getMessage(), e);
        }
    }

    public Directory getDirectory() {
        return directory;
    }

    private static String ref(String value) {
        return value != null && value.startsWith("#") ? value.substring(1) : value;
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) {
        String name = localName != null && localName.length() > 0 ? localName : qName.substring(qName.indexOf(':') + 1);
        text.setLength(0);
        if ("entry".equals(name)) {
            entry = new Entry();
            entry.setDN(atts.getValue("dn"));
        } else if ("attr".equals(name) && entry != null) {
            attribute = new Attribute(atts.getValue("name"));
        } else if ("value".equals(name)) {
            base64 = "base64".equalsIgnoreCase(atts.getValue("encoding"));
        } else if ("class".equals(name)) {
            classDef = new ClassDefinition();
            classDef.setName(atts.getValue("id"));
            if (atts.getValue("superior") != null) {
                classDef.setSuperior(ref(atts.getValue("superior")));
            }
            String type = atts.getValue("type");
            classDef.setType("abstract".equalsIgnoreCase(type) ? ClassDefinition.ABSTRACT
                    : "auxiliary".equalsIgnoreCase(type) ? ClassDefinition.AUXILIARY : ClassDefinition.STRUCTURAL);
        } else if ("attribute".equals(name) && classDef != null) {
            String attrName = ref(atts.getValue("ref"));
            if ("true".equalsIgnoreCase(atts.getValue("required"))) {
                classDef.getRequiredAttributeNames().add(attrName);
            } else {
                classDef.getAllowedAttributeNames().add(attrName);
            }
        } else if ("attribute-type".equals(name)) {
            attrDef = new AttributeTypeDefinition();
            attrDef.setName(atts.getValue("id"));
            attrDef.setSingleValue("true".equalsIgnoreCase(atts.getValue("single-value")));
        }
    }

    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName) {
        String name = localName != null && localName.length() > 0 ? localName : qName.substring(qName.indexOf(':') + 1);
        String value = text.toString().trim();
        if ("entry".equals(name)) {
            directory.getEntries().add(entry);
            entry = null;
        } else if ("oc-value".equals(name) && entry != null) {
            entry.addObjectClass(value);
        } else if ("value".equals(name) && attribute != null) {
            attribute.getValues().add(base64 ? (Object) Base64.getMimeDecoder().decode(value) : text.toString());
        } else if ("attr".equals(name) && entry != null) {
            entry.addAttribute(attribute);
            attribute = null;
        } else if ("class".equals(name)) {
            directory.getSchema().add(classDef);
            classDef = null;
        } else if ("attribute-type".equals(name)) {
            directory.getSchema().add(attrDef);
            attrDef = null;
        } else if (classDef != null) {
            if ("name".equals(name)) {
                classDef.setName(value);
            } else if ("description".equals(name)) {
                classDef.setDescription(value);
            } else if ("object-identifier".equals(name)) {
                classDef.setOid(value);
            }
        } else if (attrDef != null) {
            if ("name".equals(name)) {
                attrDef.setName(value);
            } else if ("description".equals(name)) {
                attrDef.setDescription(value);
            } else if ("object-identifier".equals(name)) {
                attrDef.setOid(value);
            } else if ("syntax".equals(name)) {
                attrDef.setSyntax(value);
            } else if ("equality".equals(name)) {
                attrDef.setEquality(value);
            } else if ("substring".equals(name)) {
                attrDef.setSubstring(value);
            }
        }
        text.setLength(0);
    }
}
