package com.ibm.itim.util.xml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * Small helpers for reading DOM nodes and writing XML text.
 */
public class XMLUtil {

    /**
     * Returns the text held by the node: the value of an attribute or text node, or the
     * text and CDATA children of an element joined together ("" when it has none).
     */
    public static String getTextValue(Node node) {
        // A null node gives null.
        if (node == null)
            return null;
        short type = node.getNodeType();
        // Attribute, text and CDATA nodes carry their own value.
        if (type == Node.ATTRIBUTE_NODE || type == Node.TEXT_NODE
                || type == Node.CDATA_SECTION_NODE)
            return node.getNodeValue();
        StringBuffer sb = new StringBuffer();
        NodeList children = node.getChildNodes();
        // Only direct children are read, so for <a>x<b>y</b>z</a> the result is "xz", and text
        // under entity references is left out.
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.TEXT_NODE
                    || child.getNodeType() == Node.CDATA_SECTION_NODE)
                sb.append(child.getNodeValue());
        }
        return sb.toString();
    }

    /**
     * Returns the text of the first child element of the given name, or null when the
     * node has no such child.
     */
    public static String getTextValue(Node node, String childName) {
        // node must not be null. The name is compared with getNodeName, so a prefixed child only
        // matches when the prefix is included.
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE
                    && childName.equals(child.getNodeName()))
                return getTextValue(child);
        }
        return null;
    }

    /**
     * Escapes the characters that may not stand in XML text or attribute values. When
     * canonical is true, carriage returns and line feeds are written as character
     * references too. A null string gives "".
     */
    public static String normalize(String s, boolean canonical) {
        if (s == null)
            return "";
        StringBuffer str = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Apostrophes are kept as they are, so the result suits text and double-quoted
            // attribute values.
            switch (ch) {
            case '<':
                str.append("&lt;");
                break;
            case '>':
                str.append("&gt;");
                break;
            case '&':
                str.append("&amp;");
                break;
            case '"':
                str.append("&quot;");
                break;
            case '\r':
            case '\n':
                if (canonical) {
                    // For example '\n' becomes "&#10;" and '\r' becomes "&#13;".
                    str.append("&#").append((int) ch).append(';');
                    break;
                }
                // else fall through and keep the character
            default:
                str.append(ch);
            }
        }
        return str.toString();
    }

    /**
     * Returns "file:line:column" for the place a parse error was found.
     */
    public static String getLocationString(SAXParseException ex) {
        StringBuffer str = new StringBuffer();
        String systemId = ex.getSystemId();
        if (systemId != null) {
            // Only the last path segment is kept, so "file:/a/b/c.xml" gives "c.xml". Without a
            // system id the result starts with ':', as in ":12:5".
            int index = systemId.lastIndexOf('/');
            if (index != -1)
                systemId = systemId.substring(index + 1);
            str.append(systemId);
        }
        // SAXParseException gives -1 for a line or column that is not known.
        str.append(':').append(ex.getLineNumber()).append(':').append(ex.getColumnNumber());
        return str.toString();
    }
}
