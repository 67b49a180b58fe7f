/*
 * Holds one attribute value change with its operation, privilege action and presence codes; the
 * package-private constructor sets every field and getters read them back, with no setters.
 */
package com.ibm.itim.apps.ejb.policy.simulation;

class AttributeValueDataObject
{
	/**
	 * Never read by any getter here; like the other strings, its empty default is replaced by the
	 * constructor argument, which may be null.
	 */
	private String changeID = "";
	private String attr_name = "";
	private String attr_value = "";
	private int operation_type;
	private int privilege_action_type;
	private int attr_value_presence;
	
	AttributeValueDataObject(
			String id, 
			String name, 
			String value, 
			int operationType, 
			int privilegeType,
			int valuePresence)
	{
		changeID = id;
		attr_name = name;
		attr_value = value;
		operation_type = operationType;
		privilege_action_type = privilegeType;
		attr_value_presence = valuePresence;
	}
	
	String getAttributeName()
	{
		return this.attr_name;
	}
	
	String getAttributeValue()
	{
		return this.attr_value;
	}
	
	int getOperationType()
	{
		return this.operation_type;
	}
	
	int getPrivilegeActionType()
	{
		return this.privilege_action_type;
	}
	
	int getAttributeValuePresence()
	{
		return this.attr_value_presence;
	}
}
