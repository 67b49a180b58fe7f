package com.ibm.itim.util;

import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerBean;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up whole or parameterized messages for specified (or default) message
 * type and locale.
 * <p>
 * Default message type is the resource bundle "tmsMessages".
 * 
 * 
 */
public class I18NMessage implements Serializable {

    /*-----------------------------------------
      %%% STATIC CLASS DATA
     -----------------------------------------*/

    /**
     * The resource bundle #1 name.
     */
    public static final String MESSAGE_BUNDLE = "Messages";

    public static final String LABEL_BUNDLE = "Labels";
    public static final String ADHOC_BUNDLE = "reportingLabels";
    public static final String CUSTOM_LABEL_BUNDLE = "CustomLabels";

    /**
     * The resource bundle #2 name.
     */
    public static final String ERRORMESSAGES_BUNDLE = "tmsMessages";

    /**
     * The resource bundle #3 name.
     */
    public static final String TMS_MESSAGES_BUNDLE = "tmsMessages";

    public static final String APPLET_MESSAGE_BUNDLE = "AppletMessages";

    public static final String APPLET_LABEL_BUNDLE = "AppletLabels";

    public static final String APPLET_ERRORMESSAGES_BUNDLE = "AppletErrorMessages";

    public static final String CONFIG_LABEL_BUNDLE = "ConfigLabels";

    public static final String CONFIG_MESSAGE_BUNDLE = "ConfigMessages";

    public static final String CONFIG_ERRORMESSAGES_BUNDLE = "ConfigErrorMessages";
    
    /**
     * languageDirection attribute key for labels properties
     */
    private static final String LANGUAGE_DIRECTION_KEY = "languageDirection";

    /**
     * languageDirection attribute value indicating left-to-right
     */
    public static final String LANGUAGE_DIRECTION_LTR = "ltr";

    /**
     * languageDirection attribute value indicating right-to-left
     */
    public static final String LANGUAGE_DIRECTION_RTL = "rtl";

    /*-----------------------------------------
      %%% CLASS DATA
     -----------------------------------------*/

    // Type of message object (ie. labels, messages...)
    protected String messageType = ERRORMESSAGES_BUNDLE;

    // Resource bundle
    protected transient ResourceBundle rb = null;

    /**
     * Stays null when no locale was given, so lookups use the JVM default.
     */
    protected Locale locale = null;

    /*-----------------------------------------
     %%% CONSTRUCTORS
     -----------------------------------------*/

    /**
     * Construct a new instance initialized with the default message type
     * {@link #ERRORMESSAGES_BUNDLE}and the default locale.
     */
    public I18NMessage() {
        // A null locale makes the bundle load with the JVM default locale.
        this(null, ERRORMESSAGES_BUNDLE);
    }

    /**
     * Construct a new instance initialized with the supecified message type and
     * the default locale.
     * 
     * @param messageType
     *            the message type
     */
    public I18NMessage(String messageType) {
        this(null, messageType);
    }

    /**
     * Construct a new instance initialized with the specified locale and
     * messaged type.
     * 
     * @param locale
     *            the locale or the default locale if this value is
     *            <code>null</code>
     * @param messageType
     *            the message type
     */
    public I18NMessage(Locale locale, String messageType) {
        this.messageType = messageType;
        // A missing bundle is swallowed, leaving rb null; getMessage returns the key unchanged in
        // that case.
        try {
            // default locale
            if (locale == null) {
                rb = ResourceBundle.getBundle(messageType);
            } else {
                // specified locale
                this.locale = locale;
                rb = ResourceBundle.getBundle(messageType, locale);
            }
        } catch (MissingResourceException e) {
            // If problem getting resource, rb will be null...
        }
    }

    /*-----------------------------------------
      %%% PUBLIC METHODS
     -----------------------------------------*/

