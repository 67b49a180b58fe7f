package com.ibm.itim.dataservices.model;

/**
 * Some data services failed to remove an object.
 */
public class ModelRemoveException extends ModelException
{

    /**
     * Constructor
     * @param message
     */
    public ModelRemoveException(String message) {
        // No substitution values and no cause.
        super(message);
    }

    /**
     * Constructor
     * @param msg
     * @param cause 
     */
    public ModelRemoveException(String msg, Throwable cause) {
        // Keeps the cause; no substitution values are passed.
        super(msg, cause);
    }
    
    /**
     * Constructor for use by subclasses of ModelRemoveException.
     * @param msg the exception message ID
     * @param tokenValues string substitution values
     * @param throwable the causull exception, if any.
     */
    public ModelRemoveException(String msg, Object[] tokenValues, Throwable throwable) {
        // Forwards the message ID, substitution values and cause unchanged to the matching
        // ModelException constructor.
        super(msg, tokenValues, throwable);
    }
}
