package com.ibm.itim.workflow.definition;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.util.StandardExceptionParameters;

/**
 * Represents an exception in the workflow syntax package. 
 */

public class WorkflowSyntaxDefinitionException extends ITIMException {

	/**
	 * MISSING_SYNTAX_PARSER missing syntax parser
	 */

	//general exception key
	public static final String MISSING_SYNTAX_PARSER = "com.ibm.itim.workflow.definition.missingSyntaxParser";
	/**
	 * Message keys passed to the constructors as the resource key.
	 */
	public static final String ABSTRACT_CLASS = "com.ibm.itim.workflow.definition.abstractClassOrAccessError";
	
	/**
	 * Constructor<br>
	 * @param msg a Resource Key<br>
	 * 					eg com.ibm.itim.errors.groups.PrincipalNotFoundException	<br>
	 * @param tokenValues values to be replaced in the resource message<br>
	 */

	public WorkflowSyntaxDefinitionException(String msg, Object[] tokenValues) {
		this(msg, tokenValues, null);
	}

	public WorkflowSyntaxDefinitionException(String msg, Object[] tokenValues, Throwable throwable) {
		super(msg, tokenValues, throwable);
	}

	/**
	 * Carries over the message id and tokens of the wrapped exception and keeps it as the cause.
	 */
	public static WorkflowSyntaxDefinitionException wrapException(Exception e) {
		StandardExceptionParameters params = new StandardExceptionParameters(e);
		return new WorkflowSyntaxDefinitionException(
			params.getMessageId(),params.getTokens(), e);
	}

}
