package com.ibm.passwordrules.provisioning;

import com.ibm.passwordrules.ValidationInfo;

/**
 * The validation object for rules during provioning.
 */
public interface ProvisioningValidationInfo extends ValidationInfo {

	/**
	 * Context key for attributes relevant to the account being provisioned.
	 */
	public static final String CONTEXT_ACCOUNT_ATTRIBUTES =
		"ACCOUNT_ATTRIBUTES";;

	/**
	 * Context key for attributes relevant to the service being provisioned to.
	 */
	public static final String CONTEXT_SERVICE_ATTRIBUTES =
		"SERVICE_ATTRIBUTES";;

	/**
	 * Context key for attributes relevant to the owner of the account being provisioned.
	 */
	public static final String CONTEXT_OWNER_ATTRIBUTES =
		"OWNER_ATTRIBUTES";;
}
