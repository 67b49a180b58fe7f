package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.BehavioralRule;
import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.Rule;
import com.ibm.passwordrules.ValidationInfo;

import java.util.StringTokenizer;

/**
 * 
 * <p>
 * Indicates that this password should not contain any part of the user's name.
 * </p>
 * 
 * @see NotUserID
 * @see NotUserIDCaseInsensitive
 * @see NotUserNameCaseInsensitive
 */
public class NotUserName extends BehavioralRule {
	private static final long serialVersionUID = 7048357047092704490L;
	
	/**
	 * Exception token for the userName not allowed.
	 */
    public static final String USER_NAME_USED = "com.ibm.passwordrules.NotUserName.USER_NAME_USED";


    /* superclass */
	public boolean validate(String password, ValidationInfo validationInfo) throws InvalidPasswordException 
	{
		if(validationInfo != null) {
			boolean tf = false;
			String userName = validationInfo.getUserName();
			// The name is split on whitespace; each part is tested separately, so "Ann Lee" checks
			// "Ann" and "Lee".
			StringTokenizer tokenizer = new StringTokenizer(userName);
			while(tokenizer.hasMoreTokens()) {
				String elem = tokenizer.nextToken();
				// Skip single-character name parts.
				if(elem.length() > 1) {
					int containsTest =0;
					// Case-sensitive substring match; the first part found ends the search.
					containsTest = password.indexOf(elem);
					if(containsTest >= 0 ) {
						tf = true;
						break;
					}
				}
			}
			if(tf) {
				throw new InvalidPasswordException(this, USER_NAME_USED);
			}
			else {
				return true;
			}
		}
		else {
			return true;
		}
	}
	
	/* superclass */
	public boolean join(Rule rule) throws IncompatibleRulesException
	{
		if(rule instanceof NotUserName)
			return true;
		else
			return false;
	}
}
