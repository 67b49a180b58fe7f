package com.ibm.itim.messaging;

import com.ibm.itim.exception.ITIMRuntimeException;
import com.ibm.itim.util.StandardExceptionParameters;

/**
 * A messaging-related runtime exception.
 * 
 */
public class MessagingRuntimeException extends ITIMRuntimeException {
    public MessagingRuntimeException(String msg, Object[] tokenValues, Throwable throwable) {
        super(msg, tokenValues, throwable);
    }

    /**
     * Convenience method to populate the correct values in this exception based on the given
     * exception
     * 
     * @param e the exception being wrapped
     */
    public static MessagingRuntimeException wrapException(Exception e) {
        // Same wrapping as MessagingException.wrapException, but unchecked, so it can be thrown
        // from methods that do not declare MessagingException.
        StandardExceptionParameters params = new StandardExceptionParameters(e);
        return new MessagingRuntimeException(params.getMessageId(), params.getTokens(), e);
    }
}
