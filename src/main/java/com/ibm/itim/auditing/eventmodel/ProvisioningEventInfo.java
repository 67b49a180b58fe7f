/*
 * Builds audit records for account lifecycle actions on a service. Every public method records the
 * category "AccountManagement", an action, the account as entity, the initiator, and owner and
 * service details that this class keeps itself under its own keys in the inherited attrValue
 * store. Add, modify, password change, password sync, delete, suspend and restore record a process
 * id, a container and the result "SUBMITTED". Adopt and orphan record neither a process id nor a
 * container, and their result is "SUCCESS". The getters read back the owner and service values
 * that a builder stored.
 */
package com.ibm.itim.auditing.eventmodel;

/**
 *
 * Model for an Provisioning event
 */

public class ProvisioningEventInfo extends EventInfo {

	/**
	 * Category value written by every builder method in this class.
	 */
	public static final String EVENT_TYPE = "AccountManagement";
	/**
	 * Keys for the owner and service details in the inherited attrValue store. Each getter and
	 * private setter pair must use the same key, or a getter will no longer find what its setter
	 * stored.
	 */
	private static final String OWNER_NAME = "owner_name";
	private static final String OWNER_DN = "owner_dn";
	private static final String SERVICE_NAME = "service_name";
	private static final String SERVICE_DN = "service_dn";

	/**
	 * Action names for adopt, orphan and sync-password events, public so callers can match them.
	 * The other actions use inline literals such as "Add" and "Delete".
	 */
	public static final String ADOPT = "Adopt";
	public static final String ORPHAN = "Orphan";
	public static final String SYNC_PASSWORD = "SynchronizePassword";

	/**
	 * This method sets the common provisioning event fields.
	 *
	 * @param accountName       - name of the account
	 * @param processId         - id of the process
	 * @param accountType       - type of the account
	 * @param initiatorName     - name of the initiator
	 * @param initiatorDN       - DN of the initiator
	 * @param containerName     - name of the organization
	 * @param containerDN       - DN of the organization
	 * @param ownerName         - owning individual
	 * @param ownerDN           - DN of the owning individual
	 * @param serviceName       - name of the service
	 * @param serviceDN         - DN of the service
	 */
	public void addAccountEventInfo(String accountName, Long processId, String accountType, String initiatorName,
			String initiatorDN, String containerName, String containerDN, String ownerName, String ownerDN,
			String serviceName, String serviceDN) {

		// Unlike the other builders, this one sets no entity DN, so only the account name
		// identifies the entity. The result is recorded as "SUBMITTED" alongside the process id.
		setITIMEventCategory(EVENT_TYPE);
		setEntityName(accountName);
		setEntityType(accountType);
		setAction("Add");
		setProcessId(processId);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setOwnerName(ownerName);
		setOwnerDN(ownerDN);
		setServiceName(serviceName);
		setServiceDN(serviceDN);
		setResultSummary("SUBMITTED");
	}

	/**
	 * Takes the same fields as the add builder plus the account DN. The password, delete, suspend
	 * and restore builders below set the same fields and differ from this one only in the action
	 * value.
	 */
	public void modifyAccountEventInfo(String accountName, String accountDN, Long processId, String accountType,
			String initiatorName, String initiatorDN, String containerName, String containerDN, String ownerName,
			String ownerDN, String serviceName, String serviceDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityName(accountName);
		setEntityDN(accountDN);
		setEntityType(accountType);
		setAction("Modify");
		setProcessId(processId);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setOwnerName(ownerName);
		setOwnerDN(ownerDN);
		setServiceName(serviceName);
		setServiceDN(serviceDN);
		setResultSummary("SUBMITTED");
	}

	public void changePasswordEventInfo(String accountName, String accountDN, Long processId, String accountType,
			String initiatorName, String initiatorDN, String containerName, String containerDN, String ownerName,
			String ownerDN, String serviceName, String serviceDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityName(accountName);
		setEntityDN(accountDN);
		setEntityType(accountType);
		// "ChangePassword" is also the action value of SelfPwdChangeEventInfo.CHANGE_PASSWORD.
		// Only the category tells the two kinds of event apart.
		setAction("ChangePassword");
		setProcessId(processId);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setOwnerName(ownerName);
		setOwnerDN(ownerDN);
		setServiceName(serviceName);
		setServiceDN(serviceDN);
		setResultSummary("SUBMITTED");
	}

