/*
 * Root container for plain-text templates, named "text". The constructor ignores its arguments and
 * passes only the type name to ContainerSegment. toXML returns just the children's XML, without
 * the header or footer.
 */
package com.ibm.itim.xttl.segments;

import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.util.XhtmlUtil;

import org.xml.sax.Attributes;

public class TextRootSegment
    extends ContainerSegment {
    public static final String NAME = "text";
    /**
     * XML declaration followed by the "<text>" start tag; FOOTER is the matching "</text>" end
     * tag.
     */
    public static final String HEADER = 
	new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(XhtmlUtil.createStartElement(TextRootSegment.NAME)).toString();
    public static final int HEADER_LENGTH = HEADER.length();

    public static final String FOOTER = XhtmlUtil.createEndElement(NAME).toString();
    private static final String TYPE = TextRootSegment.class.getName()
	.substring(TextRootSegment.class.getName().lastIndexOf('.') + 1);

    public TextRootSegment (String header, String namespace, Attributes attributes) throws TemplateParseException {
	super(TYPE);
    }

    public String getName () {
	return NAME;
    }

    public boolean isLocaleDependent () {
	return false;
    }

    public String toXML () {
	StringBuffer xml = new StringBuffer();
	xml.append(containerToXML());
	return xml.toString();
    }
}
