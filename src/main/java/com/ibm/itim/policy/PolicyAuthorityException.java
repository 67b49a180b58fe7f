package com.ibm.itim.policy;

import com.ibm.itim.exception.ITIMException;

/**
 * Exception used to communicate errors with password policies. In general, these exceptions are
 * fatal and represent a completely unrecoverable error condition.
 * 
 * 
 */
public class PolicyAuthorityException extends ITIMException
{

    /** indicates if the exception is fatal or can be recovered from */
    private boolean isFatal = true;

    /** the error processing the password policy */
    public static final String PROCESSING_ERROR = "com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR";

    /** multiple password policies found in the container */
    public static final String MULTIPLE_POLICIES_FOUND = "com.ibm.itim.policy.PolicyAuthority.MULTIPLE_POLICIES_FOUND";

    /** the password policy coud not be found */
    public static final String PASSWORD_POLICY_NOT_FOUND = "com.ibm.itim.policy.PolicyAuthority.PASSWORD_POLICY_NOT_FOUND";

    /** a field was not a number */
    public static final String NUMBER_FORMAT_ERROR = "com.ibm.itim.policy.NUMBER_FORMAT_ERROR";

    /**
     * Create a new policy authority exception with the specified key, substitution values and
     * nested exception.
     * 
     * @param key
     *            the message key
     * @param values
     *            the substitution values
     * @param cause
     *            the nested exception
     */
    public PolicyAuthorityException( String key, Object[] values, Throwable cause )
    {
        // The key is a message key, and values fill its substitutions. The cause is kept as the
        // nested exception.
        super( key, values, cause );
    }

    /**
     * Sets a flag that indicates if this exception is fatal or can be recovered from.
     * 
     * @param is
     *            the value to set true is the exception is fatal, false otherwise.
     */
    public void setFatal( boolean is )
    {
        // Exceptions start out fatal, so a caller must clear the flag to mark one as recoverable.
        isFatal = is;
    }

    /**
     * Returns true if this exception is fatal or can be recovered from.
     * 
     * @return true the exception is fatal, false otherwise.
     */
    public boolean isFatal()
    {
        // True unless setFatal(false) has been called.
        return isFatal;
    }
}
