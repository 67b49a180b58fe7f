/*
 * Exception type with the same constructor shape as the notification one, forwarding message,
 * tokens and optional cause to ITIMException.
 */
package com.ibm.itim.mail.postoffice;

import com.ibm.itim.exception.ITIMException;

public class AccessPOTopicDBException extends ITIMException {

    public AccessPOTopicDBException(final String message) {
        super(message, new Object[0]);
    }

    public AccessPOTopicDBException(String message, Object[] tokenValues) {
        super(message, tokenValues);
    }

    public AccessPOTopicDBException(String message, Object[] tokenValues, Throwable t) {
        super(message, tokenValues, t);
    }

}
