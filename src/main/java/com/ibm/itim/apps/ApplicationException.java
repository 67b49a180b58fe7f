package com.ibm.itim.apps;

import com.ibm.itim.exception.ITIMException;

/**
 * Base exception for Client Platform exceptions.<br>
 *
 */
public class ApplicationException extends ITIMException {

    
    /**
     * Constructs a new exception with the given string as the exception's message.
     * 
     * @param errCode message code to describe the exception situation. See
     * EnRoleDiagnosticMessage for pre-defined message codes.
     */
    public ApplicationException(String errCode) {
        // No tokens are passed, so getExtraMessage returns null for an exception built this way.
        super(errCode, null);
    }

    /**
     * Constructs a new exception with the given string as the exception's message.
     * 
     * @param errCode message code to describe the exception situation. See
     * EnRoleDiagnosticMessage for pre-defined message codes.
     * @param tokens used to fill place holders in the message associated with the message code
     */
    public ApplicationException(String errCode, Object[] tokens) {
        super(errCode, tokens);
    }
    
    /**
     * Constructs a new exception with the given string as the exception's message and an
     * extra message.
     * 
     * @param errCode message code to describe the exception situation. See
     * EnRoleDiagnosticMessage for pre-defined message codes.
     * @param exMsg extra message
     */
    public ApplicationException(String errCode, String exMsg) {
        // A null extra message leaves the token array null rather than holding a null element, so
        // getExtraMessage never dereferences a null token.
        super(errCode, exMsg == null ? null : new Object[]{exMsg});
    }
    
    /**
     * Constructs a new exception with the given string as the exception's message and cause.
     * 
     * @param errCode message code to describe the exception situation. See
     * EnRoleDiagnosticMessage for pre-defined message codes.
     * @param cause the original exception
     */
    public ApplicationException(String errCode, Throwable cause) {
        // The cause is kept but no tokens are set, so getExtraMessage returns null here too, unless the
        // code is the cause's text or id (a re-wrap), which keeps the cause's message id and tokens.
        super(errCode, null, cause);  
    }
    
    /**
     * Constructs a new exception with the given string as the exception's message and cause.
     * 
     * @param errCode message code to describe the exception situation. See
     * EnRoleDiagnosticMessage for pre-defined message codes.
     * @param tokens used to fill place holders in the message associated with the message code
     * @param cause the original exception
     */
    public ApplicationException(String errCode, Object[] tokens, Throwable cause) {
        super(errCode, tokens, cause);
    }
 
    /**
     * Returns the message code for this exception.
     *  
     * @return message code. See EnRoleDiagnosticMessage for predefined message codes.
     */
    public String getErrorCode() {
        // The error code is the message id held by the base exception, not a separate field.
        return getMessageId();
    }
    
    /**
     * Returns extra message associated with the message.
     * 
     * @return extra message
     */
    public String getExtraMessage() {
        // The extra message is taken to be the first token, whichever constructor supplied it.
        Object[] tokens = getTokens();        
        // A null or empty token array means no extra message. A non-null array whose first element
        // is null would throw here.
        if (tokens == null || tokens.length == 0) return null;        
        return tokens[0].toString();
    }
    
}
