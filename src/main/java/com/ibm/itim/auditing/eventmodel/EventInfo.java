package com.ibm.itim.auditing.eventmodel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the data structure that ITIM will send out to the audit provider's EJB as event informtions.
 **/

public abstract class EventInfo implements Serializable {

	/** 
	 * ITIM event type hashmap key
	 */
	private static final String ITIM_EVENT_TYPE = "itim_event_category";
	/** 
	 * C.A.R.S. event type hashmap key 
	 */
	private static final String CARS_EVENT_TYPE = "cars_event_type";	
	
	/** 
	 * The Event id hashmap key
	 */
	protected static final String EVENT_ID = "event_id";
	/** 
	 * The workflow process id hashmap key. Saved as a Long value
	 */
	protected static final String WORKFLOW_PROCESS_ID = "workflow_process_id";	
	/** 
	 * The Action hashmap key 
	 */
	protected static final String ACTION = "action";
	
	
	/** 
	 * The Entity's Name hashmap key 
	 */
	protected static final String ENTITY_NAME = "entity_name";
	
	/** 
	 * The Entity's DN hashmap key
	 */
	protected static final String ENTITY_DN = "entity_dn";

	/** 
	 * The Entity's Type hashmap key
	 */
	protected static final String ENTITY_TYPE = "entity_type";

	/** 
	 * The Initiator's Name hashmap key
	 */
	protected static final String INITIATOR_NAME = "initiator_name";

	/** 
	 * The Initiator's DN hashmap key
	 */
	protected static final String INITIATOR_DN = "initiator_dn";
		
	/** 
	 * The Result Summary hashmap key 
	 */
	protected static final String RESULT_SUMMARY = "result_summary";
	
	/** 
	 * The Comments hashmap key 
	 */
	protected static final String COMMENTS = "comments";
	
	/** 
	 * The Container's Name hashmap key 
	 */
	protected static final String CONTAINER_NAME = "container_name";

	/** 
	 * The Container's DN hashmap key 
	 */
	protected static final String CONTAINER_DN = "container_dn";
	
	/** 
	 * The Action value on add
	 */
	public static final String ADD = "Add";
	/** 
	 * The Action value on modify
	 */
	public static final String MODIFY = "Modify";

	/** 
	 * The Action value on deletion
	 */
	public static final String DELETE = "Delete";

	/** 
	 * The Action value on suspended account
	 */
	public static final String SUSPEND = "Suspend";
	/** 
	 * The Action value on restored account
	 */
	public static final String RESTORE = "Restore";
	
	/** 
	 * The Action value on picked up password
	 */
	public static final String PASSWORD_PICKUP = "PasswordPickup";
	
	/** 
	 * The Action value on changed password
	 */
	public static final String CHANGE_PASSWORD = "ChangePassword";

	/** 
	 * The Action on Authentication
	 */
	public static final String AUTHENTICATE = "Authenticate";


	/** 
	 * The Result Summary value on success
	 */
	public static final String SUCCESS = "SUCCESS";
	
	/** 
	 * The Result Summary value on failure
	 */
	public static final String FAILURE = "FAILURE";
	
	/**
	 * If this value represents a workflow operation then this value is not to be interpreted as completed, but is instead
	 * submitted.
	 */
	public static final String SUBMITTED = "SUBMITTED";
	
	/** 
	 * The Target Entity's Name hashmap key
	 */
	private static final String TARGET_ENTITY_NAME = "target_entity_name";
	
	/** 
	 * The Target Entity's DN hashmap key
	 */
	private static final String TARGET_ENTITY_DN = "target_entity_dn";

	/** 
	 * The Target Entity's Type hashmap key
	 */
	private static final String TARGET_ENTITY_TYPE = "target_entity_type";
	
		
	
	/** 
	 * The attr and value data as a key-value pair. It's
	 * initialized when any event object is instantiated.
	 */
	protected Map attrValue = new HashMap();
    /**
     * EventInfo
     */
	public EventInfo() {
	}
    
