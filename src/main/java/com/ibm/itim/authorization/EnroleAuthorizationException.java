package com.ibm.itim.authorization;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.util.I18NMessage;

import java.util.Locale;

/**
 * Exception class to be used when an user is not authorized to execute that
 * operation.
 */

public class EnroleAuthorizationException extends ITIMException {
	
	/**
	 * Holds the exception passed to the Exception constructor itself; it stays null for the other
	 * constructors.
	 */
	private Exception causedByException = null;
	
	/**
	 * Message key looked up in the "tmsMessages" bundle by getAuthorizationErrorMessage.
	 */
	public static final String OPERATION_DENIED = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
	
	public EnroleAuthorizationException() {
		super(null, null); 
	}

	public EnroleAuthorizationException(String message) {
		super(message,null);
	}
	
	public EnroleAuthorizationException(Exception exception) {
		// The superclass receives the cause of the given exception, not the exception itself,
		// which is kept separately; a null argument throws NullPointerException.
		super(null, null,exception.getCause());
		this.causedByException = exception;
	}

	public Exception getCausedByException() {
		return this.causedByException;
	}
	
	// returns the localized authorization error message
	public static String getAuthorizationErrorMessage(Locale locale) {
		I18NMessage m 		= new I18NMessage(locale, "tmsMessages");
		String authMessage  = m.getMessage(OPERATION_DENIED);
	    return  authMessage;
	}
	
}
