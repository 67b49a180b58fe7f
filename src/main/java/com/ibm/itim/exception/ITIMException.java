package com.ibm.itim.exception;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.XMLExceptionUtil;
import com.ibm.itim.util.xml.XMLUtil;

import java.util.Locale;

/**
 * Base class for checked exceptions that carry a message id and token values
 * which are resolved into a localized message. getMessage is the message id, the code that
 * callers compare and re-wrap by; getLocalizedMessage and getMessage(Locale) give the text.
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
        super(msg, cause);
        this.tokenValues = tokenValues;
        // a re-wrap by the cause's message id (new X(e.getMessage(), e)) gives the cause's text
        if (tokenValues == null && cause instanceof ITIMException && msg != null
                && msg.equals(((ITIMException) cause).getMessageId()))
            this.tokenValues = ((ITIMException) cause).getTokens();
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
