package com.ibm.itim.apps;

import com.ibm.itim.util.I18NMessage;

import java.util.Locale;

import javax.security.auth.login.FailedLoginException;

/**
 * Login failure raised when the user could not be authenticated. It carries a message id and token values
 * which are resolved into a localized message.
 */
public class ITIMFailedLoginException extends FailedLoginException {

    private Object[] tokenValues = null;

    public ITIMFailedLoginException(String msgId) {
        this(msgId, null);
    }

    public ITIMFailedLoginException(String msgId, Object[] tokenValues) {
        // The message id becomes the plain exception message. getMessageId reads it back through
        // super.getMessage, because getMessage is overridden to resolve it.
        super(msgId);
        this.tokenValues = tokenValues;
    }

    /**
     * Returns the message id unambigiously identifying the exception
     */
    public String getMessageId() {
        return super.getMessage();
    }

    public Object[] getTokens() {
        return tokenValues;
    }

    public String getLocalizedMessage() {
        return getMessage(Locale.getDefault());
    }

    public String getMessage() {
        // getMessage always resolves in Locale.US, while getLocalizedMessage uses the default
        // locale.
        return getMessage(Locale.US);
    }

    public String getMessage(Locale locale) {
        I18NMessage i18nMsg = new I18NMessage(locale, "tmsMessages");
        return i18nMsg.getMessage(getMessageId(), getTokens());
    }
}
