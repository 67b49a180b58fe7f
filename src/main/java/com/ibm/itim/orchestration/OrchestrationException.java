package com.ibm.itim.orchestration;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.util.StandardExceptionParameters;

public class OrchestrationException extends ITIMException {

    public static final String OPERATION_NOT_SUPPORTED = "com.ibm.itim.orchestration.operationNotSupported";
    public static final String EXECUTOR_LOAD_FAILURE = "com.ibm.itim.orchestration.executorLoadFailure";
    public static final String OPERATION_TYPE_NOT_SUPPORTED = "com.ibm.itim.orchestration.operationTypeNotSupported";
    public static final String INVALID_ORCHESTRATION_CONTEXT = "com.ibm.itim.orchestration.invalidOrchestrationContext";
    public static final String NULL_THIS_POINTER = "com.ibm.itim.orchestration.nullThisPointer";
    public static final String NULL_PROFILE_REFERENCE = "com.ibm.itim.orchestration.nullProfileReference";
    public static final String MISSING_DEFINITION = "com.ibm.itim.orchestration.missingDefinition";

    /**
     * Creates a new OrchestrationException with the specified detail message.
     * @param msg The exception detail message.
     */
    public OrchestrationException(String msg, Object[] tokenValues) {
        super(msg, tokenValues);
    }

    /**
     * Creates a new OrchestrationException with the specified detail message and cause.
     * @param msg The exception detail message.
     * @param cause The Throwable that causes this exception.
     */
    public OrchestrationException(String msg, Object[] tokenValues, Throwable cause) {
        super (msg, tokenValues, cause);
    }

    /**
     * Rebuilds the message id and tokens from e, so getMessageId on the result matches the wrapped
     * exception.
     */
    public static OrchestrationException wrapException(Exception e) {
        StandardExceptionParameters params = new StandardExceptionParameters(e);
        return new OrchestrationException(params.getMessageId(), params.getTokens(), e);
    }
}
