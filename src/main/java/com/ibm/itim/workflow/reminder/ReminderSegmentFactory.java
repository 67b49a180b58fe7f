package com.ibm.itim.workflow.reminder;

import com.ibm.itim.workflow.xttl.ManualActivitySegmentFactory;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.segments.TemplateSegment;

import org.xml.sax.Attributes;

/**
 * Segment factory for reminder mails: the manual activity segments plus the
 * escalation time and the subject of the original mail.
 */
public class ReminderSegmentFactory extends ManualActivitySegmentFactory {

	public TemplateSegment createSegment(String name, Attributes attributes) throws TemplateParseException {
		// Names match case-insensitively. Because these checks run before the parent, they take
		// precedence over any segment of the same name there.
		if (ReminderEscalationTimeSegment.NAME.equalsIgnoreCase(name))
			return new ReminderEscalationTimeSegment();
		if (ReminderOriginalSubjectSegment.NAME.equalsIgnoreCase(name))
			return new ReminderOriginalSubjectSegment();
		// Any other name falls back to the manual activity segments.
		return super.createSegment(name, attributes);
	}
}
