package com.ibm.itim.exception;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.XMLExceptionUtil;
import com.ibm.itim.util.xml.XMLUtil;

import java.util.Locale;

/**
 * Base class for checked exceptions that carry a message id and token values
 * which are resolved into a localized message.
 */
public abstract class ITIMException extends Exception {
    /**
     * The array of objects added to the message for formatting purposes.
     */
    protected Object[] tokenValues = null;

    /**
     * A constructor for subclasses to specify the message id, token values, and any cause
     * throwable.
     */
    protected ITIMException(String msg, Object[] tokenValues, Throwable cause) {
        // The rewrap test runs twice because the super call must come first. Example: new
        // SchemaException(e.getMessage(), e), with e holding id "a.b" and tokens {x}, gets id
        // "a.b" and tokens {x}, not e's formatted text.
        super(isRewrap(msg, tokenValues, cause) ? ((ITIMException) cause).getMessageId() : msg, cause);
        this.tokenValues = isRewrap(msg, tokenValues, cause) ? ((ITIMException) cause).getTokens() : tokenValues;
    }

    /**
     * Whether the message is the text or the id of its cause (new X(e.getMessage(), e)): such a
     * re-wrap keeps the cause's message id and token values.
     */
    private static boolean isRewrap(String msg, Object[] tokenValues, Throwable cause) {
        // Any token values given turn the rewrap off.
        return tokenValues == null && cause instanceof ITIMException && msg != null
                && (msg.equals(cause.getMessage()) || msg.equals(((ITIMException) cause).getMessageId()));
    }

    /**
     * A constructor for subclasses to specify the message id and token values, and no cause
     * throwable.
     */
    protected ITIMException(String msg, Object[] tokenValues) {
        this(msg, tokenValues, null);
    }

    /**
     * Returns the message id unambigiously identifying the exception
     */
    public String getMessageId() {
        // The superclass message holds the id; getMessage is overridden to return formatted text.
        return super.getMessage();
    }

    /**
     * Returns the array of token values in order that they will be substituted in the
     * format message.
     */
    public Object[] getTokens() {
        return tokenValues;
    }

    /**
     * Returns the String representation based upon the default locale.
     */
    public String getLocalizedMessage() {
        return getMessage(Locale.getDefault());
    }

    /**
     * Returns the String representation based upon the US locale.
     */
    public String getMessage() {
        // Always formatted for the US locale; getLocalizedMessage uses the default locale.
        return getMessage(Locale.US);
    }

    /**
     * Returns the String representation for this exception in the specified locale.
     */
    public String getMessage(Locale locale) {
        I18NMessage i18nMsg = new I18NMessage(locale, "tmsMessages");
        return i18nMsg.getMessage(getMessageId(), getTokens());
    }

    /**
     * Returns the root cause throwable that caused this exception.
     */
    public Throwable getThrowable() {
        return this.getCause();
    }

    /**
     * Returns the message as an XML formatted string.
     */
    public String toXML() {
        // Uses the raw id and tokens, not formatted text.
        return XMLExceptionUtil.toXML(super.getMessage(), tokenValues);
    }

    /**
     * Escapes the characters of the given string that may not stand in XML text or
     * attribute values.
     */
    public static String normalize(String s, boolean canonical) {
        return XMLUtil.normalize(s, canonical);
    }
}
