package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.PasswordGenerator;
import com.ibm.passwordrules.Rule;
import com.ibm.passwordrules.ValidationInfo;

/**
 * MinDigitCharacters is a rule that is used to require
 * that the password have a minimum number of digit characters (as
 * determined by Character.isDigit(c) where c is the character).  Whenever one 
 * of these rules is interrogated, it only needs to be a Rule for other 
 * implementations of the Rule interface to work with it.  Because the 
 * PasswordGenerator needs to accept the restraint implicitly by being 
 * interrogated, the actual method for achieving this must reside in the 
 * various implemented PasswordGenerator classes (rather than in the 
 * constrain(...) method).
 */
public class MinDigitCharacters extends LexicalRule {
	private static final long serialVersionUID = 1446576913577756280L;
	private int min = 0;
	public static final String INSUFFICIENT_DIGIT_CHARS =
		"com.ibm.passwordrules.MinDigitCharacters.INSUFFICIENT_DIGIT_CHARS";

	public MinDigitCharacters(int min) {
		this.min = min;
	}

	/**
	 * This method returns the minimum number of digits.
	 * @return int
	 */
	public int getMin() {
		return min;
	}

	/**
	 * This method adds the digit characters to the generator's character list.
	 */
	public void constrain(PasswordGenerator generator) {
		// Only ASCII digits are offered, although validate() counts any Unicode digit.
		char[] digits =
			{
				'0',
				'1',
				'2',
				'3',
				'4',
				'5',
				'6',
				'7',
				'8',
				'9' };
		// This adds digits to the allowed set, but how many digits get generated is left to the
		// generator.
		generator.addChars(digits);
	}
	
	/**
	 * Validates the password against this rule and throws a InvalidPasswordException
	 * if it fails to validate.
	 * @return boolean   true if the password is valid.
	 */
	public boolean validate(String password, ValidationInfo info)
		throws InvalidPasswordException {
		// This is a shortcut: a password shorter than min cannot hold min digits.
		if (password.length() < min)
			throw new InvalidPasswordException(this, INSUFFICIENT_DIGIT_CHARS);
		char[] passwordChars = password.toCharArray();
		int numDigit = 0;
		for (int i = 0; i < passwordChars.length; i++) {
			// Character.isDigit also counts non-ASCII digits, e.g. Arabic-Indic ones.
			if (Character.isDigit(passwordChars[i]))
				numDigit++;
		}
		if (numDigit < min)
			throw new InvalidPasswordException(this, INSUFFICIENT_DIGIT_CHARS);

		return true;
	}
	
	/**
	 * Combines with another rule and becomes the more restrictive of the two rules.
	 * @param rule com.ibm.passwordrules.Rule
	 */
	public boolean join(Rule rule) throws IncompatibleRulesException {
		if (rule instanceof MinDigitCharacters) {
			int newMin = ((MinDigitCharacters) rule).getMin();
			// The larger minimum wins, e.g. 1 and 2 give 2. Whether that fits a length limit is
			// not checked.
			min = Math.max(min, newMin);
			return true;
		}
		return false;
	}
}  // End of class definition for com.ibm.passwordrules.standard.MinDigitCharacters.
