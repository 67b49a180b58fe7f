/*
 * Builds audit records for ACI management: each fill method writes into the shared EventInfo map
 * the category ACIManagement, an action, the entity, initiator and container, and the result
 * SUCCESS. The map is keyed per field, so calling a second fill method on the same object
 * overwrites the fields it sets and leaves any others from the first call in place.
 */
package com.ibm.itim.auditing.eventmodel;

public class ACIMgmtEventInfo extends EventInfo {

	/**
	 * The event type for ACI event
	 */
	public static final String EVENT_TYPE = "ACIManagement";

	/**
	 * The action type for authorization owner addition
	 */
	public static final String ADD_AUTHOWNER = "AddAuthorizationOwner";

	/**
	 * The action type for authorization owner deletion
	 */
	public static final String DELETE_AUTHOWNER = "DeleteAuthorizationOwner";

	/**
	 * The target authorization owner type
	 */
	public static final String AUTHORIZATION_OWNER = "AuthOwner";

	public ACIMgmtEventInfo() {
		super();
	}

	/**
	 * Unlike the authorization-owner methods, the add, modify and delete ACI methods set no entity
	 * DN, so getEntityDN stays null unless an earlier call on this object set it.
	 */
	public void addACIEventInfo(
		String ACIName,
		String objectProfileType,
		String initiatorName,
		String initiatorDN,
		String containerName,
		String containerDN) {
		setITIMEventCategory(EVENT_TYPE);
		setEntityName(ACIName);
		setEntityType(objectProfileType);
		setAction(ADD);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setResultSummary(SUCCESS);
	}

	public void modifyACIEventInfo(
		String ACIName,
		String objectProfileType,
		String initiatorName,
		String initiatorDN,
		String containerName,
		String containerDN) {
		setITIMEventCategory(EVENT_TYPE);
		setEntityName(ACIName);
		setEntityType(objectProfileType);
		setAction(MODIFY);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setResultSummary(SUCCESS);
	}

	public void deleteACIEventInfo(
		String ACIName,
		String objectProfileType,
		String initiatorName,
		String initiatorDN,
		String containerName,
		String containerDN) {
		setITIMEventCategory(EVENT_TYPE);
		setEntityName(ACIName);
		setEntityType(objectProfileType);
		setAction(DELETE);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setResultSummary(SUCCESS);
	}

	/**
	 * Here the entity is the authorization owner, not the ACI, and the action is
	 * AddAuthorizationOwner rather than the base ADD value; the owner DN is recorded as the entity
	 * DN.
	 */
	public void addAuthOwnerACIEventInfo(
		String ownerName,
		String ownerDN,
		String ownerType,
		String initiatorName,
		String initiatorDN,
		String containerName,
		String containerDN) {
		setITIMEventCategory(EVENT_TYPE);
		setEntityName(ownerName);
		setEntityDN(ownerDN);
		setEntityType(ownerType);
		setAction(ADD_AUTHOWNER);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setResultSummary(SUCCESS);
	}
	
	/**
	 * Mirror of the owner addition with action DeleteAuthorizationOwner; the result is set to
	 * SUCCESS because no parameter carries an outcome.
	 */
	public void deleteAuthOwnerACIEventInfo(
		String ownerName,
		String ownerDN,
		String ownerType,
		String initiatorName,
		String initiatorDN,
		String containerName,
		String containerDN) {
		setITIMEventCategory(EVENT_TYPE);
		setEntityName(ownerName);
		setEntityDN(ownerDN);
		setEntityType(ownerType);
		setAction(DELETE_AUTHOWNER);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setResultSummary(SUCCESS);
	}
}
