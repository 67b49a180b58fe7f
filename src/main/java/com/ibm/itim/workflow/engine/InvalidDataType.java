package com.ibm.itim.workflow.engine;

/**
 * Thrown when a relevant data has an invalid data type specification.
 *
 */
public class InvalidDataType extends WorkflowException {
	/**
	 * Constructor.
	 */
	public InvalidDataType(ExecutionContext ctx, String msg, Object[] tokenValues, Throwable cause) {
		// Only passes all arguments on to WorkflowException.
		super(ctx, msg, tokenValues, cause);
	}
}
