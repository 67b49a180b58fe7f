/*
 * Builds an AdaptersException under the SHUTDOWN_IN_PROGRESS string, with no message arguments and
 * no nested exception.
 */
package com.ibm.di.dispatcher.rmi;

import com.ibm.di.exception.AdaptersException;

public class DispatcherShutdownException extends AdaptersException {
	private static final String EXCEPTION_TYPE = "com.ibm.di.dispatcher.rmi.DispatcherShutdownException";

	public DispatcherShutdownException () {
		super("com.ibm.di.dispatcher.SHUTDOWN_IN_PROGRESS");
	}
	
	public String getExceptionType() {
		return EXCEPTION_TYPE;
	}
}
