/*
 * Checked exception whose stored message is a message id rather than readable text. getMessage
 * looks that id up in the "tmsMessages" bundle for a locale and fills in the tokens. A nested
 * throwable is kept in its own field, and the printStackTrace overrides print it first, then a
 * separator line, then this exception's own trace. Only code in this package can construct it.
 */
package com.ibm.itim.policy.analysis;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.XMLExceptionUtil;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

public class PPAException extends java.lang.Exception {
    private Throwable throwable = null;
    private Object[] tokens = null;
    /**
     * Localizes the message for the JVM's default locale.
     */
    public String getMessage() {
        return getMessage(Locale.getDefault());
    }
    /**
     * A new I18NMessage is built on each call, so the text always follows the locale passed in.
     */
    public String getMessage(Locale locale) {
        final I18NMessage i18nMsg = new I18NMessage(locale, "tmsMessages");
        return i18nMsg.getMessage(super.getMessage(), tokens);
    }
    /**
     * Returns the raw id stored by the constructor, bypassing the lookup.
     */
    public String getMessageId() {
        return super.getMessage();
    }
    public Throwable getThrowable() {
        return throwable;
    }
    public Object[] getTokens() {
        return tokens;
    }
    /**
     * The nested trace is printed first, so the outer exception appears last and below the
     * separator.
     */
    public void printStackTrace() {
        if(throwable != null){
            throwable.printStackTrace();
            System.err.println("------- Nested Within -------");
        }
        super.printStackTrace();
    }
    public void printStackTrace(PrintStream printStream) {
        if(throwable != null){
            throwable.printStackTrace(printStream);
            printStream.println("------- Nested Within -------");
        }
        super.printStackTrace(printStream);
    }
    public void printStackTrace(PrintWriter printWriter) {
        if(throwable != null){
            throwable.printStackTrace(printWriter);
            printWriter.println("------- Nested Within -------");
        }
        super.printStackTrace(printWriter);
    }
    /**
     * Serializes the unlocalized id with its tokens, not the translated text.
     */
    public String toXML() {
        return XMLExceptionUtil.toXML(super.getMessage(), tokens);
    }
    PPAException(String messageId) {
        this(messageId, null, null);
    }
    PPAException(String messageId, Object[] tokens) {
        this(messageId, tokens, null);
    }
    PPAException(String messageId, Throwable throwable) {
        this(messageId, null, throwable);
    }
    /**
     * All the other constructors delegate here with null for the parts they leave out. The nested
     * throwable is not passed to the superclass constructor, only kept in the field.
     */
    PPAException(String messageId, Object[] tokens, Throwable throwable) {
        super(messageId);
        this.tokens = tokens;
        this.throwable = throwable;
    }
}
