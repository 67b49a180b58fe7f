package com.ibm.itim.dataservices.model;

/**
 * Thrown when a directory object, profile or operation asked for does not exist.
 */
public class ObjectNotFoundException extends ModelException
{
	public ObjectNotFoundException(String message) {
		super(message);
	}

	public ObjectNotFoundException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * @param msg the message key
	 * @param tokenValues values to replace variable tokens in the message string
	 */
	public ObjectNotFoundException(String msg, Object tokenValues[]) {
		// Same as calling the four-argument constructor with a null cause.
		super(msg, tokenValues, null);
	}

	public ObjectNotFoundException(String msg, Object tokenValues[], Throwable cause) {
		super(msg, tokenValues, cause);
	}
}
