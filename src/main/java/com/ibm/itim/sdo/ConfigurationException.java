package com.ibm.itim.sdo;

/**
 * Thrown when a store or model object is not set up as it needs to be: a missing property,
 * parser or output stream.
 */
public class ConfigurationException extends SDOException {

	public ConfigurationException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause.
	 */
	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
