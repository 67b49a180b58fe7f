package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.PasswordGenerator;
import com.ibm.passwordrules.Rule;
import com.ibm.passwordrules.ValidationInfo;

/**
 * MinAlphabeticCharacters is a rule that is used to require
 * that the password have a minimum number of alphabetic characters (as
 * determined by Character.isLetter(c) where c is the character).  Whenever one 
 * of these rules is interrogated, it only needs to be a Rule for other 
 * implementations of the Rule interface to work with it.  Because the 
 * PasswordGenerator needs to accept the restraint implicitly by being 
 * interrogated, the actual method for achieving this must reside in the 
 * various implemented PasswordGenerator classes (rather than in the 
 * constrain(...) method).
 */
public class MinAlphabeticCharacters extends LexicalRule {
	private static final long serialVersionUID = 154253636436601045L;
	private int min = 0;
	public static final String INSUFFICIENT_ALPHA_CHARS =
		"com.ibm.passwordrules.MinAlphabeticCharacters.INSUFFICIENT_ALPHA_CHARS";
	
	public MinAlphabeticCharacters(int min) {
		this.min = min;
	}

	/**
	 * This method returns the minimum number of alphabetic characters.
	 * @return int
	 */
	public int getMin() {
		return min;
	}

	/**
	 * Does nothing; the PasswordGenerator implementations handle this rule.
	 */
	public void constrain(PasswordGenerator generator) {
		// no implementation required
	}
	
	/**
	 * Validates the password against this rule and throws a InvalidPasswordException
	 * if it fails to validate.
	 * @return boolean   true if the password is valid.
	 */
	public boolean validate(String password, ValidationInfo info)
		throws InvalidPasswordException {
		// This is a shortcut: a password shorter than min cannot hold min letters.
		if (password.length() < min)
			throw new InvalidPasswordException(this, INSUFFICIENT_ALPHA_CHARS);
		char[] passwordChars = password.toCharArray();
		int numAlpha = 0;
		for (int i = 0; i < passwordChars.length; i++) {
			// Character.isLetter accepts any Unicode letter, not just A-Z, so "é" counts.
			if (Character.isLetter(passwordChars[i]))
				numAlpha++;
		}
		if (numAlpha < min)
			throw new InvalidPasswordException(this, INSUFFICIENT_ALPHA_CHARS);
		// A min of 0 or less makes every password pass, including the empty one.
		return true;
	}
	
	/**
	 * Combines with another rule and becomes the more restrictive of the two rules.
	 * @param rule com.ibm.passwordrules.Rule
	 */
	public boolean join(Rule rule) throws IncompatibleRulesException {
		if (rule instanceof MinAlphabeticCharacters) {
			int newMin = ((MinAlphabeticCharacters) rule).getMin();
			// The larger minimum wins, e.g. 2 and 3 give 3. Whether that fits a length limit is
			// not checked.
			min = Math.max(min, newMin);
			return true;
		}
		return false;
	}
}  // End of class definition for com.ibm.passwordrules.standard.MinAlphabeticCharacters.
