/*
 * Holds the category names of object profiles as string constants, used both by implementing types
 * and by direct reference. For example, ServiceProfile passes SERVICE to its superclass
 * constructor. These names are added to those inherited from ManagableCategoryConstant.
 */
package com.ibm.itim.dataservices.model;

/**
 * Define Object Profile category names
 */
public interface ObjectProfileCategoryConstant extends ManagableCategoryConstant{
        
	/**
	 * Fields of an interface are implicitly public, static and final, so these modifiers, and the
	 * explicit public on PRIVILEGE_RULE and AGENT_OPERATION, change nothing.
	 */
	static final String ORG = "Organization";

	static final String ORGUNIT = "OrganizationUnit";

    static final String LOCATION = "Location";

    static final String BPUNIT = "BusinessPartnerOrganization";

    static final String SECURITY_DOMAIN = "SecurityDomain";

    static final String SERVICE = "Service";

    static final String ORPHANED_ACCOUNT = "OrphanedAccount";
	
	static final String ROLE = "Role";

	static final String DYNAMIC_ROLE = "DynamicRole";

	static final String SYSTEM_ROLE = "SystemRole";

	static final String SYSTEM_USER = "SystemUser";

	static final String HOST_SELECTION_POLICY = "HostSelectionPolicy";

	static final String IDENTITY_POLICY = "IdentityPolicy";

	static final String PASSWORD_POLICY = "PasswordPolicy";

	static final String PROVISIONING_POLICY = "ProvisioningPolicy";

	static final String ADOPTION_POLICY = "AdoptionPolicy";

	static final String CUSTOM_PROCESS = "CustomProcess";

	static final String CONTAINER = "OrganizationalContainer";

	static final String FORM_TEMPLATE = "FormTemplate";

	static final String JOIN_DIRECTIVE = "JoinDirective";

	static final String TENANT = "Tenant";

	static final String SERVICE_PROFILE = "ServiceProfile";

	static final String OBJECT_PROFILE = "ObjectProfile";

	static final String ATTRIBUTE_CONSTRAINT = "AttributeConstraint";

	static final String SERVICE_MODEL = "ServiceModel";

    static final String CONFIG = "Config";

    static final String LIFECYCLE_PROFILE = "LifecycleProfile";

    public static final String PRIVILEGE_RULE = "PrivilegeRule";

    public static final String AGENT_OPERATION = "AgentOperation";
	
	/**
	 * Lists three category names separately from the constants above; the trailing comma after the
	 * last element is legal and adds no empty entry.
	 */
	static final String[] CATEGORIES_FOR_LIFE_CYCLE_MGT = {
	    "Account",
	    "BPPerson",
	    "Person",
	};
}
