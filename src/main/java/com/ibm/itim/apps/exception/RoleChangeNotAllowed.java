package com.ibm.itim.apps.exception;

import com.ibm.itim.exception.ITIMException;

/**
 * Exception thrown when a role change is not allowed.
 */
public class RoleChangeNotAllowed extends ITIMException {
    /**
     * The message is used as the message id, with no token values.
     */
    public RoleChangeNotAllowed(String message) {
        super(message, (Object[])null);
    }
}
