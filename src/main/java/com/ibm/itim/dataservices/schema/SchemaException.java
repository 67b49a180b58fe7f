package com.ibm.itim.dataservices.schema;

import com.ibm.itim.exception.ITIMException;

/**
 * Indicates a failure while reading or using the directory schema.
 */
public class SchemaException extends ITIMException {

    public SchemaException(String message) {
        // The message is a message id, resolved through the message catalog.
        super(message, null, null);
    }

    public SchemaException(String message, Throwable th) {
        // If th is an ITIMException whose text or id equals message, th's id and tokens are kept
        // instead.
        super(message, null, th);
    }

    /**
     * @param msg message id
     * @param tokenValues values for substitution tokens, <code>null</code> if none
     * @param th throwable to nest
     */
    public SchemaException(String msg, Object[] tokenValues, Throwable th) {
        super(msg, tokenValues, th);
    }
}
