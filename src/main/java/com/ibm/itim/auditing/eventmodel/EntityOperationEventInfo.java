package com.ibm.itim.auditing.eventmodel;

/**
 * Defines the data wrapped for the generic entity operation event.<br>
 * <br>
 * The following fields are filled for such event type.<br>
 * <br>
 * <b>Event Type</b><br>
 * static string, final: "EntityOperationManagement"<br>
 * <b>Action</b><br>
 * "Add", "Modify" or "Delete"<br>
 * <b>Entity's Name</b><br>
 * name attribute of the entity<br>
 * <b>Entity's DN</b><br>
 * the distinguished name of the entity<br>
 * <b>Entity's Type</b><br>
 * type of the entity<br>
 * <b>Initiator's Name</b><br>
 * User's ITIM name.<br>
 * <br>
 * <b>Initiator DN</b><br>
 * User's ITIM distinguished name (DN).<br>
 * <br>
 * <b>Result Summary</b><br>
 * &quot;SUCCESS&quot;<br>
 * <br>
 * <b>Container Name</b><br>
 * name attribute of the container which owns the entity<br>
 * <b>Container DN</b><br>
 * DN of the container which owns the entity<br>
 */
public class EntityOperationEventInfo extends EventInfo {
	/**
	 * The event type for entity operation event
	 */
	public static final String EVENT_TYPE = "EntityOperationManagement";
	
	/**
	 * Fields stay unset until one of the fill methods is called.
	 */
	public EntityOperationEventInfo() {
		super();
	}
	
	//*************************************************************************
	// Public methods.
	//*************************************************************************
	
	/**
	 * Defines the data wrapped  for the {@link EntityOperationEventInfo} events.
	 * 
	 * @param entityName name attribute string of the entity
	 * @param entityDN DN of the entity
	 * @param entityType type of entity
	 * @param initiatorName name attribute of initiator
	 * @param initiatorDN DN of initiator
	 * @param containerName name attribute of the container which owns the entity
	 * @param containerDN DN of the container
	 */
	public void addEntityOperationEventInfo(String entityName, String entityDN, String entityType, String initiatorName, String initiatorDN, String containerName, String containerDN) {
		// Action is set before the entity fields; order does not matter since each setter writes
		// its own map key.
		setITIMEventCategory(EVENT_TYPE);
		setAction(ADD);
		setEntityName(entityName);
		setEntityDN(entityDN);
		setEntityType(entityType);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setResultSummary(SUCCESS);
	}
	
	/**
	 * Defines the data wrapped  for the {@link EntityOperationEventInfo} events.
	 * 
	 * @param entityName name attribute string of the entity
	 * @param entityDN DN of the entity
	 * @param entityType type of entity.
	 * @param initiatorName name attribute of initiator
	 * @param initiatorDN DN of initiator
	 * @param containerName name attribute of the container which owns the entity
	 * @param containerDN DN of the container
	 */
	public void modifyEntityOperationEventInfo(String entityName, String entityDN, String entityType, String initiatorName, String initiatorDN, String containerName, String containerDN) {
		// Same fields as add, only the action differs.
		setITIMEventCategory(EVENT_TYPE);
		setAction(MODIFY);
		setEntityName(entityName);
		setEntityDN(entityDN);
		setEntityType(entityType);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setResultSummary(SUCCESS);
	}
	
	/**
	 * Defines the data wrapped  for the {@link EntityOperationEventInfo} events.
	 * 
	 * @param entityName name attribute string of the entity
	 * @param entityDN DN of the entity
	 * @param entityType type of entity.
	 * @param initiatorName name attribute of initiator
	 * @param initiatorDN DN of initiator
	 * @param containerName name attribute of the container which owns the entity
	 * @param containerDN DN of the container
	 */
	public void deleteEntityOperationEventInfo(String entityName, String entityDN, String entityType, String initiatorName, String initiatorDN, String containerName, String containerDN) {
		// Same fields as add, only the action differs.
		setITIMEventCategory(EVENT_TYPE);
		setAction(DELETE);
		setEntityName(entityName);
		setEntityDN(entityDN);
		setEntityType(entityType);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setResultSummary(SUCCESS);
	}
	

}
