package com.ibm.itim.dataservices.model;

public class ModelCommunicationException extends ModelException
{
    /**
     * ModelCommunicationException
     *
     * general error 
     */
	public ModelCommunicationException(String message) {
		super(message);
	}
    public ModelCommunicationException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
	/**
	 * ModelCommunicationException
	 * 
	 * Create a ModelCommunicationException from the following paramters.
	 * 
	 * @param msg -- the message key
	 * @param tokenValues[] -- Values to replace variable tokens in the message string.
	 */
	 public ModelCommunicationException(String msg, Object tokenValues[])
    {
		 // The message is treated as a key with substitution tokens, and no cause is attached.
		 super(msg, tokenValues, null);	
    }

	 public ModelCommunicationException(String msg, Object tokenValues[], Throwable cause)
	 {
		 super(msg, tokenValues, cause);	
	 }	 
	
}
