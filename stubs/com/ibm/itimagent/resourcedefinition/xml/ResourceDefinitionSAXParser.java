// Stand-in for the agent toolkit's com.ibm.itimagent.resourcedefinition.xml.ResourceDefinitionSAXParser:
// reads an adapter's resource definition (resource.def) when constructed, with the JDK's SAX
// parser. It takes the ServiceDefinition element's attributes (ServiceProfileName, ServiceClass,
// AttributeName, AccountClass, AccountProfileName) and the Property elements (Name, Value) found
// inside BehaviorProperties, ProtocolProperties and ProtocolLDAPMappings elements. Element and
// attribute names are matched without regard to case.
package com.ibm.itimagent.resourcedefinition.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResourceDefinitionSAXParser extends DefaultHandler {

    private String serviceProfileName;
    private String serviceClass;
    private String attributeName;
    private String accountClass;
    private String accountProfileName;
    private final Properties behaviorProperties = new Properties();
    private final Properties protocolProperties = new Properties();
    private final Properties protocolLDAPMappings = new Properties();

    /** The Properties that Property elements currently go to, or null. */
    private Properties current;

    public ResourceDefinitionSAXParser(InputStream in) throws SAXException, IOException {
        parse(new InputSource(in));
    }

    public ResourceDefinitionSAXParser(Reader in) throws SAXException, IOException {
        parse(new InputSource(in));
    }

    private void parse(InputSource source) throws SAXException, IOException {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(source, this);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }

    private static String value(Attributes atts, String name) {
        for (int i = 0; i < atts.getLength(); i++) {
            if (atts.getQName(i).equalsIgnoreCase(name)) {
                return atts.getValue(i);
            }
        }
        return null;
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) {
        String name = qName.substring(qName.indexOf(':') + 1);
        if (name.equalsIgnoreCase("ServiceDefinition")) {
            serviceProfileName = value(atts, "ServiceProfileName");
            serviceClass = value(atts, "ServiceClass");
            attributeName = value(atts, "AttributeName");
            accountClass = value(atts, "AccountClass");
            accountProfileName = value(atts, "AccountProfileName");
        } else if (name.equalsIgnoreCase("BehaviorProperties")) {
            current = behaviorProperties;
        } else if (name.equalsIgnoreCase("ProtocolProperties")) {
            current = protocolProperties;
        } else if (name.equalsIgnoreCase("ProtocolLDAPMappings")) {
            current = protocolLDAPMappings;
        } else if (name.equalsIgnoreCase("Property") && current != null) {
            String key = value(atts, "Name");
            String val = value(atts, "Value");
            if (key != null) {
                current.setProperty(key, val == null ? "" : val);
            }
        }
    }

    public void endElement(String uri, String localName, String qName) {
        String name = qName.substring(qName.indexOf(':') + 1);
        if (name.equalsIgnoreCase("BehaviorProperties") || name.equalsIgnoreCase("ProtocolProperties")
                || name.equalsIgnoreCase("ProtocolLDAPMappings")) {
            current = null;
        }
    }

    public String getServiceProfileName() { return serviceProfileName; }
    public String getServiceClass() { return serviceClass; }
    public String getAttributeName() { return attributeName; }
    public String getAccountClass() { return accountClass; }
    public String getAccountProfileName() { return accountProfileName; }
    public Properties getBehaviorProperties() { return behaviorProperties; }
    public Properties getProtocolProperties() { return protocolProperties; }
    public Properties getProtocolLDAPMappings() { return protocolLDAPMappings; }
}
