/*
 * Signals that a query matched more than one person, built on the MULTIPLE_PERSONS_FOUND_ERROR
 * message ID unless a caller passes its own ID and options.
 */
package com.ibm.itim.remoteservices.exception;

public class MultiplePersonsFoundException extends RemoteServicesException {
    /** Exception message to display when multiple people match a query. */
    public static final String MULTIPLE_PERSONS_FOUND_ERROR = 
        "com.ibm.itim.remoteservices.exception.MultiplePersonsFoundException.MULTIPLE_PERSONS_FOUND_ERROR";

    public MultiplePersonsFoundException() {
        super(MULTIPLE_PERSONS_FOUND_ERROR);
    }

    public MultiplePersonsFoundException(String messageId, Object[] options) {
        super(messageId, options);
    }    
    
    /**
     * The text becomes the sole option for the fixed message ID, not the message itself.
     */
    public MultiplePersonsFoundException(String exMsg) {
        super(MULTIPLE_PERSONS_FOUND_ERROR, new Object[] {exMsg});
    }
}
