package com.ibm.itim.webclient.logon;

/**
 * Processing exception thrown if there is a general issue with processing the requested logon.
 * 
 * The exception message carries the message id describing the reason of the failure.
 */

public class LogonException extends Exception {

	/**
	 * Constructor for LogonException
	 *  
	 */
	public LogonException() {
		super();
	}

	/**
	 * Constructor for LogonException
	 * 
	 * @param message
	 */
	public LogonException(String message) {
		// The message is expected to be a message id rather than display text; every wrap in
		// LogonMediator passes an id or the cause's message.
		super(message);

	}

}
