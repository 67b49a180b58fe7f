/*
 * Models a business unit as an organizational container whose only added state is a supervisor,
 * stored as a string under the ersupervisor attribute and turned back into a DistinguishedName on
 * read.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.Map;

public class BusinessUnit extends OrganizationalContainer
{
	BusinessUnit(String profileName, AttributeValues attributes)
	{
		super(profileName, attributes);		
	}

	BusinessUnit(DistinguishedName dn, String profileName, String name, AttributeValues attributes, Map mapAttrs)
	{
		super(dn, profileName, name, attributes, mapAttrs);	
	}
	
	/**
	 * @return the supervisor.
	 */
	public DistinguishedName getSupervisor()
	{
		AttributeValue av = getAttribute(BU_ATTR_SUPERVISOR);
		
		// With no supervisor attribute set, the method returns null rather than an empty name.
		if (av != null)
			return new DistinguishedName(av.getString());
		
		return null;
	}
	
	/**
	 * @param supervisor The supervisor to set.
	 */
	public void setSupervisor(DistinguishedName supervisor)
	{
		// A null supervisor removes the attribute, so a later getSupervisor returns null.
		if (supervisor != null)
			setAttribute(new AttributeValue(BU_ATTR_SUPERVISOR, supervisor.getAsString()));
		else
			removeAttribute(BU_ATTR_SUPERVISOR);
		
	}
	
	/** Name of the supervisor attribute. */
	public static final String BU_ATTR_SUPERVISOR = "ersupervisor";
	
	
}
