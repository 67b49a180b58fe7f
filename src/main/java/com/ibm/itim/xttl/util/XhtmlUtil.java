package com.ibm.itim.xttl.util;

import java.text.MessageFormat;

import org.xml.sax.Attributes;

import com.ibm.itim.util.xml.XMLUtil;

/**
 * Provides a set of XHTML tools for element creation and manipulation.
 */
public class XhtmlUtil {

    public static final char SPACE = ' ';
    public static final char SEMICOLON = ';';
    public static final char EQUALS = '=';
    public static final char AMPERSAND = '&';
    public static final char QUOTE = '"';
    public static final char APOSTROPHE = '\'';
    public static final char LT = '<';
    public static final char GT = '>';
    public static final char FOWARD_SLASH = '/';
    public static final String EMPTY_ELEMENT = "EMPTY";
    public static final String DOCTYPE = "<!DOCTYPE {0} PUBLIC \"{1}\" \"{2}\">\n";
    public static final String NAMESPACE = "xmlns";
    public static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    public static final int ATTRIBUTE_NOT_FOUND = -1;

    public static final String XHTML_NAMESPACE = "http://www.w3.org/1999/xhtml";



    /**
     * Creates a new inline HTML element without attributes. Inline elements do not contain any contents.
     * 
     * The resulting inline element would be:
     * <element />
     * 
     * @param name the name or tag of this element. Example: div
     * @return <code>StringBuffer</code> representing an inline element.
     */
    public static StringBuffer createInlineElement ( String name ) {
	// Empty attributes, so the result is "<name />".
	return createInlineElement(name, "");
    }

    /**
     * Creates a new inline HTML element. Inline elements do not contain any contents.
     * 
     * The resulting inline element would be:
     * <element attribute="value" />
     * 
     * @param name the name or tag of this element. Example: div
     * @param attributes an <code>Attributes</code> object containing element specific attributes.
     * @return <code>StringBuffer</code> representing an inline element.
     */
    public static StringBuffer createInlineElement ( String name, Attributes attributes ) {
	String attributeList = XhtmlUtil.attributesToString(attributes).toString();
	return createInlineElement(name, attributeList);
    }

    /**
     * Creates a new inline HTML element. Inline elements do not contain any contents.
     * 
     * The resulting inline element would be:
     * <element attribute="value" />
     * 
     * @param name the name or tag of this element. Example: div
     * @param attributes an <code>String</code> of element specific attributes in key/value format. Example: 'name="value" name2="value2"'
     * @return <code>StringBuffer</code> representing an inline element.
     */
    public static StringBuffer createInlineElement ( String name, String attributes ) {
	// The space is always written, so "br" with attributes a="1" gives "<br a="1" />".
	StringBuffer tag = new StringBuffer();
	tag.append(LT);
	tag.append(name);
	tag.append(SPACE);
	if (attributes != null && attributes.length() > 0) {
	    tag.append(attributes);
	    tag.append(SPACE);
	}
	tag.append(FOWARD_SLASH);
	tag.append(GT);
	return tag;
    }

    /**
     * Creates a new HTML element start tag.
     * 
     * For example, given the elementName "html" and no attributes:
     * 
     * The resulting start tag would be:
     * <element>
     * 
     * @param name the name or tag of this element. Example: div
     * @return <code>StringBuffer</code> representing a start element.
     */
    public static StringBuffer createStartElement ( String name ) {
	// No namespace and no attributes, so "html" gives "<html>".
	return createStartElement(name, null, null);
    }

    /**
     * Creates a new HTML element start tag.
     * 
     * For example, given the elementName "html" and with attributes:
     * attributeA="valueA"
     * attributeB="valueB"
     * 
     * The resulting start tag would be:
     * <element attributeA="valueA" attributeB="valueB">
     * 
     * @param name the name or tag of this element. Example: div
     * @param attributes an <code>Attributes</code> object containing element specific attributes.
     * @return <code>StringBuffer</code> representing a start element.
     */
    public static StringBuffer createStartElement ( String name, Attributes attributes) {
	// A null Attributes object gives an empty list, so no attributes are written.
	return createStartElement(name, null, attributesToString(attributes).toString());
    }

