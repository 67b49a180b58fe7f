/*
 * Supplies the message key of an enclosing RE element from its own content. It renders its
 * children as one string and trims it, and FormatStringSegment.getParameters then assigns that
 * string to m_key.
 */
package com.ibm.itim.xttl.segments;

import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.util.XhtmlUtil;

import java.util.Map;

public class KeySegment extends ContainerSegment {

    private static final String TYPE = KeySegment.class.getName().substring(
            KeySegment.class.getName().lastIndexOf('.') + 1);

    public static final String NAME = "KEY";

    public KeySegment() {
        super(TYPE);
    }

    public void execute(StringBuffer output, Map environment, boolean deferred)
    throws TemplateExecuteException {
        StringBuffer result = new StringBuffer();
        executeContainer(result, environment, deferred);
        // Trimming removes the whitespace the markup layout adds, so a KEY containing " greeting "
        // yields "greeting".
        output.append(result.toString().trim());
    }

    public String getName() {
        return NAME;
    }

    public boolean isLocaleDependent() {
        return false;
    }

    public void validate() throws TemplateParseException {
    }

    public String toXML() {
        StringBuffer xml = new StringBuffer();

        // Written without attributes, which matches how FormatStringSegment.recreateSegment builds
        // a KEY holding only literal text.
        xml.append((XhtmlUtil.createStartElement(getName())));
        xml.append(containerToXML());
        xml.append(XhtmlUtil.createEndElement(getName()));

        return xml.toString();
    }
}
