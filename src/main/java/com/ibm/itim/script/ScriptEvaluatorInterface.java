package com.ibm.itim.script;

import java.util.Map;

/**
 * Evaluates script expressions and provides a context in which to obtain
 *         values.
 * 
 */
public interface ScriptEvaluatorInterface {

	/**
	 * Evaluates the script provided with the context entries provided
	 * 
	 * @param script expression to be evaluated
	 * @param contextEntries java objects that
	 *            are to be added to the context for expression evaluation
	 * @param isUserTriggered flag to indicate if the evaluation is caused by a user-initiated action, such as a user-configured trigger
	 * 
	 * @return evaluation result
	 * @exception ScriptEvaluatorException
	 *                an exception occurred during expression evaluation
	 */
	public Object evaluate(String script, Object[] contextEntries, boolean isUserTriggered)
			throws ScriptEvaluatorException;

	/**
	 * Evaluates the script provided with the map of context entries provided
	 * 
	 * @param script expression to be evaluated
	 * @param contextEntries key-value pairs (in this case, java objects) that
	 *            are to be added to the context for expression evaluation
	 * @param isUserTriggered flag to indicate if the evaluation is caused by a user-initiated action, such as a user-configured trigger
	 * 
	 * @return evaluation result
	 * @exception ScriptEvaluatorException
	 *                an exception occurred during expression evaluation
	 */
	public Object evaluate(String script, Map contextEntries, boolean isUserTriggered)
			throws ScriptEvaluatorException;

	/**
	 * Evaluates the script provided using the current context of the
	 * implementation
	 * 
	 * @param script expression to be evaluated
	 * @param isUserTriggered flag to indicate if the evaluation is caused by a user-initiated action, such as a user-configured trigger
	 * 
	 * @return evaluation result
	 * @exception ScriptEvaluatorException
	 *                an exception occurred during expression evaluation
	 */
	public Object evaluate(String script, boolean isUserTriggered)
			throws ScriptEvaluatorException;

    /**
     * Adds a context entry to current context to be used by the implementation
     * 
     * @param key
     *            - key name of entry to be added(or modified within the
     *            implementation's context)
     * 
     * @param value -
     *            value of the entry to be added(or modified within the
     *            implementation's context)
     * @throws ScriptEvaluatorException -
     *             an exception that occurs during
     *             adding the entry
     */
    void setContextItem(String key, Object value) throws ScriptEvaluatorException;
    
    /**
     * Creates a script object
     * 
     * @param nameKey
     *                      - Key name that will be used in converting values.
     *                        Corresponds to the object variable name used in
     *                        expressions.
     *                        
     * @param values - Map of values
     *                      
     * @throws ScriptEvaluatorException
     */    
	void createScriptObject(String nameKey, Map values) throws ScriptEvaluatorException;

    /**
     * Creates a script object
     * 
     * @param nameKey
     *                      - Key name that will be used in converting values.
     *                        Corresponds to the object variable name used in
     *                        expressions.
     *                        
     * @param value - the value
     *                      
     * @throws ScriptEvaluatorException
     */
    void createScriptObject(String nameKey, Object value) throws ScriptEvaluatorException;
}
