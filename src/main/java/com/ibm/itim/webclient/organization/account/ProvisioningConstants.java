package com.ibm.itim.webclient.organization.account;

/**
 * Defines set of keys used by Provisioning servlets.
 * 
 */
public interface ProvisioningConstants {

	static final String AVAILABLE_SERVICES = "availableServices"; //$NON-NLS-1$

	/**
	 * The key text ends in "DN", which the constant's name leaves out.
	 */
	static final String SELECTED_SERVICE_FOR_PROVISIONING = "selectedServiceDNForProvisioning"; //$NON-NLS-1$

	static final String SERVICE_DN = "serviceDN"; //$NON-NLS-1$

	/**
	 * The key value differs from the constant's name; code matches on the string "erSystemUser".
	 */
	static final String ENROLE_ACCOUNT_PROFILE = "erSystemUser"; //$NON-NLS-1$

}
