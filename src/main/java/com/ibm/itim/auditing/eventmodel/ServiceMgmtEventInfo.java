/*
 * Builds audit records for managing services and their adoption rules. The service add, modify and
 * delete builders record the service as entity with its type and container. The adoption-rule
 * builders instead record the rule as entity and the rule's target as target entity, with no type
 * or container. Every method records the category "ServiceManagement" and the result "SUCCESS",
 * and none sets a process id.
 */
package com.ibm.itim.auditing.eventmodel;

/**
 *
 * Represents a "ServiceManagement" event.
 *
 */
public class ServiceMgmtEventInfo extends EventInfo {

	public static final String EVENT_TYPE = "ServiceManagement";
	public static final String HOSTED_SERVICE = "HostedService";

	/**
	 * Action names for adoption-rule events. Service events use the literals "Add", "Modify" and
	 * "Delete" instead, so the two kinds differ by action as well as by entity.
	 */
	public static final String ADD_ADOPTION_RULE = "AddAdoptionRule";
	public static final String MODIFY_ADOPTION_RULE = "ModifyAdoptionRule";
	public static final String DELETE_ADOPTION_RULE = "DeleteAdoptionRule";

	/**
	 * The action literals here match those that ProvisioningEventInfo uses for accounts; the
	 * category is what separates service events from account events.
	 */
	public void addServiceEventInfo(String serviceName, String serviceDN, String serviceType, String initiatorName,
			String initiatorDN, String containerName, String containerDN) {
		setITIMEventCategory(EVENT_TYPE);
		setEntityName(serviceName);
		setEntityDN(serviceDN);
		setEntityType(serviceType);
		setAction("Add");
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setResultSummary("SUCCESS");

	}

	public void modifyServiceEventInfo(String serviceName, String serviceDN, String serviceType, String initiatorName,
			String initiatorDN, String containerName, String containerDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityName(serviceName);
		setEntityDN(serviceDN);
		setEntityType(serviceType);
		setAction("Modify");
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setResultSummary("SUCCESS");
	}

	public void deleteServiceEventInfo(String serviceName, String serviceDN, String serviceType, String initiatorName,
			String initiatorDN, String containerName, String containerDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityName(serviceName);
		setEntityDN(serviceDN);
		setEntityType(serviceType);
		setAction("Delete");
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setResultSummary("SUCCESS");
	}

	/**
	 * targetName and targetDN go to the target-entity fields, which only the three adoption-rule
	 * builders in this class set.
	 */
	public void addAdoptionRuleEventInfo(String ruleName, String ruleDN, String initiatorName, String initiatorDN,
			String targetName, String targetDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityName(ruleName);
		setEntityDN(ruleDN);
		setAction(ADD_ADOPTION_RULE);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setTargetEntityName(targetName);
		setTargetEntityDN(targetDN);
		setResultSummary("SUCCESS");
	}

	public void modifyAdoptionRuleEventInfo(String ruleName, String ruleDN, String initiatorName, String initiatorDN,
			String targetName, String targetDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityName(ruleName);
		setEntityDN(ruleDN);
		setAction(MODIFY_ADOPTION_RULE);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setTargetEntityName(targetName);
		setTargetEntityDN(targetDN);
		setResultSummary("SUCCESS");
	}

	public void deleteAdoptionRuleEventInfo(String ruleName, String ruleDN, String initiatorName, String initiatorDN,
			String targetName, String targetDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityName(ruleName);
		setEntityDN(ruleDN);
		setAction(DELETE_ADOPTION_RULE);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setTargetEntityName(targetName);
		setTargetEntityDN(targetDN);
		setResultSummary("SUCCESS");
	}

}
