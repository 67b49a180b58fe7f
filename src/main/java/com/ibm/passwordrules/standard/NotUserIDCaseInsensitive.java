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
 * The userID is tested in a case insensitive manner.
 * </p>
 * 
 * @see NotUserID
 * @see NotUserName
 * @see NotUserNameCaseInsensitive
 */
public class NotUserIDCaseInsensitive extends BehavioralRule {
	private static final long serialVersionUID = 2034193919367767083L;
	
	/**
	 * exception token for password contained userID
	 */
    public static final String UID_USED = "com.ibm.passwordrules.NotUserID.UID_USED";


    /* superclass */
	public boolean validate(String password, ValidationInfo validationInfo) throws InvalidPasswordException 
	{
		if(validationInfo != null) {
			String uid = validationInfo.getUserID();
			
			boolean tf = false;
			int containsTest =0;
			// compare both in lower case
			containsTest = password.toLowerCase().indexOf(uid.toLowerCase());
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
		if(rule instanceof NotUserIDCaseInsensitive)
			return true;
		else
			return false;
	}
}
