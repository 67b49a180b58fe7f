package com.ibm.itim.fesiextensions;

/**
 * Constants naming the entries that a provisioning policy join script reads from its input
 * environment.
 */
public interface PolicyJoinRuntimeContext
	extends EnroleRuntimeContext
{
	/** common prefix for Provisioning Policy FESI input environment objects */
	public static final String FESI_EXTENSION_PREFIX_PROVISIONING_POLICY = "fesi.extension.ProvisioningPolicy";

	// Input env variable names
	/** Input env properties: string name of <tt>DirectoryObjectName</tt> obj of the Person */
	public static final String FESI_CONTEXT_ITEM_SUBJECT = "subject";

	/** Input env properties: string name of <tt>DirectoryObjectName</tt> obj of the Service */
	public static final String FESI_CONTEXT_ITEM_SERVICE = "service";

	/** Input env properties: array of the strings obj */
	public static final String FESI_CONTEXT_ITEM_PARAMS = "parameters";

	/** Input env properties: int value of REASON_NEW_ACCOUNT_EVALUATION or REASON_EXISTING_ACCOUNT_EVALUATION */
	public static final String FESI_CONTEXT_ITEM_REASON = "reason";

	/** reason of join policy runtime: new account is evaluated */
	public static final int REASON_NEW_ACCOUNT_EVALUATION = 0;
	/** reason of join policy runtime: existing account is evaluated */
	public static final int REASON_EXISTING_ACCOUNT_EVALUATION = 1;
}
