package com.ibm.itim.policy.dynanalysis;

/**
 * Reason codes for an enforcement violation.
 */
public interface IEnforcementViolationReason {
	/**
	 * Definitions of the enforcement violation reasons
	 */
	public static final int DISALLOWED = 0;
	/**
	 * A compliance check whose result could not be determined uses 2, not 1.
	 */
	public static final int NONCOMPLIANT = 1;
	public static final int UNKNOWN_COMPLIANCE_STATE = 2;
}
