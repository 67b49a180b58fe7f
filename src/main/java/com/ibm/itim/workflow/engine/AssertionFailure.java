/*
 * Unchecked workflow exception for assertion failures, built from a message id and tokens, or by
 * wrapping another exception through wrapException.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.util.StandardExceptionParameters;

/**
 * Runtime exception used to wrap assertion failures
 */
public class AssertionFailure
    extends WorkflowRuntimeException
{
    public AssertionFailure(ExecutionContext ctx, String messageId, Object[] tokens, Throwable ex)
    {
        super(ctx, messageId, tokens, ex);
    }


    public AssertionFailure(ExecutionContext ctx, String messageId, Object[] tokens)
    {
        super(ctx, messageId, tokens);
    }
    
    
    /**
     * Takes the message id and tokens from the given exception through StandardExceptionParameters
     * and keeps that exception as the cause.
     */
    public static AssertionFailure wrapException(ExecutionContext ctx, Exception ex)
    {
        StandardExceptionParameters sep = new StandardExceptionParameters(ex);
        return new AssertionFailure(ctx, sep.getMessageId(), sep.getTokens(), ex);
    }

}
