package com.ibm.passwordrules;

import com.ibm.itim.exception.ITIMException;

/**
 * InvalidPasswordException is an exception that is thrown when a rule is validated and
 * an attempt to validate that rule fails.
 */
public class InvalidPasswordException extends ITIMException {

	private static final long serialVersionUID = -4329178676017221929L;
	private Rule ruleViolated = null;
	private String reason = "";

	public InvalidPasswordException(Rule ruleViolated) {
		// An empty reason keeps getReason() non-null for callers that only know the violated rule.
		this(ruleViolated, "");
	}
	
	public InvalidPasswordException(Rule ruleViolated, String reason) {
		// The reason doubles as the superclass message, typically one of the rule's violation
		// keys.
		super(reason,null);
		
		this.ruleViolated = ruleViolated;
	    this.reason = reason;
	}

	/**
	 * Returns the rule that was violated (the rule that failed to validate).
	 */
	public Rule getRuleViolated() {
		return ruleViolated;
	}

	public String getReason() {
		return reason;
	}
}
