/*
 * Builds an AdaptersException under the FAIL_LOAD_AL string, with the AL name as the first message
 * argument. The two-argument form adds the cause's message as a second argument.
 */
package com.ibm.di.dispatcher.rmi;

import com.ibm.di.exception.AdaptersException;

import java.util.Vector;

public class AdaptersConfigLoadException extends AdaptersException {
	private static final String EXCEPTION_TYPE
		= "com.ibm.di.dispatcher.rmi.AdaptersConfigLoadException";

  public AdaptersConfigLoadException(String alName) {
    super("com.ibm.di.dispatcher.FAIL_LOAD_AL");
    Vector errArgs = new Vector();
    errArgs.add(alName);
    setErrorMessageArgs(errArgs);

  }

  public AdaptersConfigLoadException(String alName, Throwable t) {
    super("com.ibm.di.dispatcher.FAIL_LOAD_AL");
    Vector errArgs = new Vector();
    errArgs.add(alName);
    // A null cause still adds a null second argument, so this form always yields two arguments.
    // The cause itself is never kept as a nested exception.
    errArgs.add(t == null ? null : t.getMessage());
    setErrorMessageArgs(errArgs);
  }

  public String getExceptionType() {
    return EXCEPTION_TYPE;
  }
}
