package com.ibm.itim.script;

import com.ibm.itim.exception.ITIMException;

/**
 * Exception thrown from the ScriptEvaluator.
 */
public class ScriptEvaluatorException extends ITIMException {

    /**
     * Fixed serial id so serialized instances stay compatible across builds as long as the fields
     * stay the same.
     */
    private static final long serialVersionUID = 6222366324046050985L;

    /**
     * Message file key indicating that an error has occurred while evaluating a script
     */
    public static final String EVAL_ERROR = "com.ibm.itim.script.ScriptEvaluator.EVAL_ERROR";
    
    /**
     * Message file key indicating that an error has occurred while evaluating a user triggered script
     */
    public static final String USER_TRIGGERED_EVAL_ERROR = "com.ibm.itim.script.ScriptEvaluator.USER_TRIGGERED_EVAL_ERROR";
    
    /**
     * flag to indicate if this exception is caused by a user-initiated action, such as a user-configured trigger.
     * Default = false.
     */
    private boolean isUserTriggered = false;

    /**
     * Constructor
     * 
     * @param key
     *                   The message catalog key for the I18N string for
     *                   this exception
     * @param tokenArray
     *                   The array of tokens that will be substituted into
     *                   the string defined by the message catalog key
     * @param cause      The nested exception
     */
    public ScriptEvaluatorException(String key, Object[] tokenArray, Throwable cause) {
        super(key, tokenArray, cause);
    }
    
    /**
     * Constructor
     * 
     * @param key
     *                   The message catalog key for the I18N string for
     *                   this exception
     * @param tokenArray
     *                   The array of tokens that will be substituted into
     *                   the string defined by the message catalog key
     */
    public ScriptEvaluatorException(String key, Object[] tokenArray) {
        super(key, tokenArray);
    }
    
    /**
     * Constructor
     * 
     * @param key
     *                   The message catalog key for the I18N string for
     *                   this exception
     */
    public ScriptEvaluatorException(String key){
    	// An empty token array is passed instead of null for a message with no placeholders.
    	super(key, new String[]{});
    }

    /**
     * Constructor
     * 
     * @param key
     *                   The message catalog key for the I18N string for
     *                   this exception
     * @param t          The nested exception
     */
    public ScriptEvaluatorException(String key, Throwable t){
    	// Null tokens here, unlike the one-argument constructor that passes an empty array; the
    	// message key should not need substitutions.
    	super(key, null, t);
    }

    /**
	 * Returns indicator whether the exception was caused by a user-triggered action.
	 * <p>Caller is responsible to set this using {@link #setUserTriggered(boolean)}.</p>
	 * @return true if this exception is caused by a user-initiated action, otherwise default=false
	 */
	public boolean isUserTriggered() {
		// None of the constructors set this flag. It stays false unless a caller sets it after
		// construction.
		return isUserTriggered;
	}

	/**
	 * Caller to set whether this exception should be considered as caused by a user-triggered action. 
	 * By default, this exception is NOT user-triggered.
	 * @param isUserTriggered the isUserTriggered to set
	 */
	public void setUserTriggered(boolean isUserTriggered) {
		// Callers that evaluate scripts for user-triggered actions set this so handlers can pick
		// USER_TRIGGERED_EVAL_ERROR over EVAL_ERROR.
		this.isUserTriggered = isUserTriggered;
	}
}
