/*
 * Renders an RE element as localized text: the message key comes either from the key attribute or
 * from a KEY child, and the arguments come from PARM children. At execute time getParameters runs
 * the children first, which also fixes m_key. If rendering is deferred (this segment is always
 * locale dependent), recreateSegment rebuilds the children from those resolved values and the
 * element is written back out as XML. Otherwise the text comes from the bundle an RB segment
 * stored under "resource.bundle", or from the CustomLabels and Labels bundles. validate must run
 * before execution, because it sets m_key_tag, which recreateSegment reads.
 */
package com.ibm.itim.xttl.segments;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.FixMessageFormat;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.text.Editor;
import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.util.XhtmlUtil;
import com.ibm.log.Level;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.xml.sax.Attributes;

public class FormatStringSegment extends ContainerSegment {

    /**
     * Simple class name, "FormatStringSegment", derived from the fully qualified name.
     */
    private static final String TYPE = FormatStringSegment.class.getName().substring(
            FormatStringSegment.class.getName().lastIndexOf('.') + 1);

    /**
     * Element name returned by getName and used as the tag by toXML.
     */
    public static final String NAME = "RE";

    /**
     * Any key containing this text, such as "birthDateFormat", sends getMessage down the
     * date-formatting branch when at least one parameter exists.
     */
    private static final String DATE_FORMAT = "DateFormat";

    /**
     * Labels key tried when neither bundle holds the date-format key itself.
     */
    private static final String READ_ONLY_DATE_FORMAT = "readOnlyDateFormat";

    /**
     * Last-resort pattern, used when every bundle lookup in the date branch misses.
     */
    private static final String DEFAULT_DATE_FORMAT = "MMM dd, yyyy hh:mm:ss z";

    /* Attributes */
    public static final String ATTRIBUTE_KEY = "key";

    /* Errors */
    public static final String ERROR_DURING_TEMPLATE_PARSING_KEY_ATTR_REQUIRED_FOR_RE = "com.ibm.itim.xttl.ERROR_DURING_TEMPLATE_PARSING_KEY_ATTR_REQUIRED_FOR_RE";
    public static final String ERROR_DURING_TEMPLATE_PARSING_KEY_SPECIFIED_AS_ATTRIBUTE_AND_TAG = "com.ibm.itim.xttl.ERROR_DURING_TEMPLATE_PARSING_KEY_SPECIFIED_AS_ATTRIBUTE_AND_TAG";

    // The property key used to look up the text resource.
    private String m_key = null;

    /**
     * Serialized original attributes, which toXML writes back. This is set only when the key
     * attribute is present and stays null otherwise.
     */
    private String m_attributes = null;

    /**
     * Set by validate when any child is a KEY. recreateSegment uses it to decide whether the key
     * must be rebuilt as a KEY child, or whether it already travels in m_attributes.
     */
    private boolean m_key_tag = false;

    /*
    * Creates a segment of text that is passed to the I18NMessage facility for
    * formatting a properly escaped text strings to the client.
    */
    public FormatStringSegment(Attributes attrs) {
        super(TYPE);

        // With null attributes, or no key attribute, m_key stays null and validate then demands a
        // KEY child.
        if (attrs != null) {
            int index = attrs.getIndex(ATTRIBUTE_KEY);
            if (index != -1) {
                m_key = attrs.getValue(index);
                m_attributes = XhtmlUtil.attributesToString(attrs).toString();
            }
        }
    }

    /*
    * Formats the text associated with this translated message into an
    * HTML compatible string with localized strings.
    *
    * @see com.ibm.itim.xttl.segments.TemplateSegment#execute(java.lang.StringBuffer,
    *      java.util.Map, boolean)
    */
    public void execute(StringBuffer output, Map environment, boolean deferredLocale)
    throws TemplateExecuteException {
        // Runs even for deferred output, so that recreateSegment receives resolved parameter
        // values rather than the original child segments.
        Object[] params = getParameters(environment, deferredLocale);
        // Deferred rendering emits markup instead of text, so the message can be localized later
        // once a locale applies.
        if (isLocaleDependent() && deferredLocale) {
            recreateSegment(params);
            output.append(toXML());
        } else {
            // A bundle stored by an earlier RB segment takes precedence over the CustomLabels and
            // Labels lookup.
            if (environment.containsKey("resource.bundle")) {
                output.append(getMessageWithBundle(environment, params));
            } else {
                output.append(getMessage(environment, params));
            }
        }
    }

    /**
     * Executes each child into its own buffer. PARM output is appended to the parameter list in
     * child order. KEY output overwrites m_key, so a tag-supplied key is only known after this
     * runs. Children of any other type are skipped.
     */
    private Object[] getParameters(Map environment, boolean deferredLocale)
    throws TemplateExecuteException {
        List params = new ArrayList();
        Iterator contentsIterator = segmentList.iterator();
        TemplateSegment segment = null;
        while (contentsIterator.hasNext()) {
            segment = (TemplateSegment) contentsIterator.next();

            if (segment instanceof ParameterSegment) {
                StringBuffer buffer = new StringBuffer();
                segment.execute(buffer, environment, deferredLocale);
                params.add(buffer.toString());
            } else if (segment instanceof KeySegment) {
                StringBuffer buffer = new StringBuffer();
                segment.execute(buffer, environment, deferredLocale);
                m_key = buffer.toString();
            }
        }

        Object[] parameters = new Object[params.size()];
        parameters = params.toArray();

        return parameters;
    }

