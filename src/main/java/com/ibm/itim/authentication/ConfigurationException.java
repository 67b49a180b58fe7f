package com.ibm.itim.authentication;

/**
 * To be used to indicate some configuration error.
 *   
 */
public class ConfigurationException extends AuthenticationException {

	/**
	 * Constructs a ConfigurationException with no detail message.
	 */
	public ConfigurationException() {
		// Also used when a required credential is absent, not only for bad configuration.
		super();
	}

	/**
	 * Constructs a ConfigurationException with the specified detail message.
	 * @param msg The detail message. The detail message is saved for
	 * later retrieval by the getMessage() method.
	 */
	public ConfigurationException(String msg) {
		super(msg);
	}

}
