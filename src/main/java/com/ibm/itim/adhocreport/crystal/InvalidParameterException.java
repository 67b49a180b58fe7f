/*
 * Exception for an invalid parameter, built from one fixed key with no message arguments.
 */
package com.ibm.itim.adhocreport.crystal;

import com.ibm.itim.exception.ITIMException;

public class InvalidParameterException extends ITIMException {

	private static final String key = "com.ibm.itim.adhocreport.crystal.INVALID_PARAM_ERROR";
	
	public InvalidParameterException() {
		super(key, null);
	}

}
