package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.io.Serializable;

/**
 * Instances of this object define an action of provisioning an account.
 * This action can be stored as data because it contains only
 * serializable, state data.
 */
public class ProvisionAccount
    implements IAccountAction, Serializable
{    
    /**
     * Stays null until set; toString then prints "null" for it.
     */
    private AttributeValues attributeValues = null;
    
    private DistinguishedName customProcessDN = null;

    /**
     * Constructor
     */
    public ProvisionAccount()
    {                
    }

    
    /**
     * Adds a attribute values object.  Replaces any attribute values previous provided.
     * 
     * @param attributeValues
     */
    public void setAttributeValues (AttributeValues attributeValues)
    {
        // Keeps the given reference as is, so later changes by the caller show up here, and null
        // is accepted.
        this.attributeValues = attributeValues;
    }
    
    /**
     * Gets the attribute values
     * 
     * @return The attribute values
     */
    public AttributeValues getAttributeValues ()
    {
        return attributeValues;
    }

    /**
     * Gets the action type.
     * 
     * @return The action type code
     */
	public int getActionType() {
		// Always 0 for provisioning; other account actions use other codes.
		return PROVISION;
	}


	/**
	 * @return The custom process DN
	 */
	public DistinguishedName getCustomProcessDN() {
		return customProcessDN;
	}


	/**
	 * @param customProcessDN The custom process DN
	 */
	public void setCustomProcessDN(DistinguishedName customProcessDN) {
		this.customProcessDN = customProcessDN;
	}
    
    /**
     * @return A string representation of this object
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("\nProvision account action:");
        buff.append("\nattribute values: ");
        buff.append(attributeValues);
        // The DN line is left out, not printed as null, when no custom process is set.
        if (customProcessDN != null) {
            buff.append("\ncustom process DN: ");
            buff.append(customProcessDN);
        }
    	return buff.toString();
    }   
}
