package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.PasswordGenerator;
import com.ibm.passwordrules.Rule;
import com.ibm.passwordrules.ValidationInfo;

/**
 * MaxLengthConstraint is a lexical rule that is used to dictate the maximum length of 
 * the password.  Whenever one of these rules is
 * interrogated, it only needs to be a Rule for other implementations of Rule to work.
 */
public class MaxLengthConstraint extends LexicalRule {
	private static final long serialVersionUID = -4758248152930277810L;
	public static final String TOO_LONG = "com.ibm.passwordrules.MaxLengthConstraint.TOO_LONG";
	/**
	 * Integer.MAX_VALUE means no maximum; validate() then accepts any length.
	 */
	private int max = Integer.MAX_VALUE;
   
	public MaxLengthConstraint() {
	}

	public MaxLengthConstraint(int max) {
		this.max = max;
	}

	/**
	 * Returns the constraint on the maximum length of a password or Integer.MAX_VALUE if no maximum.
	 * @return <The constraint on the maximum length of a password or Integer.MAX_VALUE if no maximum>
	 */
	public int getMax() {
		return max;
	}
   
	/**
	 * This sets the length of the password to be the maximum (because the minimum was
	 * set to be lower down).
	 */
	public void constrain(PasswordGenerator generator) {
		// With no real maximum the generator length is left to other rules.
		if (max > 0 && max != Integer.MAX_VALUE)
			generator.setLength(max);
	}
   
	/**
	 * Validates the password against this rule and throws a InvalidPasswordException
	 * if it fails to validate.
	 * @return boolean   true if the password is valid.
	 */
	public boolean validate(String password, ValidationInfo info)
		throws InvalidPasswordException {
		// A max of 0 accepts only the empty password, and a negative max rejects every password.
		boolean maxOK = password.length() <= max;

		if (!maxOK)
			throw new InvalidPasswordException(this, TOO_LONG);

		return maxOK;
	}
   
	/**
	 * Two MaxLengthConstraints can be combined by choosing the smaller of the two maxima.
	 */
	public boolean join(Rule rule) throws IncompatibleRulesException {
		if (rule instanceof MaxLengthConstraint) {
			int newMax = ((MaxLengthConstraint) rule).getMax();
			// The smaller maximum always wins, with no conflict possible, e.g. 20 and 12 give 12.
			max = Math.min(max, newMax);
			return true;
		} else
			return false;
	}
}
