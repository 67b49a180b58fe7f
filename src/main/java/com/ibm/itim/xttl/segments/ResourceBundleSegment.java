package com.ibm.itim.xttl.segments;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.util.XhtmlUtil;
import com.ibm.log.Level;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.xml.sax.Attributes;

/**
 * "RB" segment: selects the resource bundle that later RE segments in the same environment use for
 * lookups.
 */
public class ResourceBundleSegment implements TemplateSegment {

    private static final String TYPE = ResourceBundleSegment.class.getName().substring(
            ResourceBundleSegment.class.getName().lastIndexOf('.') + 1);

    /* Errors */
    public static final String ERROR_DURING_TEMPLATE_PARSING_NAME_ATTR_REQUIRED_FOR_RB = "com.ibm.itim.xttl.ERROR_DURING_TEMPLATE_PARSING_NAME_ATTR_REQUIRED_FOR_RB";

    /* The name of the rule */
    public static final String NAME = "RB";

    /* Attributes */
    public static final String ATTRIBUTE_NAME = "name";

    private final String bundleName;

    private final String attributes;

    /**
    * Contructor for this class. An error occurs during template parsing if the
    * <code>name</code> attribute is not set in resourse_bundle tag.
    * @param attributes The XML attributes collection to get the name attribute
    * value from.
    */
    public ResourceBundleSegment(Attributes attributes) throws TemplateParseException {
        // A missing "name" attribute fails parsing here, so bundleName is never null.
        super();
        int index = attributes.getIndex(ATTRIBUTE_NAME);
        if (index != -1) {
            bundleName = attributes.getValue(index);
            this.attributes = XhtmlUtil.attributesToString(attributes).toString();
        } else {
            throw new TemplateParseException(ERROR_DURING_TEMPLATE_PARSING_NAME_ATTR_REQUIRED_FOR_RB);
        }
    }

    /* (non-Javadoc)
    * @see com.ibm.itim.xttl.segments.TemplateSegment#getType()
    */
    public String getType() {
        return TYPE;
    }

    /* (non-Javadoc)
    * @see com.ibm.itim.xttl.segments.TemplateSegment#execute(java.lang.StringBuffer,
    * java.util.Map, boolean)
    */
    public void execute(StringBuffer output, Map env, boolean deferred)
    throws TemplateExecuteException {
        // In a deferred pass the element is written back out unchanged, so the bundle is chosen
        // once the locale is known.
        if (isLocaleDependent() && deferred) {
            output.append(toXML());
        } else {
            Locale locale = getLocale(env);
            ResourceBundle bundle = (ResourceBundle) env
                    .get("resource.bundle");

            // The bundle is reloaded only when none is set, when it was loaded under another
            // bundle name, or when its locale differs from the current one.
            if (bundle == null || !bundleName.equals(env.get("resource.bundle.name"))
                    || !bundle.getLocale().equals(locale)) {
                try {
                    bundle = ResourceBundle.getBundle(bundleName, locale, Thread.currentThread()
                            .getContextClassLoader());
                    // The bundle is shared through the environment. If loading fails, nothing is
                    // stored and any earlier bundle stays in place.
                    env.put("resource.bundle", bundle);
                    env.put("resource.bundle.name", bundleName);
                } catch (MissingResourceException mre) {
                    // If the referenced resource bundle can not be located
                    // then do no processing.
                    JLogUtil.getTraceLogger(ResourceBundleSegment.class.getName()).exception(
                            Level.DEBUG_MIN,
                            this,
                            new StringBuffer().append("Resource bundle: ").append(bundleName)
                                    .append(" could not be found").toString(), mre);
                }
            }
        }
    }

    /**
     * With no locale in the environment, the JVM default is used and stored back, so later
     * segments see the same locale.
     */
    public Locale getLocale(Map env) {
        Locale locale = (Locale) env.get("locale");
        if (locale == null) {
            locale = Locale.getDefault();
            env.put("locale", locale);
        }

        return locale;
    }

    public String getBundleName() {
        return bundleName;
    }

    public String toString() {
        return new StringBuffer().append(getType()).append("[").append(bundleName).append("]")
                .toString();
    }

    public int hashCode() {
        int hash = 17;
        hash = 37 * hash + getBundleName().hashCode();
        hash = 37 * hash + getType().hashCode();
        return hash;
    }

    public boolean equals(Object that) {
        if (that == null || !(that instanceof ResourceBundleSegment)) {
            return false;
        }

        ResourceBundleSegment thatSegment = (ResourceBundleSegment) that;

        return getType().equals(thatSegment.getType())
                && getBundleName().equals(thatSegment.getBundleName());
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
    // nothing to validate
    }

    /* (non-Javadoc)
    * @see com.ibm.itim.xttl.segments.TemplateSegment#toXML()
    */
    public String toXML() {
        return XhtmlUtil.createInlineElement(getName(), attributes).toString();
    }
}
