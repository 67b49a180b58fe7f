package com.ibm.itim.policy.dynanalysis;

/**
 * Codes for what triggered a policy analysis; ISystemChangeEvent inherits them as event types.
 */
public interface IPolicyAnalysisReason {	
	/**
	 * We have a policy change as the trigger for the analysis.
     */
	public static final int POLICY_CHANGE = 0;
	/**
	 * We have an enforcement type change as the trigger for the analysis.
	 */
	public static final int ENFORCEMENT_TYPE_CHANGE = 1;
	/**
	 * We have a person change as the trigger for the analysis.
	 */
	public static final int PERSON_DATA_CHANGE = 2;
	/**
	 * We have an account change as the trigger for the analysis.
	 */
	public static final int ACCOUNT_MODIFICATION = 3;
}