	/**
	 * Returns the ITIM Event Category
	 * 
	 * @return The ITIM Event Category
	 */
	public String getITIMEventCategory() {
		// All fields live in one map; a getter returns null for any field never set, and the cast
		// fails if a key holds another type.
		return (String) attrValue.get(ITIM_EVENT_TYPE);
	}
	
	/**
	 * Gets the Entity Name
	 * 
	 * @return The entity name 
	 */
	public String getEntityName() {
		return (String) attrValue.get(ENTITY_NAME);
	}
	
	/**
	 * The Entity DN
	 * @return The Entity DN
	 */
	public String getEntityDN() {
		return (String) attrValue.get(ENTITY_DN);
	}
	
	/**
	 * Gets the Entity Type
	 * 
	 * @return The Entity Type
	 */
	public String getEntityType() {
		return (String) attrValue.get(ENTITY_TYPE);
	}
	
	/**
	 * Gets the Action
	 * 
	 * @return The action 
	 */
	public String getAction() {
		return (String) attrValue.get(ACTION);
	}	
	
	/**
	 * Gets the Initiator Name
	 * 
	 * @return The initiator name 
	 */
	public String getInitiatorName() {
		return (String) attrValue.get(INITIATOR_NAME);
	}
	
	/**
	 * Gets the Initiator DN
	 * 
	 * @return The Initiator DN
	 */
	public String getInitiatorDN() {
		return (String) attrValue.get(INITIATOR_DN);
	}
	
	/**
	 * Gets the Container Name
	 * 
	 * @return The container name
	 */
	public String getContainerName() {
		return (String) attrValue.get(CONTAINER_NAME);
	}
	
	/**
	 * Gets the Container DN
	 * 
	 * @return The container DN
	 */
	public String getContainerDN() {
		return (String) attrValue.get(CONTAINER_DN);
	}
	
	/**
	 * Gets the Result Summary
	 * 
	 * @return The result summary
	 */
	public String getResultSummary() {
		return (String) attrValue.get(RESULT_SUMMARY);
	}
	
	/**
	 * Gets the textual comments
	 * 
	 * @return textual comments
	 */	
	public String getComments() {
		return (String) attrValue.get(COMMENTS);
	}	
	
	/**
	 * Gets the workflow process id
	 * 
	 * @return The workflow process id
	 */
	public Long getProcessId() {
		// Stored as a Long, unlike the string fields; putting any other type under this key breaks
		// this cast.
		return (Long) attrValue.get(WORKFLOW_PROCESS_ID);
	}			
	
	/**
	 * Sets the ITIM Event Category
	 * 
	 * @param ITIMEventCategory The ITIM Event Category
	 */
	protected void setITIMEventCategory(String ITIMEventCategory) {
		// Each setter overwrites the previous value under its key, so the last fill call wins.
		attrValue.put(ITIM_EVENT_TYPE, ITIMEventCategory);
	}	
	

	
	/**
	 * Sets the Entity Name
	 * 
	 * @param entityName The entity name
	 */
	protected void setEntityName(String entityName) {
		attrValue.put(ENTITY_NAME, entityName);
	}
	
	/**
	 * Sets the Entity DN
	 * 
	 * @param entityDN the Entity DN
	 */
	protected void setEntityDN(String entityDN) {
		attrValue.put(ENTITY_DN, entityDN);
	}

	/**
	 * Sets the Entity Type
	 * 
	 * @param entityType The entity type
	 */
	protected void setEntityType(String entityType) {
		attrValue.put(ENTITY_TYPE, entityType);
	}
	
	/**
	 * Sets the Action
	 * 
	 * @param action The Action
	 */
	protected void setAction(String action) {
		attrValue.put(ACTION, action);
	}
	
