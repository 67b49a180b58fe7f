package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.exception.ITIMException;

/**
 * This exception is thrown when the inputs to DeltaSynchronizer are not valid.
 */
public class InvalidInputsException extends ITIMException {
	/**
	 * Creates an ITIMException object with an error message.
	 * 
	 * @param msg
	 *            The error message.
	 */
	public InvalidInputsException(String msg) {
		// Passes null as the message parameters.
		super(msg, null);
	}

	/**
	 * Creates an ITIMException object with an error message and a Throwable
	 * cause.
	 * 
	 * @param msg
	 *            The error message.
	 * @param t
	 *            The Throwable cause.
	 */
	public InvalidInputsException(String msg, Throwable t) {
		// t must be non-null; its message becomes the single message parameter.
		super(msg, new Object[] { t.getMessage() }, t);
	}
}
