package com.ibm.itim.workflow.engine;

import com.ibm.itim.scheduling.SchedulingException;

/**
 * A WorkflowSchedulingException indicates a general failure scheduling
 * an operation during process execution.
 */
public class WorkflowSchedulingException
extends WorkflowRuntimeException
{

    /**
     * Creates a WorkflowSchedulingException from a SchedulingException
     * @param ctx the workflow execution context
     * @param cause a SchedulingException
     */
    public WorkflowSchedulingException(ExecutionContext ctx, SchedulingException cause)
	{
        // Reuses the message ID and tokens of the scheduling failure and keeps it as the cause, so
        // the message text and the original stack are both preserved.
        super(ctx, cause.getMessageId(), cause.getTokens(), cause);
	}
}
