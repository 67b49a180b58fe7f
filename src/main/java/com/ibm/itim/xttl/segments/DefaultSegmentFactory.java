/*
 * Maps nested template element names, compared without regard to case, to new segment instances:
 * JS, RE, KEY and PARM become script, format-string, key and parameter segments. Only RE receives
 * the element's attributes. Any other name is a parse error.
 */
package com.ibm.itim.xttl.segments;

import com.ibm.itim.xttl.exception.TemplateParseException;

import org.xml.sax.Attributes;

/**
 * A segment factory that creates non root xTTL segments
 *
 */
public class DefaultSegmentFactory extends AbstractSegmentFactory {

	/* (non-Javadoc)
	 * @see com.ibm.itim.xttl.segments.SegmentFactory#createSegment(java.lang.String, org.xml.sax.Attributes)
	 */
	public TemplateSegment createSegment(String name, Attributes attributes) throws TemplateParseException {
	  if("JS".equalsIgnoreCase(name))
	    return new JavaScriptSegment();
	  if("RE".equalsIgnoreCase(name))
	    return new FormatStringSegment(attributes);
	  if("KEY".equalsIgnoreCase(name))
	    return new KeySegment();
	  if("PARM".equalsIgnoreCase(name))
	    return new ParameterSegment();
	  
		// Reached for any unrecognised name, null included, and the exception carries that name.
		throw new TemplateParseException("com.ibm.itim.xttl.ERROR_DURING_TEMPLATE_PARSING_UNKNOWN_ELEMENT", new Object[] { name }); 
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.xttl.segments.AbstractSegmentFactory#isContainer(java.lang.String)
	 */
	public boolean isContainer(String name) {
	  // Replaces the root check, so text and html are not treated as containers by this factory.
	  return "JS".equalsIgnoreCase(name) || "RE".equalsIgnoreCase(name) || 
	  	"PARM".equalsIgnoreCase(name) || "KEY".equalsIgnoreCase(name);
	}

}
