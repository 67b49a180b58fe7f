package com.ibm.itim.policy.dynanalysis;

/**
 * What to do with an account that breaks policy, from marking it up to enforcing compliance.
 */
public interface IServiceComplianceLevels {
	//Mark the account as non-compliant
	public static final int MARK = 0;
	//Suspend the account
	public static final int SUSPEND = 1;
	//Enforce the account to be compliant
	public static final int ENFORCE = 2;
	//Give an alert.
	public static final int ALERT = 3;
}
