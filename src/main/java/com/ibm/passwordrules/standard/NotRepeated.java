package com.ibm.passwordrules.standard;

import com.ibm.itim.util.EncryptionManager;
import com.ibm.passwordrules.BehavioralRule;
import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.Rule;
import com.ibm.passwordrules.ValidationInfo;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * <p>
 * Indicates that this password should not be a repetition of an existing password in the history.
 * Only the first history length entries of the password history are checked.
 * </p>
 * 
 * @see NotUserID
 */
public class NotRepeated extends BehavioralRule {
	private static final long serialVersionUID = 8042727720378513539L;
	
	/**
	 * Exception token for password was found in history.
	 */
    public static final String REUSED = "com.ibm.passwordrules.NotRepeated.REUSED";

    // the default number of history entries to check
	private int historyLength = 10;
	
	/**
	 * default constructor. Sets the history length to 10.
	 */
	public NotRepeated() {
	}
	
	/**
	 * @param newHistoryLength length of the history to monitor
	 */
	public NotRepeated(int newHistoryLength) {
		historyLength = newHistoryLength;
	}
	
	/**
	 * @return length of the history monitored.
	 */
	public int getHistoryLength(){
		return historyLength;
	}
	
	/**
	 * @param newHistoryLength desired length of the history monitored.
	 */
	public void setHistoryLength(int newHistoryLength){
		this.historyLength = newHistoryLength;
	}

	/* superclass */
	public boolean validate(String password, ValidationInfo validationInfo) throws InvalidPasswordException 
	{
		// Without validation info or a history list there is nothing to compare, so the password
		// passes.
		if(validationInfo != null) {
			List passwordlist = validationInfo.getPasswordHistory();
			// If you don't have a password list assume it passes validation!
			if(passwordlist == null) {
				return true;
			}

			boolean isIn = false;
			
			// The candidate is hashed once and compared with stored hashes, so history entries
			// must be hashed the same way.
			byte[] passHash = EncryptionManager.getInstance().hash(password);
			Iterator iter = passwordlist.iterator();
			// Only the first historyLength entries are checked; a shorter list ends the checks
			// early, and a zero or negative length checks nothing.
			for(int i = 0; i < historyLength; i++) {
				
				if(iter.hasNext()) {
					PasswordHistoryItem phi = (PasswordHistoryItem)iter.next();
					if(phi != null) {
						byte[] pbytes  = phi.getPasswordHash();
						// MessageDigest.isEqual compares the full arrays and returns false when
						// either is null.
						if(MessageDigest.isEqual(passHash, pbytes)) {
							isIn = true;
							break;
						}
					}
				}
			}
			if(isIn) {
				throw new InvalidPasswordException(this, REUSED);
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
		if(rule instanceof NotRepeated)
		{
			int newHistoryLength = ((NotRepeated) rule).getHistoryLength();
			// Joining keeps the longer history window, the stricter of the two rules.
			this.historyLength = Math.max(this.historyLength, newHistoryLength);				
			return true;
		}
		else
			return false;
	}
}
