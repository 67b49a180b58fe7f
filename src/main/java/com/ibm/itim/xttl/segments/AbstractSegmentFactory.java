/*
 * Recognises the two root elements of a template, text and html, compared without regard to case,
 * and builds the matching root container segment. Subclasses supply createSegment for the nested
 * elements.
 */
package com.ibm.itim.xttl.segments;

import com.ibm.itim.xttl.exception.TemplateParseException;

import org.xml.sax.Attributes;

public abstract class AbstractSegmentFactory implements SegmentFactory {
	
	/* (non-Javadoc)
	 * @see com.ibm.itim.xttl.segments.SegmentFactory#isContainer(java.lang.String)
	 */
	public boolean isContainer(String name) {
		// Only these two names count as containers here. DefaultSegmentFactory overrides this with
		// its own set of names.
		return "text".equalsIgnoreCase(name) || "html".equalsIgnoreCase(name);
	}
	
  /* (non-Javadoc)
   * @see com.ibm.itim.xttl.segments.SegmentFactory#createRootSegment(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
   */
  public ContainerSegment createRootSegment(String dtdHeader, String namespace, String name, Attributes attributes) throws TemplateParseException {
    // A name that is neither text nor html, null included, falls through to the parse exception,
    // which carries the element name.
    if("text".equalsIgnoreCase(name))
      return new TextRootSegment(dtdHeader, namespace, attributes);
    else if("html".equalsIgnoreCase(name))
      return new XhtmlRootSegment(dtdHeader, namespace, attributes);

    throw new TemplateParseException("com.ibm.itim.xttl.ERROR_DURING_TEMPLATE_ROOT_TAG_PARSING", new Object[] { name });
  }
	
}
