package com.ibm.itim.apps;

/**
 * Exception thrown if user authentication fails.<br>
 * <br>
 * 
 *
 * @see com.ibm.itim.apps.ApplicationException
 */
public class AuthenticationException extends ApplicationException {
    
    /**
     * Constructs an exception with the given error code.  
     * 
     * @param errCode message code to describe the exception situation
     */
    public AuthenticationException(String errCode) {
        // The error code alone is passed up, so there is no extra message.
        super(errCode);
    }

    /**
     * Constructs an exception with the given error code and extra message.  
     * 
     * @param errCode message code to describe the exception situation
     * @param exMsg extra message
     */
    public AuthenticationException(String errCode, String exMsg) {
        // The extra message is stored as the single token and is read back through
        // getExtraMessage.
        super(errCode, exMsg);
    }
   
    /**
     * Constructs an exception with the given error code and root cause.
     * 
     * @param errCode message code to describe the exception situation
     * @param cause Root cause
     */
    public AuthenticationException(String errCode, Throwable cause) {
        // The cause is chained without tokens.
        super(errCode, cause);
    }
}
