/*
 * Exception for failures of a workflow application, built either from a message id and tokens or
 * by wrapping another throwable through wrapException.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.util.StandardExceptionParameters;

/**
 * Indicates that a Workflow Application failed.
 */
public class ApplicationException extends WorkflowException {

	public ApplicationException(final ExecutionContext ctx, final String messageId,
			final Object[] tokenValues, final Throwable cause) {
		super(ctx, messageId, tokenValues, cause);
	}

	public ApplicationException(final ExecutionContext ctx, final String messageId,
			final Object[] tokenValues) {
		super(ctx, messageId, tokenValues);
	}

	/**
	 * Wraps the given throwable, taking its message id and tokens.
	 */
	public static ApplicationException wrapException(final ExecutionContext ctx,
			final Throwable e) {
		// The message id and tokens come from StandardExceptionParameters built from e, and e
		// itself is kept as the cause.
		final StandardExceptionParameters params = new StandardExceptionParameters(e);
		return new ApplicationException(ctx, params.getMessageId(), params
				.getTokens(), e);
	}
}
