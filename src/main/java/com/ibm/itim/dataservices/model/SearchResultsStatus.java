package com.ibm.itim.dataservices.model;

import java.io.Serializable;

/**
 * Encapsulates the status of a search operation.
 * 
 *
 */
public class SearchResultsStatus implements Serializable {

    // Codes
    /** No errors, full results */
    public static final int SUCCESS = 0;
    /** Unspecified partial error */
    public static final int OTHER = 1;
    /** Size limit exceeded partial error */
    public static final int SIZE_LIMIT_EXCEEDED = 2;
    
    /** Reason for size limit error */
    public static final String SIZE_LIMIT_KEY = 
            "com.ibm.itim.dataservices.model.SIZE_LIMIT_EXCEEDED";
    
    /** Reason for unspecified errors */
    public static final String UNSPECIFIED_ERROR_KEY = 
            "com.ibm.itim.dataservices.model.UNSPECIFIED_PARTIAL_ERROR";
        
    private int code;
    /**
     * The exception is transient and is lost on serialization. Only the status code survives.
     */
    private transient ModelException exception;

    /**
     * Constructs a <code>SearchResultsStatus</code> object.
     */
    public SearchResultsStatus() {
    }
    
    /**
     * Constructor.
     * @param reason the code for the search results status
     * @param e an Exception object. Optional.
     */
    public SearchResultsStatus(int reason, ModelException e) {
        this.code = reason;
        this.exception = e;
    }
    
    /**
     * Returns a status code.
     * 
     * @return the status code.
     */
    public int getStatusCode() {
        return this.code;
    }
    
    public void setStatusCode(int code) {
        this.code = code;
    }
    
    /**
     * Returns an exception that caused the status. The exception is optional.
     * 
     * @return An Exception object which caused the status. 
     */
    public ModelException getException() {
        return this.exception;
    }
    
    public void setException(ModelException e) {
        this.exception = e;
    }
    
    /**
     * Returns a status key. A resource bundle may be
     * used to generate an <code>i18n</code> warning message for the client.
     * 
     * @return i18n key for the reason why partial results were returned.
     */
    public String getStatusKey() {
        
        String key = null;
        // SUCCESS and any unrecognised code return null. Only OTHER and SIZE_LIMIT_EXCEEDED map to
        // resource keys.
        switch(this.code) {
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
