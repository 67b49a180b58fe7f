package com.ibm.itim.auditing.eventmodel;

/**
 * Each setter method fills one complete audit record for a single configuration change, so one
 * instance should describe one event; calling a second setter overwrites the shared fields but
 * leaves entity name and DN from an earlier call in place when the second does not set them.
 */
public class SystemConfigEventInfo extends EventInfo {

	/**
	 * Every event built here uses this category; the entity type constants below tell the
	 * configuration areas apart.
	 */
	public static final String EVENT_TYPE = "ITIMConfiguration";

	public static final String INSTALL_PROFILE = "InstallProfile";

	public static final String UNINSTALL_PROFILE = "UninstallProfile";

	public static final String PASSWORD_PROPERTIES = "PasswordProperties";

	public static final String POSTOFFICE_PROPERTIES = "PostOfficeProperties";

	public static final String WORKFLOW_NOTIFICATION_PROPERTIES = "WorkflowNotificationProperties";

	public static final String WORKFLOW_NOTIFICATION_TEMPLATE = "WorkflowNotificationTemplate";

	public static final String CHALLENGE_CONFIG = "ChallengeConfiguration";

	public static final String FORMTEMPLATE = "FormTemplate";

	/**
	 * The slash is part of the value, so consumers must not treat it as a path separator.
	 */
	public static final String JOINDIRECTIVE_PRIVRULE = "JoinDirective/PrivilegeRule";

	public static final String DOMAIN_ENTITY = "DomainEntity";

	public static final String LIFECYCLE_RULE = "LifeCycleRule";

	/**
	 * All fields stay unset until one of the event setters is called.
	 */
	public SystemConfigEventInfo() {
		super();
	}

	/**
	 * This method sets the params of the event info when issuing an event on
	 * password properties modification. This method is to be called anytime the
	 * password properties are modified in the system.
	 */
	public void setPasswordPropertiesEvent(String tenantName, String tenantDN,
			String initiatorName, String initiatorDN) {

		// The result summary is always SUCCESS here, so these setters are meant only for changes
		// that have already completed.
		setITIMEventCategory(EVENT_TYPE);
		setEntityType(PASSWORD_PROPERTIES);
		setAction("Modify");
		setContainerName(tenantName);
		setContainerDN(tenantDN);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setResultSummary("SUCCESS");

	}

	/**
	 * This method sets the params of the event info when issuing an event on
	 * postoffice properties modification. This method is to be called anytime
	 * the postoffice properties are modified in the system.
	 */
	public void setPostOfficePropertiesEvent(String tenantName,
			String tenantDN, String initiatorName, String initiatorDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityType(POSTOFFICE_PROPERTIES);
		setAction("Modify");
		setContainerName(tenantName);
		setContainerDN(tenantDN);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setResultSummary("SUCCESS");

	}

	/**
	 * This method sets the params of the event info when issuing an event on
	 * WorkFlow Notification Template modification. This method is to be called
	 * anytime the WorkFlow Notification Template configuration is modified in
	 * the system.
	 */
	public void setWFNotificationTemplateEvent(String templateName,
			String templateDN, String tenantName, String tenantDN,
			String initiatorName, String initiatorDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityType(WORKFLOW_NOTIFICATION_TEMPLATE);
		setAction("Modify");
		// Template events record both entity name and DN, unlike the property events, which only
		// identify the tenant container.
		setEntityName(templateName);
		setEntityDN(templateDN);
		setContainerName(tenantName);
		setContainerDN(tenantDN);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setResultSummary("SUCCESS");

	}

	/**
	 * This method sets the params of the event info when issuing an event on
	 * WorkFlow Notification Properties modification. This method is to be
	 * called anytime the WorkFlow Notification Properties are modified in the
	 * system.
	 */
	public void setWFNotificationPropertiesEvent(String tenantName,
			String tenantDN, String initiatorName, String initiatorDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityType(WORKFLOW_NOTIFICATION_PROPERTIES);
		setAction("Modify");
		setContainerName(tenantName);
		setContainerDN(tenantDN);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setResultSummary("SUCCESS");

	}

	/**
	 * This method sets the params of the event info when issuing an event on
	 * challenge configuration modification. This method is to be called anytime
	 * the challenge configuration is modified in the system.
	 */
	public void setChallengeConfigEvent(String tenantName, String tenantDN,
			String initiatorName, String initiatorDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityType(CHALLENGE_CONFIG);
		setAction("Modify");
		setContainerName(tenantName);
		setContainerDN(tenantDN);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setResultSummary("SUCCESS");

	}

