package com.ibm.itim.sdo;

/**
 * Unchecked counterpart of SDOException, thrown where the commonj.sdo interfaces allow no
 * checked exception (for example a failed property read during introspection).
 */
public class SDORuntimeException extends RuntimeException {

	public SDORuntimeException(String message) {
		super(message);
	}

	/**
	 * Keeps a checked failure as the cause when it has to be rethrown unchecked.
	 */
	public SDORuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
