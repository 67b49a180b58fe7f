package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.PasswordGenerator;
import com.ibm.passwordrules.Rule;
import com.ibm.passwordrules.ValidationInfo;

/**
 * MayNotContain is a lexical rule that is used to dictate which characters are prohibited from
 * being used in a password. 
 * When interrogated, it only needs to be a Rule for other implementations
 * of interface Rule to work.  The PasswordGenerator interface can be thought of as a collection
 * of lexical rules represented by an array of characters that a password may be generated from.
 * MayNotContain uses the removeChars(...) of PasswordGenerator to put itself in force with the
 * password generator.
 */
public class MayNotContain extends LexicalRule {
	private static final long serialVersionUID = -8325981214470775956L;
	public static final String INVALID_CHARACTER = 
		"com.ibm.passwordrules.MayNotContain.INVALID_CHARACTER";
	public static final String INCOMPATIBLE_CHARACTER_RESTRICTIONS =
		"com.ibm.passwordrules.MayNotContain.INCOMPATIBLE_CHARACTER_RESTRICTIONS";
	private char[] charList = null;
	
	public MayNotContain(char[] charList) {
		this.charList = charList;
	}
	
	/**
	 * This method returns the list of prohibited characters.
	 * @return char[]
	 */
	public char[] getCharList() {
		return charList;
	}
	
	/**
	 * This method is used to set the list of prohibited characters.
	 * @param charList char[]
	 */
	public void setCharList(char[] charList) {
		this.charList = charList;
	}
	
	/**
	 * Validates the password against this rule and throws a InvalidPasswordException
	 * if it fails to validate.
	 * @return boolean   true if the password is valid.
	 */
	public boolean validate(String password, ValidationInfo validationInfo)
		throws InvalidPasswordException {
		// Chars are compared exactly, so case variants of a listed char are still allowed.
		for (int i = 0; i < charList.length; i++) {
			if (password.indexOf(charList[i]) != -1)
				throw new InvalidPasswordException(this, INVALID_CHARACTER);
		}
		return true;
	}
	
	/**
	 * This method removes out the prohibited characters.
	 */
	public void constrain(PasswordGenerator generator) {
		// The generator is handed this rule's own array.
		generator.removeChars(charList);
	}
	
	/**
	 * When two MayNotContain rules are merged, their character list
	 * sets are unioned into a single set of characters that cannot be in the password.
	 * If this results in an empty list then the two MayNotContain rules cannot be joined.
	 * Any other rule, including MustContain, is not joined.
	 */
	public boolean join(Rule rule) throws IncompatibleRulesException {
		if (rule instanceof MayNotContain) {
			// The union drops duplicates and keeps this rule's chars first.
			char[] unionList = union(charList, ((MayNotContain) rule).getCharList());
			// The union can only be empty when both lists are empty.
			if (unionList == null || unionList.length == 0)
				throw new IncompatibleRulesException(
					this,
					rule,
					INCOMPATIBLE_CHARACTER_RESTRICTIONS);
			else {
				charList = unionList;
				return true;
			}
		} else if (rule instanceof MustContain) {
			// Any conflict with MustContain is not detected here; both rules stay separate.
			return false;
		} else
			return false;
	}
}
