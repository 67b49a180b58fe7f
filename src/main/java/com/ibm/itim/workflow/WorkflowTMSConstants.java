/*
 * Defines string keys for workflow messages, which the interface's own comment calls TMS message
 * keys; as interface fields they are implicitly public, static and final. The keys form three
 * groups. The first covers work item existence, database access, owner lists, locking, unlocking,
 * delegation, completion and deferral. The second holds audit keys for lock, unlock, delegate and
 * defer. The last is a single automatic approval audit key.
 */
package com.ibm.itim.workflow;

/**
 * Workflow TMS message keys.
 */
public interface WorkflowTMSConstants {
    /**
     * Most values are the package name followed by the constant's own name, so a key string found
     * in a message can be traced back to its constant. Changing a value changes the key that any
     * lookup by that constant uses.
     */
    public static final String WORKITEM_DOES_NOT_EXIST_I  = "com.ibm.itim.workflow.WORKITEM_DOES_NOT_EXIST_I";
	public static final String WORKITEM_DB_NOT_AVAILABLE_E = "com.ibm.itim.workflow.WORKITEM_DB_NOT_AVAILABLE_E"; 
	public static final String WORKITEM_OWNER_LIST_NOT_FOUND_E = "com.ibm.itim.workflow.WORKITEM_OWNER_LIST_NOT_FOUND_E";
	public static final String WORKITEM_LOCK_FAIL_NOT_OWNER_E = "com.ibm.itim.workflow.WORKITEM_LOCK_FAIL_NOT_OWNER_E";
	public static final String WORKITEM_UNLOCK_FAIL_NOT_OWNER_E = "com.ibm.itim.workflow.WORKITEM_UNLOCK_FAIL_NOT_OWNER_E";
	public static final String WORKITEM_UNLOCK_FAIL_ITEMUNLOCKED_I = "WORKITEM_UNLOCK_FAIL_ITEMUNLOCKED_I";
	public static final String WORKITEM_DELEGATE_FAIL_NEWUSER_NOT_OWNER_E = "com.ibm.itim.workflow.WORKITEM_DELEGATE_FAIL_NEWUSER_NOT_OWNER_E";
	public static final String WORKITEM_DELEGATE_FAIL_LOCKED_E = "com.ibm.itim.workflow.WORKITEM_DELEGATE_FAIL_LOCKED_E";
	public static final String WORKITEM_COMPLETE_FAIL_NOT_OWNER_E = "com.ibm.itim.workflow.WORKITEM_COMPLETE_FAIL_NOT_OWNER_E";
	public static final String WORKITEM_DEFER_FAIL_NOT_OWNER_E = "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_NOT_OWNER_E";
	public static final String WORKITEM_DEFER_TIME_TOO_BIG_W = "com.ibm.itim.workflow.WORKITEM_DEFER_TIME_TOO_BIG_W";
	public static final String WORKITEM_DEFER_FAIL_ALREADY_PROCESSED_E = "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_ALREADY_PROCESSED_E";
	public static final String WORKITEM_DEFER_FAIL_UNSUPPORTED_E = "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_UNSUPPORTED_E";
	public static final String WORKITEM_DEFER_FAIL_GENERAL_E = "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_GENERAL_E";
	public static final String WORKITEM_DEFER_FAIL_LOCKED_E = "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_LOCKED_E";
	/**
	 * This covers the same condition as the first key in this group but is a separate key,
	 * differing from it only in the final suffix letter.
	 */
	public static final String WORKITEM_DOES_NOT_EXIST_E = "com.ibm.itim.workflow.WORKITEM_DOES_NOT_EXIST_E";
	
	/**
	 * There is one audit key for each of the lock, unlock, delegate and defer operations.
	 * Completion has failure keys above but no audit key here.
	 */
	public static final String WORKITEM_LOCK_AUDIT_I = "com.ibm.itim.workflow.WORKITEM_LOCK_AUDIT_I";
	public static final String WORKITEM_UNLOCK_AUDIT_I = "com.ibm.itim.workflow.WORKITEM_UNLOCK_AUDIT_I";
	public static final String WORKITEM_DELEGATE_AUDIT_I = "com.ibm.itim.workflow.WORKITEM_DELEGATE_AUDIT_I";	
	public static final String WORKITEM_DEFER_AUDIT_I = "com.ibm.itim.workflow.WORKITEM_DEFER_AUDIT_I";
	
	public static final String AUTOMATIC_APPROVAL_AUDIT_I = "com.ibm.itim.workflow.AUTOMATIC_APPROVAL_AUDIT_I";
}
