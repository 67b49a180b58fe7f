package com.ibm.itim.authentication;

/**
 * Base class to represent all authentication errors.
 * 
 */
public class AuthenticationException extends Exception {

	/**
	 * Constructs an AuthenticationException with no detail message. 
	 */
	public AuthenticationException() {
		// Shared base so callers can catch both failed logins and configuration errors with one
		// handler.
		super();
	}

	/**
	 * Constructs a AuthenticationException with the specified detail message.
	 * @param msg the detail message. The detail message is saved for later 
	 * retrieval by the getMessage() method.
	 */
	public AuthenticationException(String msg) {
		super(msg);
	}

}
