package com.ibm.passwordrules;

import java.io.Serializable;

/**
 * A BehavioralRule focuses on the application of rules by sub-classing instead of
 * interrogating the rule.  This leads to more natural code in some situations.
 * <p>
 * BehavioralRule is non-final and is expected to be overriden.  All methods except abstract
 * methods have a default (and reasonable) implementation.  This allows the class to function in
 * more cases and the use of the class not to be tied to a particular password rule scheme.
 */
public abstract class BehavioralRule implements Rule, Cloneable, Serializable {
	/**
	 * BehavioralRule constructor.
	 */
	public BehavioralRule() {
		super();
	}

	/**
	 * The default is to allow the password to pass validation.  The validateSafe(...) calls
	 * validate(...) so returning true will allow the password to pass.
	 */
	public boolean validate(String password, ValidationInfo info)
		throws InvalidPasswordException {
		// Rules that only constrain the generator or join others inherit this, so by default any
		// password passes, including an empty one.
		return true;
	}

	/**
	 * The default behavior is not to join with any other rule.
	 */
	public boolean join(Rule otherRule) throws IncompatibleRulesException {
		// Returning false rather than throwing tells the caller the rules are unrelated, so both
		// stay in force separately.
		return false;
	}

	/**
	 * The default is to do nothing.
	 */
	public void constrain(PasswordGenerator generator) {
	}

	/**
	 * Calls validate(...) and returns false instead of throwing when validation fails.
	 */
	public boolean validateSafe(String password, ValidationInfo info) {
		// Any exception becomes false, so callers cannot tell a rule violation from an unexpected
		// failure such as a null password.
		try {
			return validate(password, info);
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * This method in is not valid in the context of this class.
	 */
	public String getParameter() {
		// Subclasses keep their parameters in typed fields, so there is no shared string form to
		// return here.
		throw new RuntimeException(
			("This method in is not valid in the context of this class!\n"
				+ "Each standard rule class has its own method for getting constraining parameter value."));
	}

	/**
	 * This method in is not valid in the context of this class.
	 */
	public void setParameter(String parameterValue) {
		throw new RuntimeException(
			("This method in is not valid in the context of this class!\n"
				+ "Each standard rule class has its own method for setting constraining parameter value."));
	}

} // Ends the class BehavioralRule
