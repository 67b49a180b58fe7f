package com.ibm.itim.adhocreport;

import com.ibm.itim.exception.ITIMException;

/**
 Exception class for all Adhoc Report exceptions.
 */
public class AdhocReportException extends ITIMException
{
    /**
     Constructs an AdhocReportException with the specified error message.
     * @param msg the exception message; should not be <code>null</code>
     */
    public AdhocReportException(String msg)
    {
        // No message tokens are passed, only the message.
        super(msg, null);
    }

    /**
     Constructs an AdhocReportException with the specified error message.
     * @param msg the exception message; should not be <code>null</code>
     * @param e the cause of this exception
     */
    public AdhocReportException(String msg,Throwable e)
    {
        // The cause's message becomes the single token, so a null cause throws
        // NullPointerException here.
        super(msg, new Object[] {e.getMessage()}, e);
    }


	/**
	 * Constructs an AdhocReportException with the specified message tokens.
	 *
	 * @param messageKey internationalized message key.  Must not be <code>null</code>.
	 * @param tokenValues tokens to fill-in  in the internationalized message.
	 * @param throwable the cause of this exception
	 */
	public AdhocReportException(String messageKey, Object[] tokenValues, Throwable throwable)
	{
		super(messageKey, tokenValues, throwable);
	}

	/**
	 * Constructs an AdhocReportException with the specified message tokens.
	 *
	 * @param messageKey internationalized message key.  Must not be <code>null</code>.
	 * @param tokenValues tokens to fill-in  in the internationalized message.
	 */
	public AdhocReportException(String messageKey, Object[] tokenValues)
	{
		super(messageKey, tokenValues);
	}
	
}
