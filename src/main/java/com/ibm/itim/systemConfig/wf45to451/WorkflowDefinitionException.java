package com.ibm.itim.systemConfig.wf45to451;

import com.ibm.itim.exception.ITIMException;

/**
 * Exception related to workflow definitions. Extends the ITIMException class
 */
public class WorkflowDefinitionException extends com.ibm.itim.exception.ITIMException {

	/**
	 * Creates a new instance of WorkflowDefinitionException with only message and tokens.
	 */
	public WorkflowDefinitionException(
			String msg,
			Object[] tokens) {
		// msg is a message key and tokens are its substitution values, both handed to
		// ITIMException.
		super(msg, tokens);
	}

	/**
	 * Creates a new instance of WorkflowDefinitionException with throwable and tokens
	 */
	public WorkflowDefinitionException(
			String msg,
			Object[] tokens,
			Throwable throwable) {
		super(msg, tokens, throwable);
	}
}
