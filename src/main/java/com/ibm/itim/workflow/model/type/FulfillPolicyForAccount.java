package com.ibm.itim.workflow.model.type;

import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.List;

/**
 * This object is used as input to the service policy enforcement workflow when needing to fulfill for non-compliant
 * accounts. 
 */
public class FulfillPolicyForAccount extends SystemProcessData {
	
	public static final String DISALLOWEDACCOUNTS="DISALLOWEDACCOUNTS";
	public static final String NONCOMPLIANTACCOUNTS="NONCOMPLIANTACCOUNTS";
	
	public FulfillPolicyForAccount(DistinguishedName tenantDN, List disallowedAccounts, List nonCompliantAccounts){
		// Inputs are positional: disallowed accounts first, then non-compliant accounts.
		super(tenantDN, "EN");
		addInputData(disallowedAccounts);
		addInputData(nonCompliantAccounts);
	
	}
}
