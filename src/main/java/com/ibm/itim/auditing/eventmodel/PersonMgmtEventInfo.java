/*
 * Builds audit event records for the person lifecycle: add, modify, delete, suspend, restore,
 * transfer and self-registration. Each method sets the PersonManagement category, the person as
 * entity with a caller-supplied person type, an action, the process id, the container and a
 * "SUBMITTED" result. Every method except self-registration also records the initiator. No method
 * clears the fields it does not set, so an instance reused after a transfer keeps its
 * target-entity fields.
 */
package com.ibm.itim.auditing.eventmodel;

public class PersonMgmtEventInfo extends EventInfo{

	public static final String EVENT_TYPE = "PersonManagement";
	/**
	 * Action codes for the two operations that use constants; the other methods pass literals such
	 * as "Suspend" and "Restore".
	 */
	public static final String SELF_REGISTER = "SelfRegister";
	public static final String TRANSFER = "Transfer";
	
	
	/**
	 * Add takes no person DN, so this call sets no entity DN.
	 */
	public void addPersonEventInfo(String personName,Long processId, String personType, 
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(personName);
		this.setEntityType(personType);
		this.setAction("Add");
		this.setProcessId(processId);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");
	}
	
	
	public void modifyPersonEventInfo(String personName, String personDN, Long processId, String personType, 
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(personName);
		this.setEntityDN(personDN);
		this.setEntityType(personType);
		this.setAction("Modify");
		this.setProcessId(processId);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");
	}
	
	public void deletePersonEventInfo(String personName, String personDN, Long processId, String personType, 
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(personName);
		this.setEntityDN(personDN);
		this.setEntityType(personType);
		this.setAction("Delete");
		this.setProcessId(processId);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");
	}	
	
	/**
	 * Suspend and restore set the same fields as modify and delete, differing only in the action
	 * literal.
	 */
	public void suspendPersonEventInfo(String personName, String personDN, Long processId, String personType, 
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(personName);
		this.setEntityDN(personDN);
		this.setEntityType(personType);
		this.setAction("Suspend");
		this.setProcessId(processId);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");
	}
	
	public void restorePersonEventInfo(String personName, String personDN, Long processId, String personType, 
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(personName);
		this.setEntityDN(personDN);
		this.setEntityType(personType);
		this.setAction("Restore");
		this.setProcessId(processId);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");
	}
	
	/**
	 * The person stays the entity while the target container's name, DN and type fill the
	 * target-entity fields. containerName and containerDN are stored as passed, next to the target
	 * container. For example, with containerName "A" and targetContainerName "B", the container
	 * name is "A" and the target entity name is "B".
	 */
	public void transferPersonEventInfo(String personName, String personDN, Long processId, String personType, 
			String initiatorName, String initiatorDN, String containerName, String containerDN,
			String targetContainerName, String targetContainerDN, String targetContainerType){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(personName);
		this.setEntityDN(personDN);
		this.setEntityType(personType);
		this.setAction(TRANSFER);
		this.setProcessId(processId);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");
		this.setTargetEntityName(targetContainerName);
		this.setTargetEntityDN(targetContainerDN);
		this.setTargetEntityType(targetContainerType);
	}
	
	
	/**
	 * Self-registration sets no initiator name or DN and no person DN. It records only the person,
	 * type, process id, container, action and result.
	 */
	public void selfRegisterPersonEventInfo(String personName, Long processId, String personType,
			String containerName, String containerDN){

		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(personName);
		this.setEntityType(personType);
		this.setAction(SELF_REGISTER);
		this.setProcessId(processId);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");
	}
}
