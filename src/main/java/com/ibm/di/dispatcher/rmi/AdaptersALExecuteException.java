/*
 * Builds an AdaptersException under the FAIL_START_AL string for a named AL. The cause is turned
 * into a text detail that becomes the second message argument, and an Exception cause is also kept
 * as the nested exception.
 */
package com.ibm.di.dispatcher.rmi;

import com.ibm.di.exception.AdaptersException;

import java.util.Vector;

import org.mozilla.javascript.EcmaError;

public class AdaptersALExecuteException extends AdaptersException {
	private static final String EXCEPTION_TYPE = "com.ibm.di.dispatcher.rmi.AdaptersALExecuteException";
	
	/**
	 * The arguments are always [alname, detail], even when t is null. For an EcmaError with
	 * message m, the detail reads m:name:source:line:errorObject.
	 */
	public AdaptersALExecuteException (String alname, Throwable t) {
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
	    // A null t, or a Throwable that is not an Exception such as an Error, leaves no nested
	    // exception; a non-null cause's message still appears in the detail.
	    setNestedException(t instanceof Exception ? (Exception)t : null);
	}
	/**
	 * Returns the fully qualified class name as a fixed string, so moving or renaming the class
	 * means updating this constant.
	 */
	public String getExceptionType() {
		return EXCEPTION_TYPE;
	}
}
