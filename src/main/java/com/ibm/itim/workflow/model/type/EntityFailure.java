package com.ibm.itim.workflow.model.type;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.util.StandardExceptionParameters;

/**
 * 
 * Indicates an exception that occured in the entity layer as a result of create, update, or delete request.
 */
public class EntityFailure extends ITIMException {
	
	/**
	 * Message key for a failure while writing a log entry.
	 */
	public static final String CREATE_LOG_FAILURE = "com.ibm.itim.workflow.CREATE_LOG_FAILURE";
	
    /**
     * Constructs an exception for a given key to a localized message, token values, and an exception cause.
     * 
     * @param messageId
     *                the key to the localized message
     * @param tokenValues
     *                an array of token values for the message
     * @param throwable
     *                an exception obtained from the operation of an underlying technology component such as an EJB
     *                component or JDBC.
     */
    public EntityFailure(String messageId, Object[] tokenValues, Throwable throwable) {
        super(messageId, tokenValues, throwable);
    }

    /**
     * Constructs an exception for a given key to a localized message and token values.
     * 
     * @param messageId
     *                the key to the localized message
     * @param tokenValues
     *                an array of token values for the message
     */
    public EntityFailure(String messageId, Object[] tokenValues) {
        // Passes a null cause to the three-argument constructor.
        this(messageId, tokenValues, /* no cause */null);
    }

    /**
     * The message ID and tokens are taken from the wrapped exception, which is also kept as the
     * cause.
     */
    public static EntityFailure wrapException(Exception ex) {
        StandardExceptionParameters params = new StandardExceptionParameters(ex);
        return new EntityFailure(params.getMessageId(), params.getTokens(), ex);
    }

}
