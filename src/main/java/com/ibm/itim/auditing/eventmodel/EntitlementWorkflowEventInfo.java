package com.ibm.itim.auditing.eventmodel;

/**
 * Defines the data wrapped  for the Entitlement workflow management event.
 * The following fields are filled for this event.
 * 
 *<b>Event Type</b> 
 * static string, final: "EntitlementWorkflowManagement"
 *<b>Action</b>
 * "Add", "Modify" or "Delete".
 *<b>Entity name </b>
 * Name of the entitlement workflow.
 *<b>Entity dn</b>
 * DN of the entitlement workflow.
 *<b>Entity type</b>
 * Service Type.
 *<b>Initiator name</b> 
 * Initiator's Name attribute value.
 *<b>Initiator DN</b>
 * Initiator's DN. 
 *<b>Result Summary</b>
 * Static "SUCCESS".
 *<b>Container name</b>
 * Name attribute of the container where the workflow belongs to.
 *<b>Container DN</b>
 * DN of the container where the workflow belongs to.
 */
public class EntitlementWorkflowEventInfo extends EventInfo { 
	/**
	 * The event type for entitlement workflow management event
	 */
	public static final String EVENT_TYPE = "EntitlementWorkflowManagement";
	
	/**
	 * Fields stay unset until one of the fill methods is called.
	 */
	public EntitlementWorkflowEventInfo() {
		super();
	}
	
	//*************************************************************************
	// Public methods.
	//*************************************************************************
	
	/**
	 * Fills the basic information for entitlement workflow add event information.
	 * 
	 * @param serviceType the type of service whose entitlement workflow is added
	 * @param workflowName the name of the entitlement workflow to be added
	 * @param workflowDN the DN of the entitlement workflow to be added
	 * @param initiatorName name attribute of initiator
	 * @param initiatorDN DN of initiator
	 * @param containerName name attribute of the container where this workflow belongs to 
	 * @param containerDN DN of container for event
	 */
	public void addWorkflowEventInfo(String workflowName, String workflowDN, String serviceType, String initiatorName, String initiatorDN, String containerName, String containerDN) {
		
		// Argument order is name, DN, then service type, not the order of the @param list above.
		setITIMEventCategory(EVENT_TYPE);
		setAction(ADD);
		setEntityName(workflowName);
		setEntityDN(workflowDN);
		// The service type, not a workflow type, is stored as the entity type.
		setEntityType(serviceType);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setResultSummary(SUCCESS);
	}
	/**
	 * Fills the basic information for entitlement workflow modify event information.
	 * 
	 * @param serviceType the type of service whose entitlement workflow is modified
	 * @param workflowName the name of the entitlement workflow to be modified
	 * @param workflowDN the DN of the entitlement workflow to be modified
	 * @param initiatorName name attribute of initiator
	 * @param initiatorDN DN of initiator
	 * @param containerName name attribute of the container where this workflow belongs to 
	 * @param containerDN DN of container for event
	 */
	public void modifyWorkflowEventInfo(String workflowName, String workflowDN, String serviceType, String initiatorName, String initiatorDN, String containerName, String containerDN) {
		// Same fields as add, only the action differs.
		setITIMEventCategory(EVENT_TYPE);
		setAction(MODIFY);
		setEntityName(workflowName);
		setEntityDN(workflowDN);
		setEntityType(serviceType);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setResultSummary(SUCCESS);
	}
	/**
	 * Fills the basic information for entitlement workflow remove event information.
	 * 
	 * @param serviceType the type of service whose entitlement workflow is removed
	 * @param workflowName the name of the entitlement workflow to be removed
	 * @param workflowDN the DN of the entitlement workflow to be removed
	 * @param initiatorName name attribute of initiator
	 * @param initiatorDN DN of initiator
	 * @param containerName name attribute of the container where this workflow belongs to 
	 * @param containerDN DN of container for event
	 */
	public void deleteWorkflowEventInfo(String workflowName, String workflowDN, String serviceType, String initiatorName, String initiatorDN, String containerName, String containerDN) {
		// Same fields as add, only the action differs.
		setITIMEventCategory(EVENT_TYPE);
		setAction(DELETE);
		setEntityName(workflowName);
		setEntityDN(workflowDN);
		setEntityType(serviceType);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setResultSummary(SUCCESS);
	}
	
	

}