    /**
     * Returns a string representation of this <code>I18NMessage</code>.
     * 
     * @return a string representation of this <code>I18NMessage</code>
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();

        buff.append(super.toString());
        buff.append("\nMessage Type: ");
        buff.append(this.messageType);
        buff.append("\nResource Bundle: ");
        buff.append(this.rb);
        buff.append("\nLocale: ");
        buff.append(this.locale);

        return buff.toString();
    }

    public String getMessage(String property) {
        return this.getMessage(this.locale, property, null);
    }

    public String getMessage(Locale locale, String property) {
        return this.getMessage(locale, property, null);
    }

    public String getMessage(String property, int options) {
        // A null instance locale skips bidi handling entirely.
        String locLang = this.locale != null ? this.locale.getLanguage() : null;
        String bidiLang = "ar";
        // Compared with ==, which only matches interned strings; getLanguage normally returns
        // interned values.
        if (locLang != null && (locLang == bidiLang || locLang == "he"
                || locLang == "iw")) {

            // 1: visual order, 2: implicit order
            if (options == 1) {
                // Options 1 and 2 choose the bidi conversion flag; any other value returns the
                // plain message.
                return AdhocReportManagerBean.convertBidi(this.getMessage(
                        this.locale, property, null), false);
            } else if (options == 2) {
                return AdhocReportManagerBean.convertBidi(this.getMessage(
                        this.locale, property, null), true);
            } else {
                return this.getMessage(this.locale, property, null);
            }
        } else {
            return this.getMessage(this.locale, property, null);
        }
    }

    /**
     * Get the message using the message key and values of the message tokens as
     * specified.
     * 
     * @param property
     *            the message key
     * @param tokenValues
     *            the values for the message tokens or <code>null</code> if
     *            none
     * @return the concatenated message
     */
    public String getMessage(String property, Object[] tokenValues) {
        // A null locale here falls back to this instance's locale in the overload below.
        return this.getMessage(null, property, tokenValues);

    }

    /**
     * Get the message using the message key and values of the message tokens as
     * specified using the specified locale.
     * 
     * @param locale
     *            the locale or <code>null</code> to use locale for this
     *            instance
     * @param property
     *            the message key
     * @param tokenValues
     *            the values for the message tokens or <code>null</code> if
     *            none
     * @return the concatenated message
     */
    public String getMessage(Locale locale, String property, Object[] tokenValues) {
        // If no property requested, return it unchanged
        if (property == null || property.length() == 0) {
            // A null or empty key is returned as given, with no bundle lookup.
            return property;
        }

        if (locale == null) {
            locale = this.locale;
        }

        // Reloads the bundle on each call and replaces the cached field, so a per-call locale
        // changes rb for later calls.
        this.rb = this.getResourceBundle(locale);

        // Ensure resource bundles exist, return property
        // if bundle could not be found
        if (this.rb == null) {
            return property;
        }

        try {
            String formatString = null;

            // No tokens defined, simply return message property
            formatString = this.rb.getString(property);
            // Without tokens the pattern is returned raw, so quote and brace sequences are not
            // processed.
            if (tokenValues == null) {
                return formatString;
            } else {
                // Resolve token values that are keys in the bundle
                Object[] parsedTokenValues = parseMessageTokens(this.rb, tokenValues);
                return FixMessageFormat.format(formatString, parsedTokenValues);
            }
        } catch (MissingResourceException mre) {
            // If messagetype is not CustomLabels, format by key + args. If it is CustomLabels, 
            // try to obtain value from default CustomLabels.properties and format by keys + args.
            
            if (!this.messageType.equals(CUSTOM_LABEL_BUNDLE)) {
                // A missing key gives the key followed by its arguments, for example "key; a; b".
                return formatKeyAndArgs(property, tokenValues);
            } else {
                try {
                    ResourceBundle rb = null;
                    if (locale != null) {
                        // CustomLabels falls back to the packaged bundle under its fully qualified
                        // name when the key is missing.
                        rb = ResourceBundle.getBundle("com.ibm.itim.bundles.CustomLabels", locale);
                    } else {
                        rb = ResourceBundle.getBundle("com.ibm.itim.bundles.CustomLabels");
                    }
                    if (rb == null) {
                        return property;
                    }
                    String formatString = rb.getString(property);
                    if (tokenValues == null) {
                        return formatString;
                    } else {
                        // Resolve token values that are keys in the bundle
                        Object[] parsedTokenValues = parseMessageTokens(rb, tokenValues);
                        return FixMessageFormat.format(formatString, parsedTokenValues);
                    }
                } catch (MissingResourceException mr) {
                    return formatKeyAndArgs(property, tokenValues);
                }
            }
        }
    }

    /**
     * Retrieves a message from the specified bundle with the specified key,
     * substitution values and locale. If no localized resource exists, the
     * original key plus the token values is returned.
     * 
     * @param locale
     *            the Locale, or null for the default locale
     * @param messageType
     *            the resource bundle name to use, or null for TMS default
     * @param key
     *            key locating message in message bundle
     * @param tokenValues
     *            the values for the message tokens or <code>null</code> if
     *            none
     * @return the message obtained or, if none could be found the key itself
     */
    public static String getMessage(Locale locale, String messageType, String key,
            Object[] tokenValues) {
        // Return key if null
        if (key == null || key.length() == 0) {
            // Unlike the instance method, a missing bundle here throws MissingResourceException,
            // since getBundle is outside the try.
            return key;
        }
        // Get the resource bundle
        ResourceBundle rb = null;

        // Default to tmsMessages bundle
        if (messageType == null) {
            // A null bundle name defaults to the tmsMessages bundle.
            messageType = ERRORMESSAGES_BUNDLE;
        }

        if (locale == null) {
            rb = ResourceBundle.getBundle(messageType);
        } else {
            rb = ResourceBundle.getBundle(messageType, locale);
        }

        // Look up message in bundle
        try {
            String formatString = rb.getString(key);
            if (tokenValues == null) {
                return formatString;
            } else {
                // Resolve token values that are keys in the bundle
                Object[] parsedTokenValues = parseMessageTokens(rb, tokenValues);
                return FixMessageFormat.format(formatString, parsedTokenValues);
            }
        } catch (MissingResourceException e) {
                // Only a missing key is caught; the result is the key plus its arguments.
                return formatKeyAndArgs(key, tokenValues);
        }
    }

