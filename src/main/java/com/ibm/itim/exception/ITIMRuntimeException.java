package com.ibm.itim.exception;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.XMLExceptionUtil;

import java.util.Locale;

/**
 * Base class for runtime exceptions that carry a message id and token values
 * which are resolved into a localized message.
 */
public abstract class ITIMRuntimeException extends RuntimeException {
    /**
     * The array of objects added to the message for formatting purposes.
     */
    protected Object[] tokenValues = null;
    
    /**
     * A constructor for subclasses to specify the message id, token values, and any cause
     * throwable.
     * 
     * @param msg
     * @param tokenValues
     * @param cause
     */
    protected ITIMRuntimeException(String msg, Object[] tokenValues, Throwable cause) {
        // The message id is stored as the Throwable message; getMessageId reads it back through
        // super.
        super(msg, cause);
        // The array is kept as given, not copied, so later changes by the caller show up in the
        // formatted message.
        this.tokenValues = tokenValues;
    }
    
    /**
     * A constructor for subclasses to specify the message id, and token values, and no cause
     * throwable.
     * 
     * @param msg
     * @param tokenValues
     */
    protected ITIMRuntimeException(String msg, Object[] tokenValues) {
        this(msg, tokenValues, null);         
    }

    /**
     * Returns the message id unambigiously identifying the exception
     * 
     * @return String
     */
    public String getMessageId() {
        // Must call super: getMessage() is overridden to format the text and itself calls this
        // method, so calling it here would recurse without end.
        return super.getMessage();
    }
    
    /**
     * Returns the array of token values in order that they will be substituted in the
     * format message.
     * 
     * @return Object[]
     */
    public Object[] getTokens() {
        return tokenValues;
    }
    
    /**
     * Returns the String representation based upon the default locale.  The preferred method 
     * is getMessage(Locale locale).
     * 
     * @return String
     * @see java.lang.Throwable#getLocalizedMessage()
     */
    public String getLocalizedMessage() {
        // Throwable.toString uses this method, so stack traces show default-locale text while
        // getMessage() stays in US English.
        return getMessage(Locale.getDefault());
    }

    /**
     * Returns the String representation based upon the US locale.  The preferred method 
     * is getMessage(Locale locale).
     * 
     * @return String
     * @see java.lang.Throwable#getMessage()
     */
    public String getMessage() {
        return getMessage(Locale.US);
    }

    /**
     * Returns the String representation for this exception in the specified locale.
     * 
     * @param locale
     * @return String
     */
    public String getMessage(Locale locale) {
        // A new I18NMessage is built on each call, against the "tmsMessages" bundle.
        I18NMessage i18nMsg = new I18NMessage(locale, "tmsMessages");
        return i18nMsg.getMessage(getMessageId(), getTokens());        
    }
    
    /**
     * Returns the root cause throwable that caused this exception.
     * 
     * @return Throwable
     * @see java.lang.Throwable#getCause()
     */
    public Throwable getThrowable() {
        return this.getCause();
    }
    
    /**
     * Returns the message as an XML formatted string.
     * 
     * @return String
     */
    public String toXML() {
        // Uses super so the XML carries the raw message id and tokens, not the formatted text.
        return XMLExceptionUtil.toXML(super.getMessage(), tokenValues);       
    }

}
