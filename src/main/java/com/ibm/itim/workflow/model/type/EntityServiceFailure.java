package com.ibm.itim.workflow.model.type;

import com.ibm.itim.util.StandardExceptionParameters;

/**
 * 
 * Indicates an exception that occured in the entity layer as a result of create, update, or delete request.
 */
public class EntityServiceFailure extends EntityFailure {
	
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
    public EntityServiceFailure(String messageId, Object[] tokenValues, Throwable throwable) {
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
    public EntityServiceFailure(String messageId, Object[] tokenValues) {
        // Calls the parent's three-argument constructor directly with a null cause.
        super(messageId, tokenValues, /* no cause */null);
    }

    /**
     * Same as EntityFailure.wrapException, but the result is an EntityServiceFailure, so callers
     * can catch it as either type.
     */
    public static EntityServiceFailure wrapEntityServiceFailure(Exception ex) {
        StandardExceptionParameters params = new StandardExceptionParameters(ex);
        return new EntityServiceFailure(params.getMessageId(), params.getTokens(), ex);
    }
}
