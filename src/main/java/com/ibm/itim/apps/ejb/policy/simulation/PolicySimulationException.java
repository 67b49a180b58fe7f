/*
 * Defines the error type for policy simulation: four message-key constants, plus a factory that
 * wraps any exception in this type and keeps the original as its cause.
 */
package com.ibm.itim.apps.ejb.policy.simulation;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.util.StandardExceptionParameters;

public class PolicySimulationException extends ITIMException {

    /**
     * Each key is the package name followed by the key's own name, for example the package prefix
     * then DATA_NOT_FOUND.
     */
    public static final String DATA_NOT_FOUND = 
        "com.ibm.itim.apps.ejb.policy.simulation.DATA_NOT_FOUND";
    public static final String ACCOUNT_NOT_FOUND_ERROR =
        "com.ibm.itim.apps.ejb.policy.simulation.ACCOUNT_NOT_FOUND_ERROR";
    public static final String ACCOUNT_ACTION_TYPE_NOT_SUPPORTED =
        "com.ibm.itim.apps.ejb.policy.simulation.ACCOUNT_ACTION_TYPE_NOT_SUPPORTED";
    public static final String OPERATION_TYPE_NOT_SUPPORTED =
        "com.ibm.itim.apps.ejb.policy.simulation.OPERATION_TYPE_NOT_SUPPORTED";

  
    /**
     * Constructors are protected, so code outside this package and its subclasses gets instances
     * through wrapPolicySimulationException.
     */
    protected PolicySimulationException(String msg, Object[] tokenValues, Throwable throwable) {
        super(msg, tokenValues, throwable);
    }

    
    /**
     * Delegates with a null cause.
     */
    protected PolicySimulationException(String msg, Object[] tokenValues) {
        this(msg, tokenValues, null);
    }

  
    /**
     * StandardExceptionParameters reads the message id and tokens from e, and e itself is handed
     * to the constructor as the cause.
     */
    public static PolicySimulationException wrapPolicySimulationException(Exception e) {
        StandardExceptionParameters params = new StandardExceptionParameters(e);
        return new PolicySimulationException(params.getMessageId(), params.getTokens(), e);
    }

    

}
