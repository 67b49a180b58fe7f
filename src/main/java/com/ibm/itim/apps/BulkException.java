package com.ibm.itim.apps;

import java.util.Map;

/**
 * Represents exceptions that occurred while processing a collection of managed
 * objects.  When an operation fails to execute for one or more managed objects
 * in the on a collection of managed objects, this exception is thrown.  A map 
 * of the composite distinguished names to the exceptions thrown for each will 
 * be returned.
 *
 */
public class BulkException extends ApplicationException {
    /**
     * Exceptions thrown for each of the failed objects.
     */
    Map exceptions;
    
    /**
     * Throws when bulk operation fails for one or more messages
     * @param errCode - message id.
     * @param exceptions - a list of exceptions thrown for each of the objects.
     */
    public BulkException(String errCode, Map exceptions) {
        // The map is kept by reference, not copied. Later changes made by the caller stay visible
        // through getExceptions.
        super(errCode);
        this.exceptions = exceptions;
    }        
    
    /**
     * Retrieves a list of exceptions thrown for each object
     * @return Map of distinguished names to the exceptions thrown for each.
     */
    public Map getExceptions() {
        // This may return null if the constructor was given null.
        return exceptions;
    }
}
