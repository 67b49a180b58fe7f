/*
 * Marks one message argument inside an RE element. It declares no execute of its own.
 * FormatStringSegment.getParameters runs it into a fresh buffer and appends that text, in child
 * order, to the parameter list passed to the message formatter.
 */
package com.ibm.itim.xttl.segments;

import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.util.XhtmlUtil;

public class ParameterSegment extends ContainerSegment {

    private static final String TYPE = ParameterSegment.class.getName().substring(
            ParameterSegment.class.getName().lastIndexOf('.') + 1);

    public static final String NAME = "PARM";

    public static final String ATTRIBUTE_KEY = "key";

    /*
    * Creates a parameter segment at this point within the document stream.
    */
    public ParameterSegment() {
        super(TYPE);
    }

    /* (non-Javadoc)
    * @see com.ibm.itim.xttl.segments.TemplateSegment#getName()
    */
    public String getName() {
        return NAME;
    }

    /* (non-Javadoc)
    * @see com.ibm.itim.xttl.segments.TemplateSegment#isLocaleDependent()
    */
    public boolean isLocaleDependent() {
        // Because it is not locale dependent, JavaScriptSegment.executeContainer never treats a
        // PARM as deferred markup.
        return false;
    }

    /* (non-Javadoc)
    * @see com.ibm.itim.xttl.segments.TemplateSegment#validate()
    */
    public void validate() throws TemplateParseException {
    }

    /* (non-Javadoc)
    * @see com.ibm.itim.xttl.segments.TemplateSegment#toXML()
    */
    public String toXML() {
        StringBuffer xml = new StringBuffer();

        // Attributes are not written, so a PARM rebuilt by recreateSegment serializes as just its
        // literal text content.
        xml.append((XhtmlUtil.createStartElement(getName())));
        xml.append(containerToXML());
        xml.append(XhtmlUtil.createEndElement(getName()));

        return xml.toString();
    }
}
