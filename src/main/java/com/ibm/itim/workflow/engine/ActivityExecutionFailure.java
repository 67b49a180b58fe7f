package com.ibm.itim.workflow.engine;

import com.ibm.itim.util.StandardExceptionParameters;

/**
 * This class represents a failure to execute an activity of a
 * process instance.  It is a type of {@link WorkflowException WorkflowException}
 * that is used specifically when executing an activity.
 */
public class ActivityExecutionFailure extends WorkflowException
{
	/**
	 * Wraps a failure with a message ID and its token values for the given execution context.
	 */
	public ActivityExecutionFailure(ExecutionContext context,
		String messageId, Object [] tokValues)
	{
		super(context, messageId, tokValues);
	}

	public ActivityExecutionFailure (ExecutionContext context,
								     String messageId, Object [] tokValues,
				                     Throwable ex)
	{
		super(context, messageId, tokValues, ex);
	}

	/**
	 * Wrap the given exception into a ActivityExecutionFailure.
	 * @param context  The execution context of the failed activity.
	 * @param ex  The exception to wrap.
	 * @return The newly-created activity execution failure exception.
	 */
	public static ActivityExecutionFailure wrapException (
		ExecutionContext context, Exception ex)
	{
		// This will analyze the exception object and provide the list of tokens, etc. that it needs.
		StandardExceptionParameters params = new StandardExceptionParameters(ex);

		// Message ID and tokens are taken from the analyzed exception, and the original is kept as
		// the cause.
		return new ActivityExecutionFailure(context, params.getMessageId(), params.getTokens(), ex);
	}
}
