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
 * Indicates that this password should not be a reverse repetition of an existing password in the history.
 * Only the first history length entries of the password history are checked.
 * </p>
 * 
 * @see NotUserID
 */
public class NotReversed extends BehavioralRule {
	private static final long serialVersionUID = 4257018822669634545L;
	
	/**
	 * Exception token for reverse of password was found in history
	 */
    public static final String REUSED = "com.ibm.passwordrules.NotReversed.REUSED";
    
    // default is to check 10 entries of the history
	private int historyLength = 10;
	
	/**
	 * default constructor. Sets the history length to 10.
	 */
	public NotReversed() {
	}
	
	/**
	 * @param newHistoryLength length of the history to monitor
	 */
	public NotReversed(int newHistoryLength) {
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
		if(validationInfo != null) {
			List passwordlist = validationInfo.getPasswordHistory();
			// If you don't have a password list assume it passes validation!
			if(passwordlist == null) {
				return true;
			}
			
			
			boolean isIn = false;
			
			// The candidate's hash is compared with each entry's reversed-password hash, so
			// reusing an old password written backwards is caught.
			byte[] passHash = EncryptionManager.getInstance().hash(password);
			Iterator iter = passwordlist.iterator();
			PasswordHistoryItem phi;
			// Only the first historyLength entries are examined; if the list is shorter, the
			// remaining iterations do nothing.
			for(int i = 0; i < historyLength; i++) {
				if(iter.hasNext()) {
					phi = (PasswordHistoryItem)iter.next();
					if(phi != null) {
						byte[] pbytes = phi.getReversedPasswordHash();
						// Entries without a reversed hash are skipped rather than treated as a
						// match.
						if(pbytes != null) {
							if(MessageDigest.isEqual(passHash, pbytes)) {
								isIn = true;
								break;
							}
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
		if(rule instanceof NotReversed)
		{
			int newHistoryLength = ((NotReversed) rule).getHistoryLength();
			// The longer history length is kept when two rules are joined.
			this.historyLength = Math.max(this.historyLength, newHistoryLength);				
			return true;
		}
		else
			return false;
	}
}
