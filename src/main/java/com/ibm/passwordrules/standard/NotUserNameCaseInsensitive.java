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
 * Test for user name is not case sensitive.
 * </p>
 * 
 * @see NotUserID
 * @see NotUserIDCaseInsensitive
 * @see NotUserName
 */
public class NotUserNameCaseInsensitive extends BehavioralRule {
	private static final long serialVersionUID = 5618690956653638852L;
	
	/**
	 * Exception token for the userName was used
	 */
    public static final String USER_NAME_USED = "com.ibm.passwordrules.NotUserName.USER_NAME_USED";


    /* superclass */
	public boolean validate(String password, ValidationInfo validationInfo) throws InvalidPasswordException 
	{
		if(validationInfo != null) {
			boolean tf = false;
			String userName = validationInfo.getUserName();
			StringTokenizer tokenizer = new StringTokenizer(userName);
			while(tokenizer.hasMoreTokens()) {
				// Name parts and the password are both lower-cased, so "Lee" matches "xLEEx".
				String elem = tokenizer.nextToken().toLowerCase();
				// Skip single-character name parts.
				if(elem.length() > 1) {
					int containsTest =0;
					containsTest = password.toLowerCase().indexOf(elem);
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
		if(rule instanceof NotUserNameCaseInsensitive)
			return true;
		else
			return false;
	}
}
