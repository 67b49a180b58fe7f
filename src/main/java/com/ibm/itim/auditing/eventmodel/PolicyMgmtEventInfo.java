/*
 * Builds audit event records for policy management across five entity types: host selection,
 * provisioning, identity, password and draft policies. Each method sets the PolicyManagement
 * category, the policy name, an entity type fixed by the method, an action, the initiator and the
 * container. Host selection and provisioning operations, including enforce, commit and
 * provisioning delete, take a process id and record "SUBMITTED". Identity, password and draft save
 * or delete take none and record "SUCCESS". Only the enforce method lets a flag pick the entity
 * type. No method clears the fields it does not set.
 */
package com.ibm.itim.auditing.eventmodel;

public class PolicyMgmtEventInfo extends EventInfo{

	public static final String EVENT_TYPE = "PolicyManagement";
	/**
	 * Entity type values. DraftPolicy is used by the draft save, commit and delete methods, and by
	 * the enforce method when its flag is true.
	 */
	public static final String PROVISIONING_POLICY = "ProvisioningPolicy";
	public static final String DRAFT_POLICY = "DraftPolicy";
	public static final String IDENTITY_POLICY = "IdentityPolicy";
	public static final String HOST_SELECTION_POLICY = "HostSelectionPolicy";
	public static final String PASSWORD_POLICY = "PasswordPolicy";
	/**
	 * Action codes beyond plain Add, Modify and Delete, which are passed as literals.
	 */
	public static final String ENFORCE_ENTIRE_POLICY = "EnforceEntirePolicy";
	public static final String SAVE_AS_DRAFT = "SaveAsDraft";
	public static final String COMMIT_DRAFT = "CommitDraft";
	
	/**
	 * Host selection add takes no policy DN; the process id is stored and the result is
	 * "SUBMITTED".
	 */
	public void addHostSelectionPolicyEventInfo(String policyName, Long processId, 
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(policyName);
		this.setEntityType(HOST_SELECTION_POLICY);
		this.setAction("Add");
		this.setProcessId(processId);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");
	}
	
	/**
	 * Modify and delete for host selection policies also set the policy DN, on top of the fields
	 * the add method sets.
	 */
	public void modifyHostSelectionPolicyEventInfo(String policyName, String policyDN, Long processId, 
			String initiatorName, String initiatorDN, String containerName, String containerDN){
                                                              
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(policyName);
		this.setEntityDN(policyDN);
		this.setEntityType(HOST_SELECTION_POLICY);
		this.setAction("Modify");
		this.setProcessId(processId);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");
	}
	
	public void deleteHostSelectionPolicyEventInfo(String policyName, String policyDN, Long processId, 
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(policyName);
		this.setEntityDN(policyDN);
		this.setEntityType(HOST_SELECTION_POLICY);
		this.setAction("Delete");
		this.setProcessId(processId);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");
	}
	
	/**
	 * Mirrors host selection add and differs only in the ProvisioningPolicy entity type.
	 */
	public void addProvisioningPolicyEventInfo(String policyName, Long processId, 
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(policyName);
		this.setEntityType(PROVISIONING_POLICY);
		this.setAction("Add");
		this.setProcessId(processId);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");

	}

	/**
	 * Provisioning modify adds the policy DN and keeps the process id and the "SUBMITTED" result.
	 */
	public void modifyProvisioningPolicyEventInfo(String policyName, String policyDN, Long processId, 
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(policyName);
		this.setEntityDN(policyDN);
		this.setEntityType(PROVISIONING_POLICY);
		this.setAction("Modify");
		this.setProcessId(processId);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");
	}
	
	
	/**
	 * Sets the action to EnforceEntirePolicy and the result to "SUBMITTED" whichever way the flag
	 * goes.
	 */
	public void enforceEntirePolicyEventInfo(String policyName, String policyDN, boolean isDraft, Long processId, 
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(policyName);
		this.setEntityDN(policyDN);
		// isDraft true writes "DraftPolicy" as the entity type and false writes
		// "ProvisioningPolicy"; the remaining fields are the same in both cases.
		if(isDraft)
			this.setEntityType(DRAFT_POLICY);
		else
			this.setEntityType(PROVISIONING_POLICY);
		this.setAction(ENFORCE_ENTIRE_POLICY);
		this.setProcessId(processId);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");

	}
	