	/**
	 * Sets the Initiator Name
	 * 
	 * @param initiatorName The initiator name
	 */
	protected void setInitiatorName(String initiatorName) {
		attrValue.put(INITIATOR_NAME, initiatorName);
	}
	
	/**
	 * Sets the Initiator DN
	 * 
	 * @param initiatorDN The Initiator DN
	 */
	protected void setInitiatorDN(String initiatorDN) {
		attrValue.put(INITIATOR_DN, initiatorDN);
	}
	
	/**
	 * Sets the Container's Name
	 * 
	 * @param containerName The Container's name
	 */
	protected void setContainerName(String containerName) {
		attrValue.put(CONTAINER_NAME, containerName);
	}
	
	/**
	 * Sets the Container's DN
	 * 
	 * @param containerDN The Container's DN
	 */
	protected void setContainerDN(String containerDN) {
		attrValue.put(CONTAINER_DN, containerDN);
	}
	
		
	/**
	 * Sets the Result Summary
	 * 
	 * @param resultSummary The result summary
	 */
	protected void setResultSummary (String resultSummary) {
		// Expected values are SUCCESS, FAILURE or SUBMITTED, but any string is accepted.
		attrValue.put(RESULT_SUMMARY, resultSummary);
	}

	/**
	 * Sets the Comments
	 * 
	 * @param comments the textual comments
	 */
	protected void setComments (String comments) {
		// A null value is stored as is, and the getter then returns null.
		attrValue.put(COMMENTS, comments);
	}
		
	/**
	 * Sets the workflow process id
	 * 
	 * @param processId The workflow process id
	 */
	public void setProcessId(Long processId) {
		// Public so callers can attach the process id after a fill method.
		attrValue.put(WORKFLOW_PROCESS_ID, processId);
	}			
	
	/**
	 * Gets the Target Entity's Name. This field value may or may
	 * not be applicable depending upon an event's context.
	 * 
	 * @return The Target Entity's name. This value may be
	 * blank depending upon an event's context.
	 */
	public String getTargetEntityName() {
		// No fill method in these subclasses sets the target fields, so they return null unless
		// set directly.
		return (String) attrValue.get(TARGET_ENTITY_NAME);
	}
	/**
	 * Gets the Target Entity's DN. This field value may or may
	 * not be applicable depending upon an event's context.
	 * 
	 * @return The Target Entity's DN. This value may be
	 * blank depending upon an event's context.
	 */
	public String getTargetEntityDN() {
		return (String) attrValue.get(TARGET_ENTITY_DN);
	}
	
	/**
	 * Gets the Target Entity's Type. This field value may or may
	 * not be applicable depending upon an event's context.
	 * 
	 * @return The Target Entity's Type. This value may be
	 * blank depending upon an event's context.
	 */
	public String getTargetEntityType() {
		return (String) attrValue.get(TARGET_ENTITY_TYPE);
	}
	/**
	 * Sets the Target Entity's Name
	 * 
	 * @param targetEntityName The Target Entity's Name. This value may be
	 * blank depending upon an event's context.
	 */
	protected void setTargetEntityName(String targetEntityName) {
		attrValue.put(TARGET_ENTITY_NAME, targetEntityName);
	}
	/**
	 * Sets the Target Entity's DN
	 * 
	 * @param targetEntityDN The Target Entity's DN. This value may be
	 * blank depending upon an event's context.
	 */
	protected void setTargetEntityDN(String targetEntityDN) {
		attrValue.put(TARGET_ENTITY_DN, targetEntityDN);
	}
	
	/**
	 * Sets the Target Entity's Type
	 * 
	 * @param targetEntityType The Target Entity's Type. This value may be
	 * blank depending upon an event's context.
	 */
	public void setTargetEntityType(String targetEntityType) {
		// Public unlike the other target setters, so callers outside the class can set the type.
		attrValue.put(TARGET_ENTITY_TYPE, targetEntityType);
	}
}
