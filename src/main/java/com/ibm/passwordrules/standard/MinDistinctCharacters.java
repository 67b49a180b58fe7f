package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.PasswordGenerator;
import com.ibm.passwordrules.Rule;
import com.ibm.passwordrules.ValidationInfo;

import java.util.HashSet;

/**
 * 
 * <p>
 * Limit the minimum number of distinct characters used to create the password.
 * </p>
 * <p>
 * For example, the password "aaaabbbbccccdddd" has four distinct characters 'a', 'b', 'c', and 'd'.
 * </p>
 */
public class MinDistinctCharacters extends LexicalRule {
	private static final long serialVersionUID = 7124662810783002434L;

	private int min = 0;
	
	/**
	 * exception token for insufficient number of distinct characters
	 */
	public static final String INSUFFICIENT_UNIQUE_CHARS = "com.ibm.passwordrules.MinDistinctCharacters.INSUFFICIENT_UNIQUE_CHARS";
	
	/**
	 * @param newMin minimum value
	 */
	public MinDistinctCharacters(int newMin) {
		min = newMin;
	}
	
	/**
	 * @return minimum number of distinct characters required
	 */
	public int getMin(){
		return min;
	}
	
	/* superclass */
	public void constrain(PasswordGenerator generator) {}
	
	/* superclass */
	public boolean validate(String password, ValidationInfo validationInfo) throws InvalidPasswordException {
		// A password shorter than min cannot hold min distinct characters, so it is rejected
		// before the set is built; a min of zero or less never fails here.
		if(password.length() < min) {
			throw new InvalidPasswordException(this, INSUFFICIENT_UNIQUE_CHARS);
		}
		
		HashSet charsFound = new HashSet();
		int numUnique = 0;
		char[] passwordChars = password.toCharArray();
		for(int i = 0; i < passwordChars.length; i++) {
			Character character = new Character(passwordChars[i]);
			// Characters are compared by value, so case and position matter: "aA" counts two, "aa"
			// counts one.
			if(!charsFound.contains(character)) {
				numUnique++;
				charsFound.add(character);
			}
		}
		// Example: "aaaabbbb" with min 3 has length 8 but only 2 distinct characters, so it fails
		// here rather than at the length check.
		if(numUnique < min) {
			throw new InvalidPasswordException(this, INSUFFICIENT_UNIQUE_CHARS);
		}
		
		return true;
	}
	
	/* superclass */
	public boolean join(Rule rule) throws IncompatibleRulesException {
		if(rule instanceof MinDistinctCharacters) {
			int newMin = ((MinDistinctCharacters)rule).getMin();
			// Joining keeps the stricter minimum, so the order in which rules are joined does not
			// change the result.
			this.min = Math.max(this.min, newMin);				
			return true;
		} else {
			return false;
		}
	}
}
