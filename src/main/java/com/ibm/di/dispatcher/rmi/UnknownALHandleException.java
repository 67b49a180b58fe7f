/*
 * Signals a handle the dispatcher does not recognise, using the message key UNKNOWN_AL_HANDLE with
 * the given name as its only message argument; getExceptionType returns this class's full name.
 */
package com.ibm.di.dispatcher.rmi;

import com.ibm.di.exception.AdaptersException;

import java.util.Vector;

/**
    *
    * Thrown when the handle passed by the client is not known.
    *
    */
public class UnknownALHandleException extends AdaptersException {

	private static final String EXCEPTION_TYPE = "com.ibm.di.dispatcher.rmi.UnknownALHandleException";

	public String getExceptionType() {
	  	return EXCEPTION_TYPE;
	}
   public UnknownALHandleException(String alname) {
     	super("com.ibm.di.dispatcher.UNKNOWN_AL_HANDLE");
		  Vector errArgs = new Vector();
		  errArgs.add(alname);
		  setErrorMessageArgs(errArgs); 
   }

}
