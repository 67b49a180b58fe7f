package com.ibm.itim.apps.ejb.policy.simulation;

import java.io.Serializable;

/**
 * One attribute value change in a preview. The old and new values and the type codes are kept as
 * given, with no validation.
 */
public class PPPreviewAttributeValueOperation implements Serializable {
	
	private String oldValue = null;
	private String newValue = null;
	
	/**
	 * Both types stay -1 until set, which matches none of the constants below.
	 */
	private int operationType = -1;
	private int privilegeActionType = -1;
	
	// Possible privilege action types
	public static final int GRANT			= 1; //indicates that this operation should result in a grant
	public static final int REVOKE 		= 2; //indicates that this operation should result in a revoke
	
	// Possible operation types
	public static final int ADD   = 0;
	public static final int REMOVE = 1;
	public static final int REPLACE = 2;
	
	/**
	 * Returns the proposed 'new' value for this attribute
	 */
	public String getNewValue() {
		return newValue;
	}
	/**
	 * Sets the proposed 'new' value for this attribute.
	 */
	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}
	/**
	 * Returns the 'old' value for this attribute.  
	 * This value indicates the value of the attribute before the policy change is 
	 * applied.
	 */
	public String getOldValue() {
		return oldValue;
	}
	/**
	 * Sets the 'old' value for this attribute.  
	 * This value indicates the value of the attribute before the policy change is applied.
	 */
	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}
	/**
	 * Returns the operation that will be done on the attribute.
	 */
	public int getOperationType() {
		return operationType;
	}
	/**
	 * Sets the operation that will be done on the attribute.
	 * The operations that are currently supported are ADD, REMOVE, REPLACE
	 */
	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}
	/**
	 * Returns the privilege/action category that pertains to this operation
	 */
	public int getPrivilegeActionType() {
		return privilegeActionType;
	}
	/**
	 * Sets the privilege/action category that pertains to this operation
	 */
	public void setPrivilegeActionType(int privilegeActionType) {
		this.privilegeActionType = privilegeActionType;
	}
}
