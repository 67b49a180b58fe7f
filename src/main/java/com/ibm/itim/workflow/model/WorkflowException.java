package com.ibm.itim.workflow.model;

import com.ibm.itim.exception.ITIMException;

/**
 * Raised by the workflow model (processes, activities, assignments and their
 * managers) when a request on the workflow data cannot be carried out.
 */
public class WorkflowException extends ITIMException {

	public WorkflowException(String errCode) {
		super(errCode, null);
	}

	/**
	 * A bare null second argument matches several constructors and does not compile. Cast it to
	 * the intended type.
	 */
	public WorkflowException(String errCode, String exMsg) {
		// A null message gives no tokens at all, not an array holding one null.
		super(errCode, exMsg == null ? null : new Object[] { exMsg });
	}

	public WorkflowException(String errCode, Throwable cause) {
		super(errCode, null, cause);
	}

	public WorkflowException(String messageId, Object[] tokens) {
		super(messageId, tokens);
	}

	public WorkflowException(String messageId, Object[] tokens, Throwable cause) {
		super(messageId, tokens, cause);
	}
}
