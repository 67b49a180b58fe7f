package com.ibm.itim.workflow.model.type;

/**
 * Indicates that an entity could not be created.
 */
public class CreateEntityException extends EntityFailure {

    /**
     * The cause is kept for the caller.
     */
    public CreateEntityException(String messageId, Object[] tokenValues, Throwable throwable) {
        super(messageId, tokenValues, throwable);
    }
}
