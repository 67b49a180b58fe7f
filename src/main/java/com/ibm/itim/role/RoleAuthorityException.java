package com.ibm.itim.role;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.util.StandardExceptionParameters;

/**
 * A basic exception class that indicates some processing error within in a role
 * authority
 * 
 */
public class RoleAuthorityException
    extends ITIMException
{
    
    /*-----------------------------------------------------------------------------
     * Definition of error reason strings
     *-----------------------------------------------------------------------------
     */
    
    /**
     * Tis error may be used to identifier some error between two objects that
     * are attached to or supposed to be used in conjunction with one another.
     * Not knowing how the two objects are related prevents
     * further tracing down of the problem so often just the inputs
     * are returned.
     * 
     */
    static final String INVALID_ARG = "com.ibm.itim.role.INVALID_ARG"; //$NON-NLS-1$
    
    /**
     * This is an error that is to be used when a
     * specific role object could not be selected, possiby because it is
     * not persisted yet, or possibly because it was removed.
     * 
     */
    static final String OBJECT_NOT_FOUND = "com.ibm.itim.role.OBJECT_NOT_FOUND";  //$NON-NLS-1$
    
    /**
     * This is a generic error message string that may be used to indicate and 
     * error in the role processing logic.
     */
    static final String OPERATION_ERROR = "com.ibm.itim.role.OPERATION_ERROR";
    
    
    /*-----------------------------------------------------------------------------
     * Constructors
     *-----------------------------------------------------------------------------
     */
    
    public RoleAuthorityException(String msg, Object[] tokenValues)
    {
        // msg is a message id resolved with tokenValues, as with the constants above.
        super(msg, tokenValues);
    }
    
    public RoleAuthorityException(String msg, Object[] tokenValues, Throwable throwable)
    {
        super(msg, tokenValues, throwable);
    }
    
    
    /**
     * 
     * <p>
     * A utility to wrap lower-level exceptions into RoleAuthorityException so
     * implementers of RoleAuthority need not re-code this functionality.
     * The message id and tokens are taken from the wrapped exception, which
     * becomes the cause.
     * </p>
     * 
     * @param e the exception to wrap
     * @return the wrapped exception
     */
    public static RoleAuthorityException wrapException(Exception e)
    {
        // Lifts the message id and tokens out of e, so the wrapper reports the same message. e is
        // kept as the cause for the stack trace.
        StandardExceptionParameters params = new StandardExceptionParameters(e);
        return new RoleAuthorityException(params.getMessageId(), params.getTokens(), e);
    }    
}
