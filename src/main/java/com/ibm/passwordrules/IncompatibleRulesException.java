package com.ibm.passwordrules;

import com.ibm.itim.exception.ITIMException;

/**
 * IncompatibleRulesException is thrown when two rules are joined with one
 * another and they refuse to be joined because they are incompatible 
  * (e.g., MinAlphaCharacters(2) and MinAlphaCharacters(3) can be joined, but
 * MinAlphaCharacters(2) and MaxAlphaCharacters(1) cannot be joined because
 * the validation rules create an unsatisfiable set).
 */
public class IncompatibleRulesException extends ITIMException {
	private static final long serialVersionUID = -8745619771184152852L;
	/**
	 * This key goes to the superclass as the message when no explicit reason is supplied.
	 */
	private static String INCOMPATIBLE_RULES =
		"com.ibm.passwordrules.IncompatibleRulesException.INCOMPATIBLE_RULES";
	private Rule rule1 = null;
	private Rule rule2 = null;
	private String reason = "";

	public IncompatibleRulesException(Rule rule1, Rule rule2, String reason) {
		// The reason string serves as the superclass message and is also kept for getReason().
		super(reason,null);
		this.rule1 = rule1;
		this.rule2 = rule2;
		this.reason = reason;
	}
	
	public IncompatibleRulesException(Rule rule1, Rule rule2) {
		// Here reason stays the empty string, so getReason() returns "" and the message carries
		// the generic key.
		super(INCOMPATIBLE_RULES, null);
		this.rule1 = rule1;
		this.rule2 = rule2;
	}
	
	public Rule getRule1() {
		return rule1;
	}
	
	public Rule getRule2() {
		return rule2;
	}
	
	public String getReason() {
		return reason;
	}
}
