package com.ibm.itim.util;

import com.ibm.itim.exception.ITIMRuntimeException;

/**
 * Runtime exception for an encryption related error.
 * @see com.ibm.itim.exception.ITIMRuntimeException
 */
public class EncryptionException extends ITIMRuntimeException
{
	/**
	 * Constructs a new exception for errors related to encryption without a nested exception.
	 * 
	 * @param messageId the message key used to lookup a message.
	 */
	public EncryptionException( String messageId)
	{
		// No message arguments and no cause.
		super(messageId, null, null);
	}

	/**
	 * Constructs a new exception for errors related to encryption with no nested 
	 * exception and with message arguments.
	 *
	 * @param messageId the message key used to lookup a message.
	 * @param messageArguments the arguments for the message text parameters.
	 */
	public EncryptionException( String messageId, Object[] messageArguments)
	{
		super(messageId, messageArguments, null);
	}
	
	/**
	 * Constructs a new exception for errors related to encryption with a nested exception
	 * and with message arguments.
	 * 
	 * @param messageId the message key used to lookup a message.
	 * @param messageArguments the arguments for the message text parameters.
	 * @param ex the exception that caused this exception.
	 */
	public EncryptionException( String messageId, Object[] messageArguments, Throwable ex)
	{
		super(messageId, messageArguments, ex);
	}	
}
