package com.ibm.itim.workflow.reminder;

import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.segments.TemplateSegment;
import com.ibm.itim.xttl.util.XhtmlUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * A segment which represents the old Due Date
 * 
 * 
 */
public class ReminderEscalationTimeSegment implements TemplateSegment {

    /**
     * The constant that represents the type of segment: the simple class name <code>ReminderEscalationTimeSegment</code>
     */
    public final static String TYPE = ReminderEscalationTimeSegment.class.getName().substring(
            ReminderEscalationTimeSegment.class.getName().lastIndexOf('.') + 1);
    
    /* (non-Javadoc)
     * @see com.ibm.itim.xttl.segments.TemplateSegment#execute(java.lang.StringBuffer, java.util.Map, boolean)
     */
    public void execute(StringBuffer output, Map environment, boolean deferredLocale) throws TemplateExecuteException {
        // Both values come from the environment map supplied by the caller; a missing key or a
        // value of another type fails here, the latter with a ClassCastException.
        Date dueDate = (Date) environment.get("DueDate");
        Locale loc = (Locale) environment.get("locale");
        if ((dueDate != null) && (loc != null)) {
            // The FULL style spells out the weekday and month names in the given locale, so the
            // same date renders differently per recipient locale.
            DateFormat tempDateFormat = DateFormat.getDateInstance(DateFormat.FULL, loc);
            //use the locale object to retrieve the specific date format			
            output.append(tempDateFormat.format(dueDate));
        } else {
            // Either missing value raises this exception with the token "jsReminderNum", not the
            // name of the key that was actually absent.
            throw new TemplateExecuteException("com.ibm.itim.xttl.REQUIRED_ENVIRONMENT_VARIABLE_NOT_FOUND",
                    new Object[] {"jsReminderNum"});
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.itim.xttl.segments.TemplateSegment#getName()
     */
    public String getName() {
        return NAME;
    }

    /* (non-Javadoc)
     * @see com.ibm.itim.xttl.segments.TemplateSegment#getType()
     */
    public String getType() {
        return TYPE;
    }

    /* (non-Javadoc)
     * @see com.ibm.itim.xttl.segments.TemplateSegment#isLocaleDependent()
     */
    public boolean isLocaleDependent() {
        // This returns false even though execute formats using the locale taken from the
        // environment.
        return false;
    }

    /* (non-Javadoc)
     * @see com.ibm.itim.xttl.segments.TemplateSegment#toXML()
     */
    public String toXML() {
        return XhtmlUtil.createInlineElement(NAME).toString();
    }

    /* (non-Javadoc)
     * @see com.ibm.itim.xttl.segments.TemplateSegment#validate()
     */
    public void validate() throws TemplateParseException {
        // No attributes or content are parsed for this segment, so there is nothing to check.
        return;
    }
    
    /**
     * The name of the segment:<code>escalationTime</code>
     */
    public final static String NAME = "escalationTime";
    
    
}
