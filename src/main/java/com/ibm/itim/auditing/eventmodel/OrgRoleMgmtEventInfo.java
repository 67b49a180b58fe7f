/*
 * Builds audit event records for organizational role changes and separates static from dynamic
 * roles through the entity type. Static role add, modify and delete take no process id and record
 * "SUCCESS". Member changes on static roles and each dynamic role operation take a process id and
 * record "SUBMITTED". Each method sets the OrgRoleManagement category, the role as entity, the
 * initiator and the container, and the member methods also fill the target-entity fields. No
 * method clears the fields it does not set, so a reused instance can carry over a process id or
 * member fields.
 */
package com.ibm.itim.auditing.eventmodel;

public class OrgRoleMgmtEventInfo extends EventInfo{

	public static final String EVENT_TYPE = "OrgRoleManagement";
	/**
	 * Values for the entity type field, chosen by which method is called rather than passed in by
	 * the caller.
	 */
	public static final String DYNAMIC_ROLE = "DynamicRole";
	public static final String STATIC_ROLE = "StaticRole";
	public static final String REMOVE_MEMBER = "RemoveMember";
	/**
	 * Member action codes; add, modify and delete of the role itself pass string literals.
	 */
	public static final String ADD_MEMBER = "AddMember";

		
	/**
	 * Static role creation records the role DN, unlike dynamic role creation.
	 */
	public void addStaticOrgRoleEventInfo(String roleName, String roleDN, String initiatorName,
			String initiatorDN, String containerName, String containerDN){
		
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(roleName);
		this.setEntityDN(roleDN);
		this.setEntityType(STATIC_ROLE);
		this.setAction("Add");
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUCCESS");
	}
	
	/**
	 * Modify and delete of static roles set the same fields as add, differing only in the action
	 * literal.
	 */
	public void modifyStaticOrgRoleEventInfo(String roleName, String roleDN, String initiatorName,
			String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(roleName);
		this.setEntityDN(roleDN);
		this.setEntityType(STATIC_ROLE);
		this.setAction("Modify");
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUCCESS");
	}
	
	
	public void deleteStaticOrgRoleEventInfo(String roleName, String roleDN, String initiatorName,
			String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(roleName);
		this.setEntityDN(roleDN);
		this.setEntityType(STATIC_ROLE);
		this.setAction("Delete");
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUCCESS");
	}

	
	/**
	 * Records a member added to a static role. The process id is stored with the event and the
	 * result is "SUBMITTED" rather than "SUCCESS". The member's name, DN and memberType go into
	 * the target-entity fields while the role stays the entity.
	 */
	public void AddMemberToStaticRoleEventInfo(String roleName, String roleDN, String memberName,
			String memberDN, String memberType, Long processId, String initiatorName, String initiatorDN, 
			String containerName, String containerDN){
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(roleName);
		this.setEntityDN(roleDN);
		this.setEntityType(STATIC_ROLE);
		this.setAction(ADD_MEMBER);
		this.setProcessId(processId);
		this.setTargetEntityName(memberName);
		this.setTargetEntityDN(memberDN);
		this.setTargetEntityType(memberType);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");
	}
	
	/**
	 * Uses the same field mapping as the add-member method, with the RemoveMember action and a
	 * "SUBMITTED" result.
	 */
	public void removeMemberFromStaticRoleEventInfo(String roleName, String roleDN, String memberName,
			String memberDN, String memberType, Long processId, String initiatorName, String initiatorDN,
			String containerName, String containerDN){
		
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(roleName);
		this.setEntityDN(roleDN);
		this.setEntityType(STATIC_ROLE);
		this.setAction(REMOVE_MEMBER);
		this.setProcessId(processId);
		this.setTargetEntityName(memberName);
		this.setTargetEntityDN(memberDN);
		this.setTargetEntityType(memberType);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");
	}
	
	/**
	 * Dynamic role creation takes no role DN, so only the name identifies the role here; the
	 * process id is recorded and the result is "SUBMITTED".
	 */
	public void addDynamicOrgRoleEventInfo(String roleName, Long processId, String initiatorName,
			String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(roleName);
		this.setProcessId(processId);
		this.setEntityType(DYNAMIC_ROLE);
		this.setAction("Add");
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");
	}
	
	/**
	 * Modify and delete of dynamic roles carry both the role DN and a process id, and both record
	 * "SUBMITTED".
	 */
	public void modifyDynamicOrgRoleEventInfo(String roleName, String roleDN, Long processId, String initiatorName,
			String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(roleName);
		this.setEntityDN(roleDN);
		this.setProcessId(processId);
		this.setEntityType(DYNAMIC_ROLE);
		this.setAction("Modify");
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");
	}
	
	
	public void deleteDynamicOrgRoleEventInfo(String roleName, String roleDN, Long processId, String initiatorName,
			String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(roleName);
		this.setEntityDN(roleDN);
		this.setProcessId(processId);
		this.setEntityType(DYNAMIC_ROLE);
		this.setAction("Delete");
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");
	}
	
}
