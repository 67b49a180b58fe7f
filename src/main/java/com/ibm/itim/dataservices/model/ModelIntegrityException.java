package com.ibm.itim.dataservices.model;

/**
 Exception indicating that model objects, such as directory objects, are inconsistent with the model.
 */
public class ModelIntegrityException extends ModelException
{

    /**
     * Constructor
     * @param message
     */
    public ModelIntegrityException(String message) {
        // No substitution values and no cause.
        super(message);
    }

    /**
     * Constructor
     * @param msg
     * @param cause
     */
    public ModelIntegrityException(String msg, Throwable cause) {
        // Keeps the cause; no substitution values are passed.
        super(msg, cause);
    }
    
    /**
     * Constructor for use by subclasses of ModelIntegrityException.
     * @param msg the exception message ID
     * @param tokenValues string substitution values
     * @param throwable the causull exception, if any.
     */
    public ModelIntegrityException(String msg, Object[] tokenValues, Throwable throwable) {
        // Forwards the message ID, substitution values and cause unchanged to the matching
        // ModelException constructor.
        super(msg, tokenValues, throwable);
    }
}
