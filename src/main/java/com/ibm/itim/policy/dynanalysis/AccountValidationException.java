package com.ibm.itim.policy.dynanalysis;

/**
 * An AccountValidationException object is thrown when an account
 * cannot be validated.
 *
 */
public class AccountValidationException extends PolicyAnalysisException {
		
		/**
		 * Unvalidatable attribute value type message type. 
		 */
		public static final String UNVALIDATEABLE_ATTRIBUTE_VALUE_TYPE = "com.ibm.itim.policy.dynanalysis.UNVALIDATEABLE_ATTRIBUTE_VALUE_TYPE";
		/**
		 * RE error message type. 
		 */
		public static final String RE_ERROR = "com.ibm.itim.policy.dynanalysis.RE_ERROR";
		/**
		 * Configuration properties error message type. 
		 */
		public static final String CONFIGURATION_PROPERTIES_ERROR = "com.ibm.itim.policy.dynanalysis.CONFIGURATION_PROPERTIES_ERROR";
		
		/**
		 * Constructs an instance of this class.
		 * @param messageId The message id.
		 * @param tokens The tokens referenced in this message.
		 */
	  public AccountValidationException(String messageId, Object[] tokens) {
	    // No cause is recorded for this form.
	    super(messageId, tokens, null);
	  }
	  
	  /**
	   * Constructs an instance of this class.
	   * @param messageId The message id.
	   * @param tokens The tokens referenced in this message.
	   * @param throwable The throwable that was thrown.
	   */
	  public AccountValidationException(String messageId, Object[] tokens, Throwable throwable) {
		  
		super(messageId, tokens, throwable);
	
	}
}
