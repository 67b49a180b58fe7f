/*
 * Defines the checked exception used by this SDO API; each constructor hands a message, optional
 * token values and an optional cause up to ITIMException.
 */
package com.ibm.itim.sdo;

import com.ibm.itim.exception.ITIMException;

/**
 * This is the superclass of all exceptions thrown in the com.ibm.itim.sdo api.
 */

public class SDOException extends ITIMException {

    // SDO error which cannot be located in SDO resources
    public static final String DIR_CONTEXT_NOT_FOUND = "com.ibm.itim.sdo.store.DIR_CONTEXT_NOT_FOUND";
    public static final String PROPERTIES_NOT_FOUND = "com.ibm.itim.sdo.store.PROPERTIES_NOT_FOUND";
    public static final String PROFILE_NOT_FOUND = "com.ibm.itim.sdo.store.PROFILE_NOT_FOUND";
    public static final String OBJECT_NOT_FOUND = "com.ibm.itim.sdo.store.OBJECT_NOT_FOUND";
    public static final String BAD_INDEX = "com.ibm.itim.sdo.impl.BAD_INDEX";
    public static final String CONTAINER_NOT_FOUND = "com.ibm.itim.sdo.store.xml.MISSING_CONTAINER";

    /**
     * Creates a new SDOException
     */
    public SDOException(String message) {
        // Passes null for the token values when the message needs none.
        super(message, null);
    }


    public SDOException(String message, Throwable exception)
    {
        super(message, null, exception);
    }

    public SDOException(String msg, Object[] tokenValues)
    {
        super(msg, tokenValues);
        // Also stores the tokens in the inherited tokenValues field, which setTokenValues can
        // later overwrite.
        this.tokenValues = tokenValues;
    }

    public SDOException(String msg, Object[] tokenValues, Throwable exception)
    {
        super(msg, tokenValues, exception);
        this.tokenValues = tokenValues;
    }

    /**
     * Replaces the stored token values after construction.
     */
    public void setTokenValues(Object[] tokenValues)
    {
        this.tokenValues = tokenValues;
    }

}
