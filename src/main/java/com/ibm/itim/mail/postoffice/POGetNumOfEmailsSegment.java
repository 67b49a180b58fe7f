package com.ibm.itim.mail.postoffice;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.segments.TemplateSegment;
import com.ibm.itim.xttl.util.XhtmlUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Map;

/**
 * Segment for post office to get the number of notification messages in the
 * notification collection.
 */
public class POGetNumOfEmailsSegment implements TemplateSegment {
    /**
     * Trace logger; failures are logged at DEBUG_MIN before the exception is thrown.
     */
    private static final PDLogger trc = JLogUtil.getTraceLogger(POGetNumOfEmailsSegment.class);

    /**
     * Return the name of the segment that will be used in the XHTML markup
     * language
     */
    public static final String NAME = "POGetNumOfEmails";

    /**
     * Simple class name of this segment.
     */
    private static final String TYPE = POGetNumOfEmailsSegment.class.getName()
            .substring(POGetNumOfEmailsSegment.class.getName().lastIndexOf(
            '.') + 1);

    /**
     * @see com.ibm.itim.xttl.segments.TemplateSegment#getType()
     */
    public String getType() {
        return TYPE;
    }

    /**
     *@see com.ibm.itim.xttl.segments.TemplateSegment#getName()
     */
    public String getName() {
        return NAME;
    }

    /**
     * @see com.ibm.itim.xttl.segments.TemplateSegment#isLocaleDependent()
     */
    public boolean isLocaleDependent() {
        return false;
    }

    /**
     * @see com.ibm.itim.xttl.segments.TemplateSegment#toXML()
     */
    public String toXML() {
        return XhtmlUtil.createInlineElement(NAME).toString();
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return getType();
    }

    /**
     * Two POGetNumOfEmailsSegment's are considered equal if they are the same
     * type.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object that) {
        // Equality depends only on type, so any two instances are equal; hashCode is not
        // overridden to match.
        if (that == null || !(that instanceof POGetNumOfEmailsSegment))
            return false;

        POGetNumOfEmailsSegment thatSegment = (POGetNumOfEmailsSegment) that;

        return getType().equals(thatSegment.getType());
    }

    /**
     * Get number of notification messages in the notification collection
     * 
     * @see Collection
     * 
     * @param env
     *            environment map;
     * @throws TemplateExecuteException
     * @see com.ibm.itim.xttl.segments.TemplateSegment#execute(java.lang.StringBuffer,
     *      java.util.Map, boolean)
     */
    public void execute(StringBuffer out, Map env, boolean deferredLocale)
            throws TemplateExecuteException {

        // Check content notification message collection
        Collection coll = (Collection) env.get("notificationCollection");
        if (coll == null) {
            trc.text(Level.DEBUG_MIN, this, "[execute]", "Input env notification collection is null");

            throw new TemplateExecuteException("com.ibm.itim.xttl.REQUIRED_ENVIRONMENT_VARIABLE_NOT_FOUND",
                    new Object[] { "notificationCollection" });
        }
        // An empty collection throws instead of writing 0, so the output is always a count of 1 or
        // more.
        if (coll.size() == 0) {
            trc.text(Level.DEBUG_MIN, this, "[execute]", "Input env notification collection is empty");
            throw new TemplateExecuteException("com.ibm.itim.xttl.REQUIRED_ENVIRONMENT_VARIABLE_NOT_FOUND",
                    new Object[] { "no NotificationMessage in env collection" });
        }

        // Create message with number of notification messages
        out.append(coll.size());
    }

    /**
     * Return without any action.
     */
    public void validate() throws TemplateParseException {
        return;
    } // validate()
}
