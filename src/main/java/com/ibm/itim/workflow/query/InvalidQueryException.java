/*
 * Signals a workflow query that cannot be used; each constructor hands its arguments unchanged to
 * WorkflowException.
 */
package com.ibm.itim.workflow.query;

import com.ibm.itim.workflow.model.WorkflowException;

public class InvalidQueryException extends WorkflowException {

	public InvalidQueryException(String errCode) {
		super(errCode);
	}

	public InvalidQueryException(String errCode, String exMsg) {
		super(errCode, exMsg);
	}

	public InvalidQueryException(String errCode, Throwable cause) {
		super(errCode, cause);
	}

	/**
	 * Unlike the others, this one takes a message id, an Object array of tokens and a nested
	 * exception.
	 */
	public InvalidQueryException(String messageId, Object[] tokens, Throwable nestedException) {
	super(messageId, tokens, nestedException);
	}

}
