package com.ibm.itim.apps.ejb.policy.simulation;

/**
 * The following constants represent the different "policy preview categories" which
 * existing accounts organized when the policy preview result page is returned.
 *  
 *  PROVISION              -> Provision
 *  SUSPEND - Disallowed   -> Provision - these accounts would've been suspended
 *  DEPROVISION            -> De-Provision
 *  FLAG - Disallowed      -> Provision - these accounts would've been flagged 
 *  ALERT - Disallowed     -> Provision - these accounts would've been alerted
 *  SUSPEND - Non Compliant-> Suspend
 *  REVOKE - Non Compliant -> Modify - accounts whose privileges will be revoked
 *  FLAG - Non Compliant   -> Flag
 *  ALERT - Non Compliant  -> Alert
 *  MODIFY                 -> Modify
 *  UNFLAG                 -> Unflag
 */
public interface PPPreviewCategory {
	
	/**
	 * These values are used as switch cases and as map keys in PPPreviewSummary, so they must stay
	 * unique.
	 */
	public static final int PROVISION             		=  0;

	public static final int SUSPEND_DISALLOWED 		 	=  1;
	public static final int DEPROVISION           	 	=  2;

	public static final int FLAG_DISALLOWED   	 		=  3;
	public static final int ALERT_DISALLOWED  	 		=  4;

	public static final int SUSPEND_NONCOMPLIANT  	= 	5;
	public static final int REVOKE                			= 	6;
	public static final int FLAG_NONCOMPLIANT     	= 	7;
	public static final int ALERT_NONCOMPLIANT    	= 	8;
	public static final int MODIFY                  =   9;
	public static final int UNFLAG                  =  10;
	/**
	 * ERROR is left out of categories, so code that walks that array never includes the error
	 * count.
	 */
	public static final int ERROR                   =  11;
	/**
	 * Holds every category except ERROR, in numeric order.
	 */
	public static final int[] categories = 
		 {PROVISION, SUSPEND_DISALLOWED, DEPROVISION, FLAG_DISALLOWED, ALERT_DISALLOWED, 
			SUSPEND_NONCOMPLIANT, REVOKE, FLAG_NONCOMPLIANT, ALERT_NONCOMPLIANT, 
			MODIFY, UNFLAG};
}