	public void syncPasswordEventInfo(String accountName, String accountDN, Long processId, String accountType,
			String initiatorName, String initiatorDN, String containerName, String containerDN, String ownerName,
			String ownerDN, String serviceName, String serviceDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityName(accountName);
		setEntityDN(accountDN);
		setEntityType(accountType);
		// Uses the public SYNC_PASSWORD constant rather than a literal, so callers can match the
		// recorded action against it.
		setAction(SYNC_PASSWORD);
		setProcessId(processId);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setOwnerName(ownerName);
		setOwnerDN(ownerDN);
		setServiceName(serviceName);
		setServiceDN(serviceDN);
		setResultSummary("SUBMITTED");
	}

	public void deleteAccountEventInfo(String accountName, String accountDN, Long processId, String accountType,
			String initiatorName, String initiatorDN, String containerName, String containerDN, String ownerName,
			String ownerDN, String serviceName, String serviceDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityName(accountName);
		setEntityDN(accountDN);
		setEntityType(accountType);
		setAction("Delete");
		setProcessId(processId);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setOwnerName(ownerName);
		setOwnerDN(ownerDN);
		setServiceName(serviceName);
		setServiceDN(serviceDN);
		setResultSummary("SUBMITTED");
	}

	/**
	 * Records a completed adoption: no process id or container is set, and the result is "SUCCESS"
	 * rather than "SUBMITTED".
	 */
	public void adoptAccountEventInfo(String accountName, String accountDN, String accountType, String initiatorName,
			String initiatorDN, String ownerName, String ownerDN, String serviceName, String serviceDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityName(accountName);
		setEntityDN(accountDN);
		setEntityType(accountType);
		setAction(ADOPT);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setOwnerName(ownerName);
		setOwnerDN(ownerDN);
		setServiceName(serviceName);
		setServiceDN(serviceDN);
		setResultSummary("SUCCESS");
	}

	/**
	 * Sets the same fields as the adopt builder; only the action ORPHAN differs.
	 */
	public void orphanAccountEventInfo(String accountName, String accountDN, String accountType, String initiatorName,
			String initiatorDN, String ownerName, String ownerDN, String serviceName, String serviceDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityName(accountName);
		setEntityDN(accountDN);
		setEntityType(accountType);
		setAction(ORPHAN);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setOwnerName(ownerName);
		setOwnerDN(ownerDN);
		setServiceName(serviceName);
		setServiceDN(serviceDN);
		setResultSummary("SUCCESS");
	}

	/**
	 * The suspend and restore builders share the process-based field set and the "SUBMITTED"
	 * result, differing only in their action literal.
	 */
	public void suspendAccountEventInfo(String accountName, String accountDN, Long processId, String accountType,
			String initiatorName, String initiatorDN, String containerName, String containerDN, String ownerName,
			String ownerDN, String serviceName, String serviceDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityName(accountName);
		setEntityDN(accountDN);
		setEntityType(accountType);
		setAction("Suspend");
		setProcessId(processId);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setOwnerName(ownerName);
		setOwnerDN(ownerDN);
		setServiceName(serviceName);
		setServiceDN(serviceDN);
		setResultSummary("SUBMITTED");
	}

	public void restoreAccountEventInfo(String accountName, String accountDN, Long processId, String accountType,
			String initiatorName, String initiatorDN, String containerName, String containerDN, String ownerName,
			String ownerDN, String serviceName, String serviceDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityName(accountName);
		setEntityDN(accountDN);
		setEntityType(accountType);
		setAction("Restore");
		setProcessId(processId);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setOwnerName(ownerName);
		setOwnerDN(ownerDN);
		setServiceName(serviceName);
		setServiceDN(serviceDN);
		setResultSummary("SUBMITTED");
	}

	/**
	 * Returns what a builder stored under the matching key. The String cast relies on the private
	 * setters below putting only String values under these keys.
	 */
	public String getOwnerName() {
		return (String) attrValue.get(OWNER_NAME);
	}

	public String getOwnerDN() {
		return (String) attrValue.get(OWNER_DN);
	}

	public String getServiceName() {
		return (String) attrValue.get(SERVICE_NAME);
	}

	public String getServiceDN() {
		return (String) attrValue.get(SERVICE_DN);
	}

	/**
	 * Private, so owner and service values can enter only through the builder methods above.
	 */
	private void setOwnerName(String ownerName) {
		attrValue.put(OWNER_NAME, ownerName);
	}

	private void setOwnerDN(String ownerDN) {
		attrValue.put(OWNER_DN, ownerDN);
	}

	private void setServiceName(String serviceName) {
		attrValue.put(SERVICE_NAME, serviceName);
	}

	private void setServiceDN(String serviceDN) {
		attrValue.put(SERVICE_DN, serviceDN);
	}
}
