package com.ibm.itim.dataservices.model;

import java.io.Serializable;

import javax.naming.NamingException;

/**
 * Encapsulates a reason why a naming enumeration may return partial results.
 */
public class PartialResultsReason implements Serializable {

    /** No partial results */
    public static final int NONE = 0;
    /** Unspecified error */
    public static final int OTHER = 1;
    /** Size limit exceeded */
    public static final int SIZE_LIMIT_EXCEEDED = 2;
    
    /** Reason string for size limit exceeded */
    public static final String SIZE_LIMIT_KEY = 
            "com.ibm.itim.dataservices.model.SIZE_LIMIT_EXCEEDED";
    
    /** Reason string for unspecified partial error */
    public static final String UNSPECIFIED_ERROR_KEY = 
            "com.ibm.itim.dataservices.model.UNSPECIFIED_PARTIAL_ERROR";
        
    /**
     * Defaults to NONE (0) with no exception when the no-argument constructor is used.
     */
    private int reason;
    private Exception exception;

    /**
     * Constructs a <code>PartialResultsReason</code> object.
     */
    public PartialResultsReason() {
    }
    
    /**
     * Constructor.
     * @param reason the reason why partial results were encountered.
     * @param e an Exception object. Optional.
     */
    public PartialResultsReason(int reason, NamingException e) {
        this.reason = reason;
        this.exception = e;
    }
    
    public int getReason() {
        return this.reason;
    }
    
    public void setReason(int reason) {
        this.reason = reason;
    }
    
    public Exception getException() {
        return this.exception;
    }
    
    public void setException(Exception e) {
        this.exception = e;
    }
    
    /**
     * Returns a resource bundle key for a reason. A resource bundle may be
     * used to generate a warning message for the client.
     * 
     * @return a localizable key for the reason why partial results were returned.
     */
    public String getReasonKey() {
        
        String key = null;
        // NONE and any unrecognised code return null. Callers must handle a null key before
        // looking it up in a resource bundle.
        switch(reason) {
        case OTHER:
            key = UNSPECIFIED_ERROR_KEY;
            break;
        case SIZE_LIMIT_EXCEEDED:
            key = SIZE_LIMIT_KEY;
            break;
        }
        return key;
    }
    
}
