package com.ibm.passwordrules.standard;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.policy.PasswordDictionary;
import com.ibm.itim.logging.SystemLog;
import com.ibm.passwordrules.BehavioralRule;
import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.Rule;
import com.ibm.passwordrules.ValidationInfo;

/**
 * 
 * <p>
 * Indicates that this password should not be a word in the dictionary. The dictionary used
 * is the PasswordDictionary.
 * </p>
 */
public class NotInDictionary extends BehavioralRule {
	private static final long serialVersionUID = -5622648403756146482L;
	
	/**
	 * exception token for password found in the dictionary
	 */
    public static final String FOUND_IN_DICTIONARY = "com.ibm.passwordrules.NotInDictionary.FOUND_IN_DICTIONARY";
	
    /* superclass */
	public boolean validate(String password, ValidationInfo validationInfo) throws InvalidPasswordException 
	{
		// reject passwords found in the dictionary
		if(inDictionary(password)) {
			throw new InvalidPasswordException(this, FOUND_IN_DICTIONARY);
		} else {
			return true;
		}
	}
	
	
	/* superclass */
	public boolean join(Rule rule) throws IncompatibleRulesException
	{
		// The rule has no settings, so any two instances join with no change.
		if(rule instanceof NotInDictionary)
			return true;
		else
			return false;
	}
	
	/**
	 * Return whether the password is found in the dictionary or not.
	 * @return true if the password is found in the dictionary, false otherwise.
	 */
	public boolean inDictionary(String password) {
		/*
		 * Treat the password as found if the dictionary can't be accessed.
		 */
		boolean found = true;
		try {
			if(!(PasswordDictionary.getInstance().contains(password))){
				found = false;
			}
		} catch(ModelCommunicationException ne) {
			SystemLog.getInstance().logError(this, ne.getMessage(), ne);	
		} catch(ModelIntegrityException ie) {
			SystemLog.getInstance().logError(this, ie.getMessage(), ie);
		}
		return found;
	}
}
