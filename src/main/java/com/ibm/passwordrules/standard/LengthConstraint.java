package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.PasswordGenerator;
import com.ibm.passwordrules.Rule;
import com.ibm.passwordrules.ValidationInfo;

/**
 * LengthConstraint is a lexical rule that is used to dicate the length of 
 * the password.  There are two forms of constraint including a maximum.  
 * Whenever one of these rules is interrogated, it only needs to be a Rule for 
 * other implementations of rule to work.
 */
public class LengthConstraint extends LexicalRule {
	private static final long serialVersionUID = -888011510806234230L;
	public static final String TOO_SHORT = 
		"com.ibm.passwordrules.LengthConstraint.TOO_SHORT";
	public static final String TOO_LONG = 
		"com.ibm.passwordrules.LengthConstraint.TOO_LONG";
	public static final String INCOMPATIBLE_LENGTH_RESTRICTIONS =
		"com.ibm.passwordrules.LengthConstraint.INCOMPATIBLE_LENGTH_RESTRICTIONS";
	/**
	 * Both bounds default to 8, so the no-arg rule accepts only 8-character passwords.
	 */
	private int min = 8;
	private int max = 8;
	/**
	 * Minimums above 64 make constrain() throw rather than ask the generator for an impossibly
	 * long password.
	 */
	private final static int MIN_LENGTH_RESTRICTION = 64;
	
	public LengthConstraint() {
	}
	
	public LengthConstraint(int min, int max) {
		this.min = min;
		this.max = max;
	}
	
	/**
	 * Returns the constraint on the maximum length of a password or -1 if no maximum.
	 * @return <The constraint on the maximum length of a password or -1 if no maximum>
	 */
	public int getMax() {
		return max;
	}
	
	/**
	 * Returns the constraint on the minimum length of a password or -1 if no minimum.
	 * @return <The constraint on the minimum length of a password or -1 if no minimum>
	 */
	public int getMin() {
		return min;
	}
	
	/**
	 * This puts in length constraints on the password generator.  The length
	 * will be set to the maximum unless the maximum is no defined in which case
	 * the minimum will be used (if there is no maximum or minimum then a minimum
	 * length of 1 will be set).
	 */
	@Override
	public void constrain(PasswordGenerator generator) {
		// check to make sure that we can deal with the minimum
		if (min > MIN_LENGTH_RESTRICTION)
			throw new PasswordRulesRuntimeException(
				"com.ibm.passwordrules.MIN_LENGTH_RESTRICTION_VIOLATION",
				new Object[] {
					String.valueOf(min),
					String.valueOf(MIN_LENGTH_RESTRICTION)});

		// The maximum wins when set, e.g. min 6 max 12 gives length 12. Integer.MAX_VALUE counts
		// as no maximum, and a minimum of 0 or more is used instead.
		if (max > 0 && max != Integer.MAX_VALUE)
			generator.setLength(max);
		else if (min > -1)
			generator.setLength(min);
		else
			generator.setLength(1);
	}
	
	/**
	 * Validates the password against this rule and throws a InvalidPasswordException
	 * if it fails to validate.
	 * @return boolean   true if the password is valid.
	 */
	@Override
	public boolean validate(String password, ValidationInfo info)
		throws InvalidPasswordException {
		boolean minOK = true, maxOK = true;
		// -1 disables a bound. For example, min -1 max 10 accepts "" but rejects an 11-character
		// password.
		if (min > -1) {
			minOK = password.length() >= min;
		}

		if (max > -1)
			maxOK = password.length() <= max;

		boolean result = (minOK && maxOK);

		// When both bounds fail, which only happens if min exceeds max, TOO_SHORT is reported
		// first.
		if (!minOK)
			throw new InvalidPasswordException(this, TOO_SHORT);

		if (!maxOK)
			throw new InvalidPasswordException(this, TOO_LONG);

		return result;
	}
	
	/**
	 * Two LengthConstraints can be combined if the resulting maxima and minima do not conflict.
	 */
	@Override
	public boolean join(Rule rule) throws IncompatibleRulesException {
		if (rule instanceof LengthConstraint) {
			int newMax = ((LengthConstraint) rule).getMax();
			int newMin = ((LengthConstraint) rule).getMin();
			// The ranges must overlap. Joining [8,12] with [14,20] throws because 14 > 12. A -1
			// max skips its half of the check.
			if (((newMax != -1) && (newMax < min))
				|| ((max != -1) && (newMin > max)))
				throw new IncompatibleRulesException(
					this,
					rule,
					INCOMPATIBLE_LENGTH_RESTRICTIONS);
			// A -1 minimum loses to any real minimum, so only two -1 minimums stay -1.
			min = Math.max(min, newMin);
			// A bound of 0 or -1 is treated as unset. [4,10] joined with [6,-1] gives [6,10].
			if (max > 0 && newMax > 0)
				max = Math.min(max, newMax);
			else if (newMax > 0) {
				max = newMax;
			}
			return true;
		} else
			return false;
	}
}
