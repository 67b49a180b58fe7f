package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.exception.ITIMException;

class KeyAlreadyExistException extends ITIMException {

	KeyAlreadyExistException(String keyName) {
		// The key name is concatenated into the message text rather than passed as a parameter.
		super("Key already Exist " + keyName, null);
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
	public KeyAlreadyExistException(String msg, Throwable t) {
		// t must be non-null; its message is used as the only token value.
		super(msg, new Object[] { t.getMessage() }, t);
	}

	public KeyAlreadyExistException(String msg, Object[] tokenValues, Throwable t) {
		super(msg, tokenValues, t);
	}

}
