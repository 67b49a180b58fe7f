package com.ibm.itim.apps.ejb.policy;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.PrivilegeRuleConstants;

import java.io.Serializable;
import java.util.Collection;

/**
 * Data transfer object for IPrivilegeRule
 */
public class PrivilegeRuleInfo implements Serializable, PrivilegeRuleConstants {
	/**
	 * The privilege types as the join directive editor names them: a change never or always
	 * generates an alert, or a higher or a lower number grants more privileges.
	 */
	public static final int NEVER_GENERATE_ALERT = GRANTALL;
	public static final int ALWAYS_GENERATE_ALERT = REVOKEALL;
	public static final int NUMERIC_ORDER_HIGHER = HIGHER;
	public static final int NUMERIC_ORDER_LOWER = LOWER;

	/**
	 * dn is not set by the full constructor; it stays null until setDN is called.
	 */
	private DistinguishedName dn = null;
	/**
	 * Default privilege type is 1, and the no-argument constructor keeps it.
	 */
	private int privilegeType = 1;
	private Collection precedenceSequence = null;
	/**
	 * attributeName starts as "", but the full constructor and setter accept null.
	 */
	private String attributeName = "";
	
	public PrivilegeRuleInfo()
	{
	}
	
	/**
	 * Constructor with all items.
	 * 
	 * @param attribute
	 * @param privType
	 * @param precedenceSequence
	 */
	public PrivilegeRuleInfo(
					String attribute,
					int privType,
					Collection precedenceSequence)
	{
		this.setAttributeName(attribute);
		// No range check is made, so any int is stored as the privilege type.
		this.setPrivilegeType(privType);
		this.setPrecedenceSequence(precedenceSequence);
	}

	/**
	 * Returns the privilegeType.
	 * @return int
	 */
	public int getPrivilegeType()
	{
		return privilegeType;
	}

	/**
	 * Sets the privilegeType.
	 * @param privilegeType The privilegeType to set
	 */
	public void setPrivilegeType(int privilegeType)
	{
		this.privilegeType = privilegeType;
	}

	/**
	 * Returns the precedenceSequence.
	 * @return Collection
	 */
	public Collection getPrecedenceSequence()
	{
		return precedenceSequence;
	}

	/**
	 * Sets the precedenceSequence.
	 * @param cNodes The precedenceSequence to set
	 */
	public void setPrecedenceSequence(Collection cNodes)
	{
		// The collection reference is stored as given, and later changes by the caller are seen
		// through the getter.
		this.precedenceSequence = cNodes;
	}

	/**
	 * @return the dn of the privilege rule associated with this info
	 */
	public DistinguishedName getDN() 
	{
		return dn;
	}

	/** 
	 * @param dn to be set as the dn of the privilege rule associated with this info 
	 */
	public void setDN(DistinguishedName dn) 
	{
		this.dn = dn;
	}
	
	/**
	 * Returns the attributeName.
	 * @return String
	 */
	public String getAttributeName() 
	{
		return attributeName;
	}

	/**
	 * Sets the attributeName.
	 * @param attributeName The attributeName to set
	 */
	public void setAttributeName(String attributeName) 
	{
		this.attributeName = attributeName;
	}

}
