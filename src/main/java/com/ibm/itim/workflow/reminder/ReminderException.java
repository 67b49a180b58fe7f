package com.ibm.itim.workflow.reminder;

import com.ibm.itim.exception.ITIMException;

/**
 * Represents an exception in the reminder object. 
 * 
 * <br>
 * <br>
 * Class ReminderException is thrown to signal that operation in Reminder fails. 
 */
public class ReminderException extends ITIMException {
	
	/**
	 * Constructs an <code> Object </code> of ReminderException initialized with the message id of the exception in question 
	 * 
	 * @param messageId A string message Id 
	 */
	public ReminderException(String messageId){
		// A null token array is passed here, while the nested-exception constructor below passes
		// an empty array.
		super(messageId,null);
	}
	
	/**
	 * Constructs an <code> Object </code> of ReminderException initialized with the message id of the exception in question and an exception  
	 * 
	 * @param messageId      A string message Id 
	 * @param nestedException A throwable exception 
	 */
	public ReminderException(String messageId, Throwable nestedException){
		// An empty token array keeps the message lookup free of substitutions when only a cause is
		// given.
		super(messageId,new Object[]{},nestedException);
	}
	
	/**
	 * Constructs an <code> Object </code> of ReminderException initialized with the message id of the exception in question, 
	 * the tokenValues corresponding to the message Id and an exception 
	 *  
	 * @param messageId      A string message Id 
	 * @param tokenValues 	 An array of token values
	 * @param nestedException A throwable exception 
	 * 
	 */
	public ReminderException(String messageId, Object[] tokenValues, Throwable nestedException){
		// The token values fill the placeholders of the message identified by messageId.
		super(messageId, tokenValues, nestedException);
	}		

}
