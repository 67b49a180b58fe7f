/*
 * Builds an AdaptersException under the same FAIL_START_AL string as the start and execute
 * exceptions. Its arguments are the AL name and the cause's message, and an Exception cause is
 * kept as the nested exception.
 */
package com.ibm.di.dispatcher.rmi;

import com.ibm.di.exception.AdaptersException;

import java.util.Vector;

public class AdaptersConnectorSetException extends AdaptersException {
	private static final String EXCEPTION_TYPE
		= "com.ibm.di.dispatcher.rmi.AdaptersConnectorSetException";

  public AdaptersConnectorSetException (String alname, Throwable t) {
    super("com.ibm.di.dispatcher.FAIL_START_AL");
    Vector errArgs = new Vector();
    errArgs.add(alname);
    // Unlike the start and execute forms, a null t adds no second argument, so the vector holds
    // only the name.
    if (t != null) {
        errArgs.add(t.getMessage());
    }
    setErrorMessageArgs(errArgs);
    setNestedException(t instanceof Exception ? (Exception) t : null);
  }

  public String getExceptionType() {
    return EXCEPTION_TYPE;
  }
}