    // Format arguments and amend to message key
    private static String formatKeyAndArgs(String key, Object[] args) {
        // With no arguments the bare key is returned.
        if (args == null || args.length == 0) {
            return key;
        }
        // Each argument is appended after "; ", and a null argument shows as "null".
        StringBuffer buf = new StringBuffer(256);
        buf.append(key);

        for (int i = 0; i < args.length; i++) {
            buf.append("; ");
            buf.append(args[i]);
        }
        return buf.toString();
    }

    /**
     * Returns the <code>ResourceBundle</code> for a specified locale.
     * 
     * @param locale
     *            the locale desired.
     * @return the resource bundle
     */
    public ResourceBundle getResourceBundle(Locale locale) {
        ResourceBundle rb = null;
        try {
            if (locale == null) {
                // Uses the current messageType, which may differ from the bundle loaded by the
                // constructor.
                rb = ResourceBundle.getBundle(this.messageType);
            } else {
                rb = ResourceBundle.getBundle(this.messageType, locale);
            }
        } catch (MissingResourceException e) {
            // If problem getting resource, rb will be null...
        }
        return rb;
    }

    /**
     * Returns the language direction based on the given labels.
     * 
     * @param labels the labels to get the languageDirection from
     * @return one of the two language direction values
     */
    public static String getLanguageDirection(I18NMessage labels) {
        // A missing key returns the key text itself, which is not a valid direction and so falls
        // back to ltr.
        String languageDirection = labels.getMessage(LANGUAGE_DIRECTION_KEY);
        return getLanguageDirection(languageDirection);
    }

    /**
     * Returns the language direction for a given locale.
     * 
     * @param locale the locale to return the language direction for.
     * @return one of the two language direction values
     */
    public static String getLanguageDirection(Locale locale) {
        I18NMessage labels = new I18NMessage(locale, LABEL_BUNDLE);
        return getLanguageDirection(labels);
    }

    /**
     * Returns the language direction based on the given labels.  The language direction
     * will always be one of the two constants provided.
     * @param labels the labels from which to find the language direction
     * @return the language direction
     */
    public static String getLanguageDirection(ResourceBundle labels) {
        String languageDirection;

        try {
            languageDirection = labels.getString(LANGUAGE_DIRECTION_KEY);
        } catch (MissingResourceException e) {
            // A bundle with no direction entry is treated as left-to-right.
            languageDirection = LANGUAGE_DIRECTION_LTR;
        }
        return getLanguageDirection(languageDirection);
    }

    private static String getLanguageDirection(String languageDirection) {
        // Any value other than ltr or rtl, ignoring case, maps to ltr, so the result is always one
        // of the two constants.
        if (languageDirection == null)
            languageDirection = LANGUAGE_DIRECTION_LTR;
        else {
            languageDirection = languageDirection.toLowerCase();
            if (!languageDirection.equals(LANGUAGE_DIRECTION_LTR)
                    && !languageDirection.equals(LANGUAGE_DIRECTION_RTL))
                languageDirection = LANGUAGE_DIRECTION_LTR;
        }
        return languageDirection;
    }

    // Replaces token values that are keys in the resource bundle with their
    // values from the bundle
    private static Object[] parseMessageTokens(ResourceBundle rb, Object[] tokenValues) {
        String temp = null;
        // Null input slots stay null in the output array.
        Object[] modTokenValues = new Object[tokenValues.length];

        for (int n = 0; n < tokenValues.length; n++) {
            if (tokenValues[n] != null) {
                try {
                    // Try to extract key
                    temp = tokenValues[n].toString();
                    // If the lookup fails, temp keeps the token's own text, so unknown tokens pass
                    // through unchanged.
                    temp = rb.getString(temp);
                } catch (MissingResourceException e) {
                    // Assume the resource property missing
                }

                modTokenValues[n] = temp;
            }
        }
        return modTokenValues;
    }
}
