package com.ibm.itim.messaging;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.util.StandardExceptionParameters;

/**
 * A messaging-related exception.
 * 
 */
public class MessagingException extends ITIMException {
    public MessagingException(String msg, Object[] tokenValues, Throwable throwable) {
        super(msg, tokenValues, throwable);
    }

    /**
     * Convenience method to populate the correct values in this exception based on the given
     * exception
     * 
     * @param e the exception being wrapped
     */
    public static MessagingException wrapException(Exception e) {
        // Message id and tokens are derived from the wrapped exception, and the original stays as
        // the cause so its stack trace is kept.
        StandardExceptionParameters params = new StandardExceptionParameters(e);
        return new MessagingException(params.getMessageId(), params.getTokens(), e);
    }
}
