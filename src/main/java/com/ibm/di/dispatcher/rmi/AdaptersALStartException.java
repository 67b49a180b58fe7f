/*
 * Builds an AdaptersException under the FAIL_START_AL string for a named AL, with the AL name and
 * a text detail of the cause as its message arguments. An Exception cause is also kept as the
 * nested exception.
 */
package com.ibm.di.dispatcher.rmi;

import com.ibm.di.exception.AdaptersException;

import java.util.Vector;

import org.mozilla.javascript.EcmaError;

public class AdaptersALStartException extends AdaptersException {
	private static final String EXCEPTION_TYPE
		= "com.ibm.di.dispatcher.rmi.AdaptersALStartException";

  /**
   * Always yields two arguments. With a null t the detail is empty, and with an EcmaError message
   * m it becomes m:name:source:line:errorObject.
   */
  public AdaptersALStartException (String alname, Throwable t) {
    super("com.ibm.di.dispatcher.FAIL_START_AL");
    Vector errArgs = new Vector();
    errArgs.add(alname);
    StringBuffer detail = new StringBuffer();
    if (t != null) {
        detail.append(t.getMessage());
        // script errors carry extra location details
        if (t instanceof EcmaError) {
            EcmaError er = (EcmaError)t;
            detail.append(":" + er.getName());
            detail.append(":" + er.getSourceName());
            detail.append(":" + er.getLineNumber());
            detail.append(":" + er.getErrorObject());
        }
    }
    errArgs.add(detail.toString());
    setErrorMessageArgs(errArgs);
    // An Error cause contributes only its message text, not a nested exception.
    setNestedException(t instanceof Exception ? (Exception) t : null);
  }

  public String getExceptionType() {
    return EXCEPTION_TYPE;
  }
}
