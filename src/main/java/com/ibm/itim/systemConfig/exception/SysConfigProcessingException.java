package com.ibm.itim.systemConfig.exception;

import com.ibm.itim.exception.ITIMException;

/**
 * This class represents an exception encountered at runtime during system
 * configuration processing.
 */
public class SysConfigProcessingException extends ITIMException {


	/**
	 *
	 * SysConfigProcessingException constructor with a message ID.
	 * @param msgId The message ID
	 */
	public SysConfigProcessingException(String msgId) {
		super(msgId, null);
	}

	public SysConfigProcessingException(String msgId, String exMsg) {
		// Wraps the single message text as the only substitution token of the message.
		super(msgId, new Object[] { exMsg});
	}

	public SysConfigProcessingException(String msgId, Object[] tokenValues) {
		super(msgId, tokenValues);
	}

	public SysConfigProcessingException(String msgId, Object[] tokenValues, Throwable cause) {
		// Forwards the token values together with the cause.
		super(msgId, tokenValues, cause);
	}

	public SysConfigProcessingException(String msgId, Throwable cause) {
		super(msgId, null, cause);
	}

	/**
	 * The error code is the message ID itself, so callers that compare codes must use the same
	 * message keys.
	 */
	public String getErrorCode(){

		return this.getMessageId();

	}
}