	/**
	 * A draft commit is recorded under the DraftPolicy type with a process id, so its result is
	 * "SUBMITTED". Saving or deleting a draft takes no process id and records "SUCCESS".
	 */
	public void commitDraftPolicyEventInfo(String policyName, String policyDN, Long processId, 
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(policyName);
		this.setEntityDN(policyDN);
		this.setEntityType(DRAFT_POLICY);
		this.setAction(COMMIT_DRAFT);
		this.setProcessId(processId);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");
	}
	
	/**
	 * Saving as a draft records the SaveAsDraft action and sets no process id.
	 */
	public void saveDraftPolicyEventInfo(String policyName, String policyDN, 
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(policyName);
		this.setEntityDN(policyDN);
		this.setEntityType(DRAFT_POLICY);
		this.setAction(SAVE_AS_DRAFT);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUCCESS");
	}
	
	/**
	 * Draft delete uses the plain "Delete" action. Only the DraftPolicy entity type, the missing
	 * process id and the "SUCCESS" result set it apart from provisioning policy delete.
	 */
	public void deleteDraftPolicyEventInfo(String policyName, String policyDN, 
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(policyName);
		this.setEntityDN(policyDN);
		this.setEntityType(DRAFT_POLICY);
		this.setAction("Delete");
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUCCESS");
	}
	
	
	/**
	 * Provisioning policy delete carries a process id, unlike draft delete, and records
	 * "SUBMITTED".
	 */
	public void deleteProvisioningPolicyEventInfo(String policyName, String policyDN, Long processId, 
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(policyName);
		this.setEntityDN(policyDN);
		this.setEntityType(PROVISIONING_POLICY);
		this.setAction("Delete");
		this.setProcessId(processId);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUBMITTED");
	}
	
	/**
	 * Unlike the provisioning and host selection add methods, identity policy add takes the policy
	 * DN. All three identity methods record "SUCCESS" with no process id.
	 */
	public void addIdentityPolicyEventInfo(String policyName, String policyDN,  
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(policyName);
		this.setEntityDN(policyDN);
		this.setEntityType(IDENTITY_POLICY);
		this.setAction("Add");
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUCCESS");
	}
	
	public void modifyIdentityPolicyEventInfo(String policyName, String policyDN,  
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(policyName);
		this.setEntityDN(policyDN);
		this.setEntityType(IDENTITY_POLICY);
		this.setAction("Modify");
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUCCESS");
	}
	
	/**
	 * Identity delete sets the same fields as add and modify, so the three identity events differ
	 * only by action.
	 */
	public void deleteIdentityPolicyEventInfo(String policyName, String policyDN,  
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(policyName);
		this.setEntityDN(policyDN);
		this.setEntityType(IDENTITY_POLICY);
		this.setAction("Delete");
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUCCESS");
	}
	
	/**
	 * Password policy add takes no DN, while its modify and delete do; no password policy method
	 * sets a process id.
	 */
	public void addPasswordPolicyEventInfo(String policyName,  
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(policyName);
		this.setEntityType(PASSWORD_POLICY);
		this.setAction("Add");
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUCCESS");
	}
	
	public void modifyPasswordPolicyEventInfo(String policyName, String policyDN, 
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(policyName);
		this.setEntityDN(policyDN);
		this.setEntityType(PASSWORD_POLICY);
		this.setAction("Modify");
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUCCESS");
	}
	
	/**
	 * Password delete records the same fields as modify, with the "Delete" action and a "SUCCESS"
	 * result.
	 */
	public void deletePasswordPolicyEventInfo(String policyName, String policyDN, 
			String initiatorName, String initiatorDN, String containerName, String containerDN){
		
		this.setITIMEventCategory(EVENT_TYPE);
		this.setEntityName(policyName);
		this.setEntityDN(policyDN);
		this.setEntityType(PASSWORD_POLICY);
		this.setAction("Delete");
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setContainerName(containerName);
		this.setContainerDN(containerDN);
		this.setResultSummary("SUCCESS");
	}
	
}
