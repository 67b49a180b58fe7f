/*
 * Runtime workflow exception that passes the caller's key and tokens, with the fourth superclass
 * argument null.
 */
package com.ibm.itim.workflow.engine;

public class NotLockedException extends WorkflowRuntimeException {

    public NotLockedException(ExecutionContext ctx, String key, Object[] tokens) {
        super(ctx, key, tokens, null);
    }

}
