package com.ibm.itim.apps.provisioning;

import com.ibm.itim.apps.ApplicationException;

/**
 * An exception that provides information on password rule errors.
 */
public class PasswordRuleException extends ApplicationException {
	/**
	 * Create a new exception with an error code
	 * 
	 * @param errCode error code of the exception
	 */
	public PasswordRuleException(String errCode) {
        // The message is resolved from the error code by ApplicationException.
        super(errCode);
	}

	/**
	 * Create a new exception with an error code and some extra
	 * information.
	 * 
	 * @param errCode error code of the exception
	 * @param tokens extra values for the message
	 */
	public PasswordRuleException(String errCode, Object[] tokens) {
		// The tokens fill placeholders in the message for errCode.
		super(errCode, tokens);
	}
    
    public PasswordRuleException(String errCode, Throwable cause) {
        super(errCode, cause);
    }

}
