/*
 * Adapters exception for failures without a more specific type, built from a plain message or from
 * a Throwable. The Throwable form uses key UNKNOWN_EXCEPTION, keeps the cause as nested only when
 * it is an Exception, and passes its message as the sole argument, or none when null.
 */
package com.ibm.di.dispatcher.rmi;

import com.ibm.di.exception.AdaptersException;

import java.util.Vector;

/**
 *
 * Wraps an exception for which no more specific adapters exception exists.
 *
 */
public class UnknownAdaptersException extends AdaptersException
{
	private static final String EXCEPTION_TYPE = "com.ibm.di.dispatcher.rmi.UnknownAdaptersException";
   public UnknownAdaptersException(String inMsg)
   {
		super(inMsg);
   }

	public UnknownAdaptersException(Throwable e)
	{
		super("com.ibm.di.dispatcher.UNKNOWN_EXCEPTION");
		this.setNestedException( e instanceof Exception ? (Exception)e : null );
		Vector errArgs = new Vector();
		if (e != null)
		  errArgs.add(e.getMessage());
		setErrorMessageArgs(errArgs);
	}

	public String getExceptionType()
	{
		return EXCEPTION_TYPE;
	}
}
