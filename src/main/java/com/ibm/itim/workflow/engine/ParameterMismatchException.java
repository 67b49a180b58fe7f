package com.ibm.itim.workflow.engine;

/**
 * Workflow exception for a parameter mismatch. It adds no state and passes everything to
 * WorkflowException.
 */
public class ParameterMismatchException extends WorkflowException {

    /**
     * Creates the exception for the given execution context, message id and token values.
     * 
     * @param context
     * @param messageId
     * @param tokenValues
     */
    public ParameterMismatchException(ExecutionContext context, String messageId, Object[] tokenValues) {
	super(context, messageId, tokenValues);
    }

    /**
     * @param context
     * @param messageId
     * @param tokenValues
     * @param cause
     */
    public ParameterMismatchException(ExecutionContext context, String messageId, Object[] tokenValues, Throwable cause) {
        super(context, messageId, tokenValues,cause);
    }
}
