/*
 * Exception type that carries a message key, substitution token values and an optional cause, all
 * passed straight to ITIMException.
 */
package com.ibm.itim.mail.postoffice;

import com.ibm.itim.exception.ITIMException;

public class AccessPONotificationDBException extends ITIMException {

    public AccessPONotificationDBException(final String message) {
        // Supplies an empty token array so callers without tokens need not build one.
        super(message, new Object[0]);
    }

    public AccessPONotificationDBException(String message, Object[] tokenValues) {
        super(message, tokenValues);
    }

    public AccessPONotificationDBException(String message, Object[] tokenValues, Throwable t) {
        super(message, tokenValues, t);
    }

}
