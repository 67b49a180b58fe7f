/*
 * Workflow exception with the fixed NO_VALID_TRANSITIONS message key and no tokens.
 */
package com.ibm.itim.workflow.engine;

public class NoValidTransitionException extends WorkflowException {

    public NoValidTransitionException(ExecutionContext ctx) {
        super(ctx, "com.ibm.itim.workflow.NO_VALID_TRANSITIONS", null); //$NON-NLS-1$
    }

}
