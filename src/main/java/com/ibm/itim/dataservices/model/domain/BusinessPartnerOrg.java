package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.Map;

/**
 * Object model representing a business partner organization.
 */
public class BusinessPartnerOrg extends OrganizationalContainer
{
	/**
	 * Used by importer; do not use
	 */
	public BusinessPartnerOrg(AttributeValues attributes)
	{
		// Passes a null profile name to the superclass.
		super(null, attributes);
		setNameAttribute(BPORG_ATTR_NAME);
	}
	
	/**
	 * Used by importer; do not use
	 */
	public BusinessPartnerOrg(String profileName, AttributeValues attributes)
	{
		super(profileName, attributes);
		setNameAttribute(BPORG_ATTR_NAME);
	}
	
	/**
	 * Package-private; does not set the name attribute.
	 */
	BusinessPartnerOrg(DistinguishedName dn, String profileName, String name, AttributeValues customAttributes, Map mapAttrs)
	{
		super(dn, profileName, name, customAttributes, mapAttrs);
	}

	
	//---------------------------------------------------------------------------------------
	// methods for attribute BPORG_ATTR_STATUS
	//---------------------------------------------------------------------------------------
	
	/**
	 * Returns the business partner organization status.
	 * @return The business partner organization status.
	 */
	public int getStatus()
	{
		// A missing status reads as ACTIVE_STATUS.
		AttributeValue status = getAttribute(BPORG_ATTR_STATUS);
		if (status == null)
			return ACTIVE_STATUS;
		return status.getInt();
	}

	/**
	 * Suspends the business partner organization.
	 */
	public void suspend()
	{
		// Unlike Account.suspend, neither this nor restore records a status change date.
		AttributeValue status = new AttributeValue(BPORG_ATTR_STATUS, INACTIVE_STATUS);
		setAttribute(status);
	}
	
	/**
	 * Restores the business partner organization.
	 */
	public void restore()
	{
		AttributeValue status = new AttributeValue(BPORG_ATTR_STATUS, ACTIVE_STATUS);
		setAttribute(status);		
	}

 //---------------------------------------------------------------------------------------
 // constants
 //--------------------------------------------------------------------------------------- 
	
	/** name of the sponsor attribute */
	public static final String BU_ATTR_SPONSOR = "ersponsor";
	
	/** The name of the attribute storing the organization name */
	public static String BPORG_ATTR_NAME = "ou";
	/** Name for the busines partner org status attribute. */
	public static final String BPORG_ATTR_STATUS = "erbporgstatus";
	/** Status for an active business partner organization. */
	public static final int ACTIVE_STATUS = 0;
	/** Status for a suspended business partner organization. */
	public static final int INACTIVE_STATUS = 1;

}
