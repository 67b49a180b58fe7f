/*
 * Root container for XHTML templates. Execution writes the stored header, then an html start tag
 * carrying the namespace and attribute string, then the output of the children via
 * executeContainer, then the end tag. toXML builds the same wrapper around the children's XML.
 * Header, namespace and attributes are fixed at construction.
 */
package com.ibm.itim.xttl.segments;

import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.util.XhtmlUtil;

import java.util.Map;

import org.xml.sax.Attributes;

public class XhtmlRootSegment
    extends ContainerSegment
    implements EnvironmentKeys {

    private static final String TYPE = XhtmlRootSegment.class.getName()
	.substring(XhtmlRootSegment.class.getName().lastIndexOf('.') + 1);
    public static final String NAME = "html";
	
    private final String header;
    private final String namespace;
    private final String attributes;

    public XhtmlRootSegment (String header, String namespace, Attributes attributes) throws TemplateParseException  {
	super(TYPE);
	// A null header leaves just the XML declaration; any given header, such as a doctype, follows
	// it with no separator.
	this.header = new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append((header != null) ? header : "").toString();
	this.namespace = namespace;
	// The SAX attributes are flattened once into text like a="1" b="2", with values escaped.
	this.attributes = XhtmlUtil.attributesToString(attributes).toString();
    }

    public void execute (StringBuffer output, Map environment, boolean resetEnvironment) throws TemplateExecuteException {
	output.append(this.header);
	// The xmlns attribute is added only for a non-empty namespace, so namespace "ns" with
	// lang="en" gives <html xmlns="ns" lang="en">.
	output.append(XhtmlUtil.createStartElement(NAME, this.namespace, this.attributes));
	executeContainer(output, environment, resetEnvironment);
	output.append(XhtmlUtil.createEndElement(NAME));
    }

    public String getHeader () {
	return this.header;
    }

    public String toString () {
	StringBuffer toString = new StringBuffer();
	toString.append(getType());
	toString.append('[');
	toString.append(this.attributes);
	toString.append(']');
	toString.append(this.getContents());
	return toString.toString();
    }

    public int hashCode () {
	int result = 1;
	result = 37 * result + this.header.hashCode();
	result = 37 * result + this.namespace.hashCode();
	result = 37 * result + getType().hashCode();
	// Mixes in the ContainerSegment hash; the attribute string is left out here, as it is in
	// equals.
	result += super.hashCode();
	return result;
    }

    public boolean equals (Object object) {
	if (object == null || !(object instanceof XhtmlRootSegment))
	    return false;
	XhtmlRootSegment thatHtmlRootSegment = (XhtmlRootSegment) object;
	return super.equals(object) &&
	    this.header.equals(thatHtmlRootSegment.header) &&
	    this.namespace.equals(thatHtmlRootSegment.namespace);
    }

    public String getName () {
	return NAME;
    }

    public boolean isLocaleDependent () {
	return false;
    }

    public String toXML () {
	StringBuffer xml = new StringBuffer();
	xml.append(this.header);
	xml.append(XhtmlUtil.createStartElement(getName(), this.namespace, this.attributes));
	xml.append(containerToXML());
	xml.append(XhtmlUtil.createEndElement(getName()));
	return xml.toString();
    }
}