	/**
	 * This method sets the params of the event info when issuing an event on
	 * form template modification. This method is to be called anytime any of
	 * the form template is modified in the system.
	 */
	public void setFormTemplateEvent(String templateName, String templateDN,
			String tenantName, String tenantDN, String initiatorName,
			String initiatorDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityType(FORMTEMPLATE);
		setAction("Modify");
		setEntityName(templateName);
		setEntityDN(templateDN);
		setContainerName(tenantName);
		setContainerDN(tenantDN);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setResultSummary("SUCCESS");

	}

	/**
	 * This method sets the params of the event info when issuing an event on
	 * join directive privilege rule modification. This method is to be called
	 * anytime any of the join directive privilege rule is modified in the
	 * system.
	 */
	public void setJoinDirectiveEvent(String directiveName,
			String directiveDN, String tenantName, String tenantDN,
			String initiatorName, String initiatorDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityType(JOINDIRECTIVE_PRIVRULE);
		setAction("Modify");
		setEntityName(directiveName);
		setEntityDN(directiveDN);
		setContainerName(tenantName);
		setContainerDN(tenantDN);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setResultSummary("SUCCESS");

	}

	/**
	 * This method sets the params of the event info when issuing an event on
	 * adding a new domain entity This method is to be called when adding a new
	 * domain entity in the system.
	 */
	public void addDomainEntityEventInfo(String entityName, String tenantName,
			String tenantDN, String initiatorName, String initiatorDN) {

		// An added domain entity has no DN recorded, only its name; modify and delete also set the
		// DN.
		setITIMEventCategory(EVENT_TYPE);
		setEntityType(DOMAIN_ENTITY);
		setAction("Add");
		setEntityName(entityName);
		setContainerName(tenantName);
		setContainerDN(tenantDN);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setResultSummary("SUCCESS");

	}

	/**
	 * This method sets the params of the event info when issuing an event on
	 * modifying a domain entity This method is to be called when modifying a
	 * domain entity in the system.
	 */
	public void modifyDomainEntityEventInfo(String entityName,
			String entityDN, String tenantName, String tenantDN,
			String initiatorName, String initiatorDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityType(DOMAIN_ENTITY);
		setAction("Modify");
		setEntityName(entityName);
		setEntityDN(entityDN);
		setContainerName(tenantName);
		setContainerDN(tenantDN);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setResultSummary("SUCCESS");

	}

	/**
	 * This method sets the params of the event info when issuing an event on
	 * deleting a domain entity This method is to be called when deleting a
	 * domain entity in the system.
	 */
	public void deleteDomainEntityEventInfo(String entityName,
			String entityDN, String tenantName, String tenantDN,
			String initiatorName, String initiatorDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityType(DOMAIN_ENTITY);
		setAction("Delete");
		setEntityName(entityName);
		setEntityDN(entityDN);
		setContainerName(tenantName);
		setContainerDN(tenantDN);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setResultSummary("SUCCESS");

	}

	/**
	 * This method sets the params of the event info when issuing an event on
	 * adding lifecycle rule This method is to be called anytime a new lifecycle
	 * rule is added in the system.
	 */
	public void addLifeCycleRuleEventInfo(String ruleName, String profileName,
			String profileDN, String initiatorName, String initiatorDN) {

		// For lifecycle rules the container is the profile that owns the rule, not the tenant, and
		// no entity DN is ever set.
		setITIMEventCategory(EVENT_TYPE);
		setEntityType(LIFECYCLE_RULE);
		setAction("Add");
		setEntityName(ruleName);
		setContainerName(profileName);
		setContainerDN(profileDN);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setResultSummary("SUCCESS");

	}

	/**
	 * This method sets the params of the event info when issuing an event on
	 * modifying a lifecycle rule This method is to be called anytime an
	 * existing lifecycle rule is modified in the system.
	 */
	public void modifyLifeCycleRuleEventInfo(String ruleName,
			String profileName, String profileDN, String initiatorName,
			String initiatorDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityType(LIFECYCLE_RULE);
		setAction("Modify");
		setEntityName(ruleName);
		setContainerName(profileName);
		setContainerDN(profileDN);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setResultSummary("SUCCESS");

	}

	/**
	 * This method sets the params of the event info when issuing an event on
	 * deleting a lifecycle rule This method is to be called anytime an existing
	 * lifecycle rule is deleted from the system.
	 */
	public void deleteLifeCycleRuleEventInfo(String ruleName,
			String profileName, String profileDN, String initiatorName,
			String initiatorDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityType(LIFECYCLE_RULE);
		setAction("Delete");
		setEntityName(ruleName);
		setContainerName(profileName);
		setContainerDN(profileDN);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setResultSummary("SUCCESS");

	}

}
