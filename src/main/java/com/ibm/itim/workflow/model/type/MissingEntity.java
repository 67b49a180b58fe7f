package com.ibm.itim.workflow.model.type;

/**
 * Indicates that a requested entity (process, activity, relevant data, work item,
 * synch point ...) is not in the store.
 */
public class MissingEntity extends EntityFailure {

    public MissingEntity(String messageId, Object[] tokenValues) {
        // This failure never carries a cause.
        super(messageId, tokenValues, /* no cause */null);
    }
}
