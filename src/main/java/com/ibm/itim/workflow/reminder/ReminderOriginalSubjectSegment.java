package com.ibm.itim.workflow.reminder;

import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.segments.TemplateSegment;
import com.ibm.itim.xttl.util.XhtmlUtil;

import java.util.Map;

/**
 * A segment which represents the subject of the original notification template
 * 
 * 
 */
public class ReminderOriginalSubjectSegment implements TemplateSegment {

    /**
     * The constant that represents the type of segment: the simple class name <code>ReminderOriginalSubjectSegment</code>
     */
    public final static String TYPE = ReminderOriginalSubjectSegment.class.getName().substring(
            ReminderOriginalSubjectSegment.class.getName().lastIndexOf('.') + 1);
    
    /* (non-Javadoc)
     * @see com.ibm.itim.xttl.segments.TemplateSegment#execute(java.lang.StringBuffer, java.util.Map, boolean)
     */
    public void execute(StringBuffer output, Map environment, boolean deferredLocale) throws TemplateExecuteException {
    	// The ReminderInfo is taken from the environment under the key "ReminderInfo". A value of
    	// another type throws a ClassCastException.
    	ReminderInfo ri = (ReminderInfo) environment.get("ReminderInfo");
    	if(ri == null) {
            throw new TemplateExecuteException("com.ibm.itim.xttl.REQUIRED_ENVIRONMENT_VARIABLE_NOT_FOUND",
                    new Object[] {"ReminderInfo"});
    	}
        // A ReminderInfo whose notification template is null throws a NullPointerException here. A
        // null subject is appended as the text "null".
        output.append(ri.getNotificationTemplate().getSubject());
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
        // The subject is appended as stored, with no formatting that depends on the locale.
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
        return;
    }
    
    /**
     * The name of the segment:<code>originalSubject</code>
     */
    public final static String NAME = "originalSubject";
}
