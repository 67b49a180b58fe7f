package com.ibm.itim.workflow.engine;

/**
 * Signals a failed workflow script evaluation. The context, message, tokens and cause are passed
 * unchanged to WorkflowException.
 */
public class ScriptEvaluationException extends WorkflowException {

	/**
	 * Creates an exception for a failed script evaluation.
	 * @param ctx is the execution context that threw the exception.
	 * @param msg is the error message.
	 * @param args are the values for the message tokens.
	 * @param e is the underlying cause.
	 */
	public ScriptEvaluationException(final ExecutionContext ctx, final String msg,
			final Object[] args, final Throwable e) {
		super(ctx, msg, args, e);
	}

}
