/*
 * Workflow exception that passes the caller's context, message key and tokens on unchanged.
 */
package com.ibm.itim.workflow.engine;

public class MissingLoopBeginTransition extends WorkflowException {

    public MissingLoopBeginTransition(ExecutionContext ctx, String key, Object[] tokens) {
        super(ctx, key, tokens);
    }

}
