package com.ibm.itim.xttl.segments;

import com.ibm.itim.xttl.exception.TemplateParseException;

import org.xml.sax.Attributes;

/**
 * Builds segments from parsed template elements by element name.
 */
public interface SegmentFactory {

    /**
    * @param name
    * @param attributes
    * @return the segment with given name
    */
    public TemplateSegment createSegment(String name, Attributes attributes)
    throws TemplateParseException;

    /**
    * @param uri
    * @param localName
    * @param qName
    * @param attributes
    * @return the ContainerSegment matching the qName
    */
    public ContainerSegment createRootSegment(String uri, String localName, String qName,
            Attributes attributes) throws TemplateParseException;

    /**
    * @param name
    * @return true if the segment of given name is a container segment
    */
    public boolean isContainer(String name);
}
