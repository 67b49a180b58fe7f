package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.PasswordGenerator;
import com.ibm.passwordrules.Rule;
import com.ibm.passwordrules.ValidationInfo;

/**
 * CaseRestricted is a lexical rule that is used to dictate the case of the
 * characters in the password (upper or lower).  When interrogated, it 
 * needs only to be a Rule. This allows other implementations of the Rule 
 * interface to apply that rule without having to specifically interrogate
 * this class for the restraint.
 */
public class CaseRestricted extends LexicalRule  {
	private static final long serialVersionUID = 6474171768240533403L;
	public static final String UPPER_CASE_VIOLATION = 
		"com.ibm.passwordrules.CaseRestricted.UPPER_CASE_VIOLATION";
	public static final String LOWER_CASE_VIOLATION = 
		"com.ibm.passwordrules.CaseRestricted.LOWER_CASE_VIOLATION";
	public static final String INCOMPATIBLE_CASE_RESTRICTIONS =
		"com.ibm.passwordrules.CaseRestricted.INCOMPATIBLE_CASE_RESTRICTIONS";
	/**
	 * Any value other than the two LexicalRule flags makes constrain() do nothing and validate()
	 * pass.
	 */
	private int restriction = UPPER_CASE_ONLY;
	
	public CaseRestricted(int restriction) {
		this.restriction = restriction;
	}
	
	public int getRestriction() {
		return restriction;
	}
	
	public void constrain(PasswordGenerator generator) {
		// An unrecognised restriction falls through both cases and leaves the generator untouched.
		switch(restriction) {
			case UPPER_CASE_ONLY:
				generator.allUpperCase();
				break;
			case LOWER_CASE_ONLY:
				generator.allLowerCase();
				break;
		}
	}
	
	public boolean validate(String password, ValidationInfo info)
		throws InvalidPasswordException {
		switch(restriction) {
			case UPPER_CASE_ONLY:
				// This checks for the absence of lowercase, so the error key names the offending
				// case. Characters with no case, like digits, always pass.
				if(password.toUpperCase().equals(password))
					return true;
				else
					throw new InvalidPasswordException(this, LOWER_CASE_VIOLATION);
			case LOWER_CASE_ONLY:
				if(password.toLowerCase().equals(password))
					return true;
				else
					throw new InvalidPasswordException(this, UPPER_CASE_VIOLATION);
		}
		// Only an unrecognised restriction value reaches this line.
		return true;
	}
	
	/**
	 * Equal restrictions merge with no change to this rule; opposite ones can never both hold, so
	 * they throw.
	 */
	public boolean join(Rule rule) throws IncompatibleRulesException {
		if (rule instanceof CaseRestricted) {
			if (restriction == ((CaseRestricted) rule).getRestriction())
				return true;
			else
				throw new IncompatibleRulesException(
					this,
					rule,
					INCOMPATIBLE_CASE_RESTRICTIONS);
		} else
			return false;
	}
}  // End of class definition for com.ibm.passwordrules.standard.CaseRestricted.
