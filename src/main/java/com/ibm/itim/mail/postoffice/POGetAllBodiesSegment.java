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
 * Segment for post office to get all email body messages. The body content is
 * constructed from the notification messages in the environment.
 */
public class POGetAllBodiesSegment implements TemplateSegment {
    /**
     * Trace logger; every failure in execute is logged at DEBUG_MIN before the exception is
     * thrown.
     */
    private static final PDLogger trc = JLogUtil.getTraceLogger(POGetAllBodiesSegment.class);

    /**
     * Return the name of the segment that will be used in the XHTML markup
     * language
     */
    public static final String NAME = "POGetAllBodies";

    /**
     * Simple class name of this segment.
     */
    private static final String TYPE = POGetAllBodiesSegment.class.getName()
            .substring(POGetAllBodiesSegment.class.getName().lastIndexOf(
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
        // Renders the segment as an empty inline element named NAME, so the markup holds no
        // attributes or content.
        return XhtmlUtil.createInlineElement(NAME).toString();
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return getType();
    }

    /**
     * Two POGetAllBodiesSegment's are considered equal if they are the same
     * type.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object that) {
        // Equality depends only on type, so any two instances are equal; hashCode is not
        // overridden to match.
        if (that == null || !(that instanceof POGetAllBodiesSegment))
            return false;

        POGetAllBodiesSegment thatSegment = (POGetAllBodiesSegment) that;

        return getType().equals(thatSegment.getType());
    }

    /**
     * Get all body content from notification messages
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
        // A missing collection and an empty one fail with the same message key but different
        // tokens, so logs can tell them apart.
        if (coll == null) {
            trc.text(Level.DEBUG_MIN, this, "[execute]", "Input env notification collection is null");

            throw new TemplateExecuteException("com.ibm.itim.xttl.REQUIRED_ENVIRONMENT_VARIABLE_NOT_FOUND",
                    new Object[] { "notificationCollection" });
        }
        if (coll.size() == 0) {
            trc.text(Level.DEBUG_MIN, this, "[execute]", "Input env notification collection is empty");
            throw new TemplateExecuteException("com.ibm.itim.xttl.REQUIRED_ENVIRONMENT_VARIABLE_NOT_FOUND",
                    new Object[] { "no NotificationMessage in env collection" });
        }

        // Check content template type
        Integer templateType = (Integer) env.get("template.type");
        // template.type must be an Integer; any other type in env causes a ClassCastException at
        // the cast above.
        if (templateType == null) {
            trc.text(Level.DEBUG_MIN, this, "[execute]", "Input env template type is null");
            throw new TemplateExecuteException("com.ibm.itim.xttl.REQUIRED_ENVIRONMENT_VARIABLE_NOT_FOUND",
                    new Object[] { "template.type" });
        }

        int tt = templateType.intValue();

        // Get new line for text format
        String newline = System.getProperty("line.separator");

        // Iterate through collection of notification messages and get message
        // body
        Iterator it = coll.iterator();
        // Every message is appended with no separator before the first, only after each one, so
        // output always ends in a trailing newline or <br />.
        while (it.hasNext()) {

            NotificationMessage nm = (NotificationMessage) it.next();

            // 0 means text and 1 means HTML; any other value throws on the first message, before
            // anything is appended.
            switch (tt) {
            case 0: // text
                // The message is appended as is; in HTML mode its content is not escaped.
                out.append(nm.getMessage() + newline);
                break;
            case 1: // HTML
                out.append(nm.getMessage() + "<br />");
                break;
            default:
                // No content message is generated if the template type is
                // not supported
                trc.text(Level.DEBUG_MIN, this, "[execute]", "Input env template type " + templateType.toString()
                        + " is not recognized");

                throw new TemplateExecuteException("com.ibm.itim.xttl.REQUIRED_ENVIRONMENT_VARIABLE_NOT_FOUND",
                        new Object[] { "input TEMPLATE_TYPE is not supported" });
            }
        }
    }

    /**
     * Return without any action.
     */
    public void validate() throws TemplateParseException {
        return;
    } // validate()
}
