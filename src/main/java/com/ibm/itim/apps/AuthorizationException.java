package com.ibm.itim.apps;

/**
 * Exception thrown if an operation is not authorized.<br>
 * <br>
 * 
 *
 * @see com.ibm.itim.apps.ApplicationException
 */
public class AuthorizationException extends ApplicationException {

    /**
     * This message code is also used by AuthenticationObjectExtractor when a subject has no
     * platform principal.
     */
    public static final String OPERATION_NOT_ALLOWED = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
    
    /**
     * Constructs an exception with the given error code.  
     * 
     * @param errCode message code to describe the exception situation
     */
    public AuthorizationException(String errCode) {
        // The code alone is passed up, with no tokens.
        super(errCode);
    }
    
    /**
     * Constructs an exception with the given error code and extra message.  
     * 
     * @param errCode message code to describe the exception situation
     * @param exMsg extra message
     */
    public AuthorizationException(String errCode, String exMsg) {
        // A null exMsg results in no tokens, so getExtraMessage returns null.
        super(errCode, exMsg);
    }
    
    /**
     * Constructs an exception with the given error code and an extra argument.  
     * 
     * @param errCode message code to describe the exception situation
     * @param tokens message extra argument used to fill place holders in the 
     * message associated with the message code.
     */
    public AuthorizationException(String errCode, Object[] tokens) {
        // With this constructor, getExtraMessage returns the first token's string form.
        super(errCode, tokens);
    }
    
    /**
     * Constructs an exception with the given error code and root cause.
     * 
     * @param errCode message code to describe the exception situation
     * @param cause Root cause
     */
    public AuthorizationException(String errCode, Throwable cause) {
        // The root cause is chained without tokens.
        super(errCode, cause);
    }
    
}
