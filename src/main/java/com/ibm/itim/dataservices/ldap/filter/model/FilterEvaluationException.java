package com.ibm.itim.dataservices.ldap.filter.model;

/**
 * Thrown when a filter expression cannot be built or evaluated against an evaluation context.
 */
public class FilterEvaluationException extends Exception {

	public FilterEvaluationException(String msg) {
		// Carries only a message. No cause is attached.
		super(msg);
	}
}
