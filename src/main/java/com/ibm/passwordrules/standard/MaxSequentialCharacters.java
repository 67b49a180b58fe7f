package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.Rule;
import com.ibm.passwordrules.ValidationInfo;

/**
 * MaxSequentialCharacters is a lexical rule that is used to ensure that 
 * passwords do not contain too many repeating characters (e.g. I2BBB is 
 * valid with a maximum number of sequential characters set to three, but 
 * otherwise not valid).  Whenever one of these rules is interrogated, it 
 * only needs to be a Rule for other implementations of the Rule interface
 * to apply.
 */
public class MaxSequentialCharacters extends LexicalRule {
	private static final long serialVersionUID = 3057899472457728129L;
	public static final String TOO_MANY_SEQUENTIAL_CHARACTERS = 
		"com.ibm.passwordrules.MaxSequentialCharacters.TOO_MANY_SEQUENTIAL_CHARACTERS";
	private int max = DEFAULT_MAX_SEQUENTIAL_CHARACTERS;

   
	public MaxSequentialCharacters() {
	}

	public MaxSequentialCharacters(int max) {
		this.max = max;
	}

	/**
	 * Returns the number of sequential characters that remain valid.
	 * @return <The number of sequential characters that remain valid>
	 */
	public int getMax() {
		return max;
	}
   
	/**
	 * Validates the password against this rule and throws a InvalidPasswordException
	 * if it fails to validate.
	 * @return boolean   true if the password is valid.
	 */
	public boolean validate(String password, ValidationInfo info)
		throws InvalidPasswordException {
		// Only consecutive runs count; "ABAB" passes for any max of 1 or more, since no char
		// follows itself.
		char[] charList = password.toCharArray();
		char lastRead = 0;
		// repeatCount counts repeats after the first char of a run. With max 2, "AA" gives 1 and
		// passes, while "AAA" gives 2 and fails, so runs longer than max fail.
		int repeatCount = 0;
		for (int index = 0; index < charList.length; index++) {
			if (index == 0) {
				lastRead = charList[0];
			} else {
				if (charList[index] == lastRead) {
					repeatCount++;
					// A max of 1 rejects any doubled char, and a max of 0 or less behaves the same
					// way.
					if (repeatCount >= max) {
						throw new InvalidPasswordException(
							this,
							TOO_MANY_SEQUENTIAL_CHARACTERS);
					}
				} else {
					lastRead = charList[index];
					repeatCount = 0;
				}
			}
		}
		return true;
	}
	
	/**
	 * Two MaxSequentialCharacters can be combined by choosing the smaller of the two maxima.
	 */
	public boolean join(Rule rule) throws IncompatibleRulesException {
		if (rule instanceof MaxSequentialCharacters) {
			int newMax = ((MaxSequentialCharacters) rule).getMax();
			// The smaller maximum is the stricter one, e.g. 3 and 2 give 2.
			max = Math.min(max, newMax);
			return true;
		} else
			return false;
	}
}
