package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.BehavioralRule;
import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.Rule;
import com.ibm.passwordrules.ValidationInfo;

/**
 * 
 * <p>
 * Indicates that this password should not contain the userID (digital ID).
 * </p>
 * 
 * @see NotUserIDCaseInsensitive
 * @see NotUserName
 * @see NotUserNameCaseInsensitive
 */
public class NotUserID extends BehavioralRule {
	private static final long serialVersionUID = 1389435312317961409L;
	
	/**
	 * Exception token for password contained userID
	 */
    public static final String UID_USED = "com.ibm.passwordrules.NotUserID.UID_USED";


    /* superclass */
	public boolean validate(String password, ValidationInfo validationInfo) throws InvalidPasswordException 
	{
		if(validationInfo != null) {
			String uid = validationInfo.getUserID();
			boolean tf = false;
			int containsTest =0;
			// The match is a case-sensitive substring test, so "xjsmith1" contains the user ID
			// "jsmith".
			containsTest = password.indexOf(uid);
			if(containsTest >= 0 ) {
				tf = true;
			}
			if(tf) {
				throw new InvalidPasswordException(this, UID_USED);
			}
			else {
				return true;
			}
		}
		else {
			// Without validation info there is no user ID to test, so the password passes.
			return true;
		}
	}
	
	/* superclass */
	public boolean join(Rule rule) throws IncompatibleRulesException
	{
		if(rule instanceof NotUserID)
			return true;
		else
			return false;
	}
}
