package com.ibm.itim.policy;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.standard.PasswordRulesInfo;

/**
 * Thrown when two password rule sets cannot be joined. It records the zero-based index of the
 * entry that failed, plus both rule sets involved.
 */
public class PasswordRuleException extends Exception {
	private PasswordRulesInfo info1;
	private PasswordRulesInfo info2;
	private int accountIndex;
	
	private IncompatibleRulesException origException = null;

	public PasswordRuleException(IncompatibleRulesException e, int accountIndex,
	                            PasswordRulesInfo info1, PasswordRulesInfo info2)
		{
			origException = e;
			this.accountIndex = accountIndex;
			this.info1 = info1;
			this.info2 = info2;
	}

	/**
	 * The zero-based position in the accounts collection of the entry whose rules conflicted.
	 */
	public int getAccountIndex() {
		return this.accountIndex;
	}
	
	/**
	 * @return Returns the password rules info object joined so far of entry 1 
	 */
	public PasswordRulesInfo getPasswordRulesInfo1() {
		return this.info1;
	}

	/**
	 * @return Returns the current password rules info object that joins with #1
	 */
	public PasswordRulesInfo getPasswordRulesInfo2() {
		return this.info2;
	}

	public IncompatibleRulesException getOriginalException() {
		return this.origException;
	}

	
}
