/*
 * Unchecked workflow exception for failures in asynchronous jobs, normally built by wrapping the
 * job's exception.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.util.StandardExceptionParameters;

/**
 * Used to wrap exceptions attached to asynchronous jobs
 */
public class AsyncProcessingFailure
    extends WorkflowRuntimeException
{
    public AsyncProcessingFailure(ExecutionContext ctx, String messageId, Object[] tokens, Throwable ex)
    {
        super(ctx, messageId, tokens, ex);
    }
    
    
    /**
     * Copies the message id and tokens of the given exception and keeps it as the cause.
     */
    public static AsyncProcessingFailure wrapException(ExecutionContext ctx, Exception ex)
    {
        StandardExceptionParameters sep = new StandardExceptionParameters(ex);
        return new AsyncProcessingFailure(ctx, sep.getMessageId(), sep.getTokens(), ex);
    }

}
