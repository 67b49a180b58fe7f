/*
 * Runtime exception for lock failures; both constructors pass null as the first argument to the
 * superclass. wrapException turns any Exception into a LockException, taking the message id and
 * tokens from StandardExceptionParameters and keeping the original exception as the cause.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.util.StandardExceptionParameters;

public class LockException extends WorkflowRuntimeException {
    public static final String UNRECOGNIZED_CONTEXT_FACTORY = "com.ibm.itim.workflow.UNRECOGNIZED_CONTEXT_FACTORY";
    public static final String ERROR_READING_CONTEXT_FACTORY = "com.ibm.itim.workflow.ERROR_READING_CONTEXT_FACTORY";
    public static final String INVALID_TRANSACTION_FACTORY = "com.ibm.itim.workflow.INVALID_TRANSACTION_FACTORY";
    
    public LockException(String msg, Object[] tokenValues) {
    	super(null, msg, tokenValues);
    }
    
    public LockException(String msg, Object[] tokenValues, Throwable cause) {
    	super(null, msg, tokenValues, cause);
    }
    
    public static LockException wrapException(Exception ex){
    	StandardExceptionParameters standardParams = new StandardExceptionParameters(ex);
    	return new LockException(standardParams.getMessageId(), standardParams.getTokens(), ex);
    }
}
