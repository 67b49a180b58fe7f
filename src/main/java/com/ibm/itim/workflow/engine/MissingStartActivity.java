/*
 * Workflow exception with the fixed MISSING_START_ACTIVITY message key and no tokens.
 */
package com.ibm.itim.workflow.engine;

public class MissingStartActivity extends WorkflowException {

    public MissingStartActivity(ExecutionContext ctx) {
        super(ctx, "com.ibm.itim.workflow.MISSING_START_ACTIVITY", null); //$NON-NLS-1$
    }

}
