/*
 * Builds audit event records for group management. Each method stamps this instance through
 * setters inherited from EventInfo: the group-management category, an action, the group as entity,
 * the initiator, the container and a "SUCCESS" result. One method is called per event. None of
 * them clears the fields it does not set, so a reused instance can keep values such as the member
 * target fields from an earlier call.
 */
package com.ibm.itim.auditing.eventmodel;

public class ITIMGroupMgmtEventInfo extends EventInfo{

	public static final String EVENT_TYPE = "ITIMGroupManagement";
	/**
	 * Action codes for membership changes; plain add, modify and delete pass string literals
	 * instead.
	 */
	public static final String ADD_MEMBER = "AddMember";
	public static final String REMOVE_MEMBER = "RemoveMember";

	
	/**
	 * Records group creation; no group DN is taken, so this call sets no entity DN.
	 */
	public void addITIMGroupEventInfo(String groupName, String initiatorName, String initiatorDN, 
			String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(groupName);
		this.setAction("Add");
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUCCESS");		
	}
	
	public void modifyITIMGroupEventInfo(String groupName, String groupDN, 
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(groupName);
		this.setEntityDN(groupDN);
		this.setAction("Modify");
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUCCESS");
	}
	
	public void deleteITIMGroupEventInfo(String groupName, String groupDN, 
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(groupName);
		this.setEntityDN(groupDN);
		this.setAction("Delete");
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUCCESS");
	}
	
	/**
	 * Records a member joining a group: the group goes into the entity fields and the member's
	 * name, DN and memberType go into the target-entity fields.
	 */
	public void addMemberToITIMGroupEventInfo(String groupName, String groupDN, String memberName,
			String memberDN, String memberType, String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(groupName);
		this.setEntityDN(groupDN);
		this.setAction(ADD_MEMBER);
		this.setTargetEntityName(memberName);
		this.setTargetEntityDN(memberDN);
		this.setTargetEntityType(memberType);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUCCESS");
	}
	
	/**
	 * Uses the same field mapping as the add-member method, with the RemoveMember action.
	 */
	public void removeMemberFromITIMGroupEventInfo(String groupName, String groupDN, String memberName,
			String memberDN, String memberType, String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(groupName);
		this.setEntityDN(groupDN);
		this.setAction(REMOVE_MEMBER);
		this.setTargetEntityName(memberName);
		this.setTargetEntityDN(memberDN);
		this.setTargetEntityType(memberType);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUCCESS");
	}
	
	
}