    /**
     * Replaces all children with literal text. For example, a tag key "k" and params ["a","b"]
     * become KEY("k"), PARM("a"), PARM("b"). An attribute key is not re-added here because toXML
     * already emits it through m_attributes.
     */
    private void recreateSegment(Object params[]) {
        clearContainer();

        if (m_key_tag) {
            KeySegment key = new KeySegment();
            key.addSegment(new StringSegment(m_key));
            addSegment(key);
        }

        for (int i = 0; i < params.length; i++) {
            ParameterSegment parameterSegment = new ParameterSegment();
            parameterSegment.addSegment(new StringSegment(params[i].toString()));
            addSegment(parameterSegment);
        }
    }

    /**
     * Returns an empty string if the first parameter of a date key is not a whole number, because
     * the NumberFormatException is swallowed. In every lookup here, a result that starts with the
     * key itself is treated as a miss.
     */
    private String getMessage(Map environment, Object params[]) {
        Locale locale = (Locale) environment.get("locale");
        Date parsedDate = null;
        String message = "";

        if (params.length > 0 && m_key.indexOf(DATE_FORMAT) > -1) {
            try {

                // The first parameter is read as epoch milliseconds. For example, "0" gives the
                // instant Date(0). Any other parameters are ignored in this branch.
                long parsedLong = Long.parseLong(params[0].toString());

                parsedDate = new Date(parsedLong);

                // try to find the overriding date field
                String format = I18NMessage.getMessage(locale, "CustomLabels",
                        m_key, new Object[0]);

                // The fallback order is CustomLabels[key], then Labels[key], then
                // Labels[readOnlyDateFormat], then DEFAULT_DATE_FORMAT.
                if (format != null && format.startsWith(m_key)) {
                    // not found in the custom bundle

                    // try to find the localized version based on locale
                    format = I18NMessage.getMessage(locale, "Labels", m_key, new Object[0]);

                    if (format != null && format.startsWith(m_key)) {
                        // if still not found, use standard readOnlyDateFormat
                        format = I18NMessage.getMessage(locale, "Labels",
                                READ_ONLY_DATE_FORMAT, new Object[0]);

                        if (format != null && format.startsWith(READ_ONLY_DATE_FORMAT)) {
                            // if still not found, use built in default
                            format = DEFAULT_DATE_FORMAT;
                        }
                    }
                }

                message = Editor.getFormattedDate(parsedDate, format, locale);

            } catch (NumberFormatException ignored) {
            }
        } else {
            // Plain messages try CustomLabels first and fall back to Labels with the same key and
            // parameters.
            message = I18NMessage.getMessage(locale, "CustomLabels", m_key,
                    params);
            if (message != null && message.startsWith(m_key)) {
                message = I18NMessage.getMessage(locale, "Labels", m_key, params);
            }
        }
        return message;
    }

    private String getMessageWithBundle(Map environment, Object params[]) {
        String message = null;
        ResourceBundle bundle = (ResourceBundle) environment.get("resource.bundle");
        if (bundle != null) {
            try {
                message = bundle.getString(m_key);
            } catch (MissingResourceException mre) {
                // If the key can not be found, then use the key as the
                // message.
                JLogUtil.getTraceLogger(FormatStringSegment.class).exception(
                        Level.DEBUG_MIN,
                        this,
                        new StringBuffer("key: ").append(m_key)
                                .append(" could not be found in resource bundle: ").append(bundle)
                                .toString(), mre);
            }
            if (message == null || message.length() == 0) {
                message = m_key;
            }
        } else {
            message = m_key;
        }

        return getFormattedMessage(message, params);
    }

    private String getFormattedMessage(String message, Object params[]) {
        return FixMessageFormat.format(message, params);
    }

    public String getKey() {
        return m_key;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer().append(getType()).append("[key=").append(m_key)
                .append(", parameterCount:").append(getContents().size()).append("]").append(
                        getContents());
        return buffer.toString();
    }

    /**
     * m_key may still be null before execution when the key comes from a KEY child.
     */
    public int hashCode() {
        int hash = 1;
        // The hash depends on m_key, which getParameters reassigns when the key comes from a KEY
        // child.
        hash = hash * 37 + (m_key == null ? 0 : m_key.hashCode());
        hash = hash * 37 + getType().hashCode();
        return hash + super.hashCode();
    }

    public boolean equals(Object that) {
        if (that == null || !(that instanceof FormatStringSegment)) {
            return false;
        }

        String thatKey = ((FormatStringSegment) that).getKey();
        // Container equality is combined with a key comparison that treats two null keys as equal.
        return super.equals(that) && (getKey() == null ? thatKey == null : getKey().equals(thatKey));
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
        return true;
    }

    /* (non-Javadoc)
    * @see com.ibm.itim.xttl.segments.TemplateSegment#validate()
    */
    public void validate() throws TemplateParseException {
        // Exactly one key source is allowed. A key attribute together with a KEY child fails, and
        // neither one fails as well.
        Iterator iter = segmentList.iterator();
        while (iter.hasNext()) {
            if (iter.next() instanceof KeySegment) {
                m_key_tag = true;
            }
        }

        if (m_key_tag) {
            if (m_key != null)
                throw new TemplateParseException(ERROR_DURING_TEMPLATE_PARSING_KEY_SPECIFIED_AS_ATTRIBUTE_AND_TAG);
        } else {
            if (m_key == null)
                throw new TemplateParseException(ERROR_DURING_TEMPLATE_PARSING_KEY_ATTR_REQUIRED_FOR_RE);
        }
        super.validate();
    }

    /* (non-Javadoc)
    * @see com.ibm.itim.xttl.segments.TemplateSegment#toXML()
    */
    public String toXML() {
        StringBuffer xml = new StringBuffer();

        // m_attributes carries the original key attribute, if any, so deferred output keeps the
        // same key.
        xml.append((XhtmlUtil.createStartElement(getName(), m_attributes)));
        xml.append(containerToXML());
        xml.append(XhtmlUtil.createEndElement(getName()));

        return xml.toString();
    }
}
