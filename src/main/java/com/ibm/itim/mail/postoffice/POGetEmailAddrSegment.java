package com.ibm.itim.mail.postoffice;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.mail.NotificationMessage;
import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.segments.TemplateSegment;
import com.ibm.itim.xttl.util.XhtmlUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Segment for post office to get email address. The email address used is in
 * the first notification message.
 */
public class POGetEmailAddrSegment implements TemplateSegment {

    /**
     * Trace logger; failures are logged at DEBUG_MIN before the exception is thrown.
     */
    private static final PDLogger trc = JLogUtil.getTraceLogger(POGetEmailAddrSegment.class);

    /**
     * Return the name of the segment that will be used in the XHTML markup
     * language
     */
    public static final String NAME = "POGetEmailAddress";

    /**
     * Simple class name of this segment.
     */
    private static final String TYPE = POGetEmailAddrSegment.class.getName()
            .substring(POGetEmailAddrSegment.class.getName().lastIndexOf(
            '.') + 1);

    /**
     * @see com.ibm.itim.xttl.segments.TemplateSegment#getType()
     */
    public String getType() {
        return TYPE;
    }

    /**
     * @see com.ibm.itim.xttl.segments.TemplateSegment#getName()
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
     * Two POGetEmailAddrSegment's are considered equal if they are the same
     * type.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object that) {
        // Equality depends only on type, so any two instances are equal; hashCode is not
        // overridden to match.
        if (that == null || !(that instanceof POGetEmailAddrSegment))
            return false;

        POGetEmailAddrSegment thatSegment = (POGetEmailAddrSegment) that;

        return getType().equals(thatSegment.getType());
    }

    /**
     * Get email address from notification message. Each email address is
     * followed by the comma "," and a space. Only the first notification
     * message is used.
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
        // Unlike the other segments, there is no separate size check; an empty collection is
        // caught below when the iterator has no element.
        if (coll == null) {
            trc.text(Level.DEBUG_MIN, this, "[execute]", "Input env notification collection is null");
            throw new TemplateExecuteException("com.ibm.itim.xttl.REQUIRED_ENVIRONMENT_VARIABLE_NOT_FOUND",
                    new Object[] { "notificationCollection" });
        }

        // Iterate through the content notification message collection
        Iterator it = coll.iterator();
        // Only the first message's addresses are written; addresses on the other messages in the
        // collection are ignored.
        if (it.hasNext()) {
            // Get only first notification message in the notification message
            // collection.
            NotificationMessage nm = (NotificationMessage) it.next();
            // Get email address list from notification
            Iterator i = nm.getEmailAddresses().iterator();
            // Every address, including the last, is followed by ", ", so two addresses give "a, b,
            // ". If the list is empty, nothing is appended and no error is raised.
            while (i.hasNext()) {
                out.append(i.next().toString());
                // Add ", " to the email address list
                out.append(", ");
            }
            return;
        }
        // No content email address if notification collection is empty
        trc.text(Level.DEBUG_MIN, this, "[execute]", "Input env notification collection is empty");
        // Reached only when the collection has no elements.
        throw new TemplateExecuteException("com.ibm.itim.xttl.REQUIRED_ENVIRONMENT_VARIABLE_NOT_FOUND",
                new Object[] { "no NotificationMessage in env collection" });
    }

    /**
     * Return without any action.
     */
    public void validate() throws TemplateParseException {
        return;
    } // validate()
}
