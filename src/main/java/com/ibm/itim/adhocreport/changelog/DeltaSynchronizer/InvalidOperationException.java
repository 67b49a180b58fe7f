package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.exception.ITIMException;

/**
 * Thrown by EntityOperation.getEffectiveOperation when two operations cannot be combined.
 */
class InvalidOperationException extends ITIMException {
	/**
	 * Creates an ITIMException object with an error message.
	 * 
	 * @param msg
	 *            The error message.
	 */
	InvalidOperationException(String msg) {
		super(msg, null);
	}
}
