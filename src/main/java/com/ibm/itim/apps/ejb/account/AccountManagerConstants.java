/*
 * Groups string constants used as error identifiers for account operations. As interface fields
 * they are implicitly public, static and final, so any class can read them, or implement the
 * interface and use them unqualified. Most values are dotted keys under com.ibm.itim packages, but
 * one is plain readable text, so callers should not assume every value has the key form.
 */
package com.ibm.itim.apps.ejb.account;

public interface AccountManagerConstants {

    public static final String OPERATION_NOT_ALLOWED =
    									"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
    										
	/**
	 * Unlike its neighbours, this value is literal English text rather than a dotted key, so code
	 * that treats these constants uniformly as keys receives plain text for this one.
	 */
	public static final String ATTR_PERMISSION_DENIED =
       										"Attribute permission denied";
    										
	public static final String CANNOT_RESTORE_ORPHAN_ACCOUNT =
        		                   "com.ibm.itim.apps.ejb.account.CANNOT_RESTORE_ORPHAN_ACCOUNT";
        										
    public static final String CAN_NOT_VALIDATE_MISSING_SYNCH_PASSWORD =
                            "com.ibm.itim.apps.account.CAN_NOT_VALIDATE_MISSING_SYNCH_PASSWORD";
                                                                                
    public static final String INVALID_SYNCHPASSWORD_FOR_RESTORE =
                                 "com.ibm.itim.apps.account.INVALID_SYNCHPASSWORD_FOR_RESTORE";

    public static final String ITIM_ACCOUNT_CANNOT_BE_ORPHANED =
									"com.ibm.itim.apps.account.ITIM_ACCOUNT_CANNOT_BE_ORPHANED";

    public static final String ACCOUNT_NOT_FOUND = 
									"com.ibm.itim.apps.account.ACCOUNT_NOT_FOUND";
    								
    /**
     * This key and the next two share the suffix naming the suspend and correct enforcement
     * actions, and cover provisioning, modifying and restoring a non-compliant account; adoption
     * has its own key that names only correct.
     */
    public static final String CANNOT_PROVISION_NONCOMPLIANT = 
                                    "com.ibm.itim.apps.account.CANNOT_PROVISION_NONCOMPLIANT_WHEN_ENFORCEACTION_IS_SUSPEND_OR_CORRECT";

    public static final String CANNOT_MODIFY_TO_NONCOMPLIANT = 
									"com.ibm.itim.apps.account.CANNOT_MODIFY_TO_NONCOMPLIANT_WHEN_ENFORCEACTION_IS_SUSPEND_OR_CORRECT";

    public static final String CANNOT_RESTORE_NONCOMPLIANT = 
									"com.ibm.itim.apps.account.CANNOT_RESTORE_NONCOMPLIANT_WHEN_ENFORCEACTION_IS_SUSPEND_OR_CORRECT";

    public static final String CANNOT_ADOPT_UNAUTHORIZED = 
									"com.ibm.itim.apps.account.CANNOT_ADOPT_UNAUTHORIZED_WHEN_ENFORCEACTION_IS_CORRECT"; 
	
    /**
     * The value sits under a webclient servlet prefix, not the apps.account prefix used by most
     * keys beside it.
     */
    public static final String CAN_NOT_DELETE_LAST_REQUIRED_ACCOUNT =
									"com.ibm.itim.webclient.organization.account.SuspendRestoreServlet.CAN_NOT_DELETE_LAST_REQUIRED_ACCOUNT"; 

    public static final String CANNOT_MODIFY_OWNER_OR_SERVICE =
	                                "com.ibm.itim.apps.ejb.account.CANNOT_MODIFY_OWNER_OR_SERVICE";

}
