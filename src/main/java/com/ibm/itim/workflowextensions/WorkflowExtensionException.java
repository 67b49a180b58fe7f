/*
 * Defines the exception for workflow extension errors, passing a message key and its substitution
 * data to ITIMException, and offers a helper that converts any other exception into this type.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.util.StandardExceptionParameters;

public class WorkflowExtensionException extends ITIMException
{
       
    // Message keys

    public static final String PREREQUISITE_PROCESSING_ERROR = "com.ibm.itim.workflowextensions.PREREQUISITE_PROCESSING_ERROR";
    public static final String POLICY_FULFILLMENT_ACCOUNT_REMOVED_ERROR = "com.ibm.itim.workflowextensions.POLICY_FULFILLMENT_ACCOUNT_REMOVED_ERROR";
    public static final String POLICY_FULFILLMENT_ACCOUNT_MODIFY_DISALLOWED = "com.ibm.itim.workflowextensions.POLICY_FULFILLMENT_ACCOUNT_MODIFY_DISALLOWED";
    public static final String CREATE_ACCOUNT_IS_DISALLOWED = "com.ibm.itim.workflowextensions.CREATE_ACCOUNT_IS_DISALLOWED";
    public static final String UNSUPPORTED_FULFILLMENT_TYPE = "com.ibm.itim.workflowextensions.UNSUPPORTED_FULFILLMENT_TYPE";
    public static final String COMPLIANCE_ALERT_ACTIVITY_NOT_FOUND = "com.ibm.itim.workflowextensions.COMPLIANCE_ALERT_ACTIVITY_NOT_FOUND";
    /**
     * The key string ends in RESOLVE_COMPLIANCE_ISSUE_FAIL, which differs from the constant's
     * name, and message lookup uses the string.
     */
    public static final String RESOLVE_COMPLIANCE_FAIL = "com.ibm.itim.workflowextensions.RESOLVE_COMPLIANCE_ISSUE_FAIL";
    
    
    public WorkflowExtensionException( String key, Object[] data, Throwable cause )
    {
        super(key, data, cause);
    }

    public WorkflowExtensionException( String key, Object[] data )
    {
        super(key, data); 
    }

    
    /**
     * Takes the message id and tokens from the given exception through StandardExceptionParameters
     * and keeps that exception as the cause, so its stack trace stays attached.
     */
    public static WorkflowExtensionException wrapException( Exception e )
    {
        StandardExceptionParameters params = new StandardExceptionParameters(e);
        return new WorkflowExtensionException( params.getMessageId(), params.getTokens(), e);
    }


}
