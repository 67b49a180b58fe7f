package com.ibm.itim.workflow.xttl;

import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.segments.ActivityIDSegment;
import com.ibm.itim.xttl.segments.CAMessageSegment;
import com.ibm.itim.xttl.segments.DefaultSegmentFactory;
import com.ibm.itim.xttl.segments.ResourceBundleSegment;
import com.ibm.itim.xttl.segments.TemplateSegment;

import org.xml.sax.Attributes;

/**
 * Segment factory for the templates of manual activities (work items, work
 * orders, compliance alerts): adds the activity id, compliance alert message
 * and resource bundle segments to the default segments.
 */
public class ManualActivitySegmentFactory extends DefaultSegmentFactory {

	public TemplateSegment createSegment(String name, Attributes attributes) throws TemplateParseException {
		// Names match case-insensitively, and these checks run before the default factory.
		if (ActivityIDSegment.NAME.equalsIgnoreCase(name))
			return new ActivityIDSegment();
		if (CAMessageSegment.NAME.equalsIgnoreCase(name))
			return new CAMessageSegment();
		// This is the only segment here that is built from the element's attributes.
		if (ResourceBundleSegment.NAME.equalsIgnoreCase(name))
			return new ResourceBundleSegment(attributes);
		// Unknown names go to the default factory.
		return super.createSegment(name, attributes);
	}
}
