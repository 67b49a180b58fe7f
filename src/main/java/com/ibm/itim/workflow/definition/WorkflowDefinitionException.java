package com.ibm.itim.workflow.definition;

import com.ibm.itim.exception.ITIMException;

/**
 * The class is a generic Tivoli Identity Manager (ITIM) exception
 * which indicates some error condition in the workflow definition package.
 */
public class WorkflowDefinitionException extends ITIMException
{
    /**
     * Instantiates a new WorkflowDefinitionException for a given
     * standard error message and message arguments.  
     * 
     * @param msgCode The standard error message.
     * @param msgArgs The array of arguments to substitute in the error message. 
     */
    public WorkflowDefinitionException(String msgCode, Object[] msgArgs) {
        // The code and arguments are passed unchanged to ITIMException.
        super(msgCode, msgArgs);
    }

    /**
     * Instantiates a new WorkflowDefinitionException for a given
     * standard error message and message arguments.  Allows for the wrapping
     * of a nested exception.
     * 
     * @param msgCode The standard error message.
     * @param msgArgs The array of arguments to substitute in the error message. 
     * @param exception the nested exception.
     */
    public WorkflowDefinitionException(String msgCode, Object[] msgArgs, Throwable exception) {
        // Same as the two-argument form, with the nested exception passed on to ITIMException as
        // well.
        super(msgCode, msgArgs, exception);
    }
}