    /**
     * Creates a new HTML element start tag.
     * 
     * For example, given the elementName "html" and with attributes:
     * attributeA="valueA"
     * attributeB="valueB"
     * 
     * The resulting start tag would be:
     * <element attributeA="valueA" attributeB="valueB">
     * 
     * @param name the name or tag of this element. Example: div
     * @param attributeList an <code>String</code> of element specific attributes in key/value format. Example: 'name="value" name2="value2"'
     * @return <code>StringBuffer</code> representing a start element.
     */
    public static StringBuffer createStartElement ( String name, String attributeList ) {
	return createStartElement(name, null, attributeList);
    }

    /**
     * Creates a new HTML element start tag.
     * 
     * For example, given the elementName "html" and with no attributes:
     * 
     * The resulting start tag would be:
     * <element>
     * 
     * @param name the name or tag of this element. Example: div
     * @param namespace written as the xmlns attribute of the element. May be null or empty for no namespace.
     * @param attributes an <code>String</code> of element specific attributes in key/value format. Example: 'name="value" name2="value2"'
     * @return <code>StringBuffer</code> representing a start element.
     */
    public static StringBuffer createStartElement ( String name, String namespace, String attributes ) {
	StringBuffer tag = new StringBuffer();
	tag.append(LT);
	tag.append(name);
	// The namespace is inserted without escaping; xmlns always comes before the other attributes.
	if (namespace != null && !"".equals(namespace)) {
	    tag.append(SPACE);
	    tag.append(NAMESPACE);
	    tag.append(EQUALS);
	    tag.append(QUOTE);
	    tag.append(namespace);
	    tag.append(QUOTE);
	}
	// For example "div", "ns" and "a=\"1\"" give "<div xmlns=\"ns\" a=\"1\">"; the attribute text
	// is written exactly as given.
	if (attributes != null && attributes.length() > 0) {
	    tag.append(SPACE);
	    tag.append(attributes);
	}
	tag.append(GT);
	return tag;
    }

    /**
     * Creates an HTML element end tag.
     * 
     * For example, given the input elementName "element":
     * 
     * The resulting end tag would be:
     * </element>
     * 
     * @param name the name of the element
     * @return <code>StringBuffer</code> representing an end element.
     */
    public static StringBuffer createEndElement ( String name ) {
	StringBuffer tag = new StringBuffer();
		  // Gives "</name>".
		  tag.append(LT);
	tag.append(FOWARD_SLASH);
	tag.append(name);
	tag.append(GT);
	return tag;
    }

    /**
     * Creates an XML entity.
     *
     * @param entityName the name of the entity
     * @return <code>StringBuffer</code> representing an XML entity.
     */
    public static StringBuffer createEntity ( String entityName  ) {
	// &entityName;
	StringBuffer entity = new StringBuffer();
	// For example "amp" gives "&amp;"; the name is not checked.
	entity.append(AMPERSAND);
	entity.append(entityName);
	entity.append(SEMICOLON);
	return entity;
    }

    /**
     * Given an XML <code>Atrribute</code> object, this method will create
     * a string with each name value pair.
     * Example: 
     * Given an <code>Attribute</code> "a" with a value 1 
     * and an <code>Attribute</code> "b" with a value 2  
     * attributes would return: a="1" b="2"
     */
    public static StringBuffer attributesToString( Attributes attributes ) {
	StringBuffer attributeList = new StringBuffer();
		  // A null Attributes object is treated as having no attributes, so an empty buffer is
		  // returned.
		  int length = (attributes == null) ? 0 : attributes.getLength();
	for (int i = 0; i < length; i++) {
	    // Qualified names are used, so prefixes such as "xml:lang" are kept.
	    attributeList.append(attributes.getQName(i));
	    attributeList.append(EQUALS);
	    attributeList.append(QUOTE);
	    // Values are escaped, so quote marks, ampersands and angle brackets become entities.
	    attributeList.append(XMLUtil.normalize(attributes.getValue(i), false));
	    attributeList.append(QUOTE);
	    // Spaces go only between pairs, with none before or after.
	    if (i+1 < length) {
		attributeList.append(SPACE); 
	    }
	}
	return attributeList;
    }

    /**
     * Arguments are name, public id and system id in that order; the result ends with a newline.
     */
    public static String createDTDDeclaration(Object[] arguments) {
	return MessageFormat.format(DOCTYPE, arguments);	
    }

}
