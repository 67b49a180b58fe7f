package com.ibm.itim.authentication;

/**
 * To be used to indicate that the specified credentials were not able to
 * prove that specific user.
 * Used for wrong password, user not found, etc. 
 * 
 */
public class AuthenticationFailedException extends AuthenticationException {

	/**
	 * Constructs a AuthenticationFailedException with no detail message.
	 */
	public AuthenticationFailedException() {
		// Signals bad credentials, as opposed to ConfigurationException, which signals a setup or
		// infrastructure problem.
		super();
	}

	/**
	 * Constructs a AuthenticationFailedException with the specified
	 * detail message.
	 * @param msg the detail message. The detail message is saved for
	 * later retrieval by the getMessage() method.
	 */
	public AuthenticationFailedException(String msg) {
		super(msg);
	}

}
