package com.ibm.itim.workflow.engine;

import com.ibm.itim.util.StandardExceptionParameters;

/**
 * Thrown when a service the engine depends on (data store, messaging,
 * scheduler, directory) fails while a process is being run.
 */
public class RemoteServiceFailure
    extends WorkflowRuntimeException
{
    public RemoteServiceFailure(ExecutionContext ctx, String messageId, Object[] tokens, Throwable ex)
    {
        super(ctx, messageId, tokens, ex);
    }

    public RemoteServiceFailure(ExecutionContext ctx, String messageId, Object[] tokens)
    {
        super(ctx, messageId, tokens);
    }

    /**
     * The message id and tokens come from the wrapped exception, so the failure reads like its
     * cause. ctx may be null.
     */
    public static RemoteServiceFailure wrapException(ExecutionContext ctx, Exception ex)
    {
        StandardExceptionParameters sep = new StandardExceptionParameters(ex);
        return new RemoteServiceFailure(ctx, sep.getMessageId(), sep.getTokens(), ex);
    }
}
