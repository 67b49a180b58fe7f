/*
 * Holds the lowercase type names of the objects that the data migration feature works with, as
 * string constants that implementing classes or callers can use directly.
 */
package com.ibm.itim.webclient.migration;

/**
 * Type names used by the data migration feature.
 */
public interface MigrationTypeMapping {
	
	/**
	 * Interface fields are implicitly public, static and final, and each value here is a distinct
	 * lowercase string.
	 */
	public static final String SERVICE="service";
	
	public static final String ORG_ROLE="role";
	
	public static final String SYSTEM_ROLE="systemrole";

	public static final String PROVISIONING_POLICY="provisioningpolicy";

	public static final String WORKFLOW_DESIGN="workflowdesign";
	
	public static final String OWNER_DISCOVERY_SCRIPTS="ownerdiscoveryscripts";
	
	public static final String SERVICE_SELECTION_POLICY="serviceselectionpolicy";
	 
	public static final String PASSWORD_POLICY="passwordpolicy";
	 
	public static final String IDENTITY_POLICY="identitypolicy";
	
	public static final String ENTITIES="entities";
	
	public static final String PROFILE="profile";

	public static final String LIFECYCLE_OPERATION="lifecycleoperation";

	public static final String LIFECYCLE_RULE="lifecyclerule";
	
	public static final String FORMTEMPLATE="formtemplate";
	
	public static final String XTTLTEMPLATES="xttltemplates";
	
	public static final String ACI ="aci";
}
