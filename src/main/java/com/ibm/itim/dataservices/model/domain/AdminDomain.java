package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.xml.objectstream.Importable;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Object model representing an administrative domain.
 */
public class AdminDomain extends OrganizationalContainer implements Importable
{
	/**
	 * Used by importer; do not use
	 */
	public AdminDomain(AttributeValues attributes)
	{
		// This constructor fixes the profile name to "AdminDomain".
		super(PROFILE_NAME, attributes);
		setNameAttribute(DOMAIN_ATTR_NAME);
	}
	
	/**
	 * Used by importer; do not use
	 */
	public AdminDomain(String profileName, AttributeValues attributes)
	{
		super(profileName, attributes);
		setNameAttribute(DOMAIN_ATTR_NAME);
	}
	
	/**
	 * Package-private; does not set the name attribute.
	 */
	AdminDomain(DistinguishedName dn, String profileName, String name,
				AttributeValues customAttributes, Map mapAttrs)
	{
		super(dn, profileName, name, customAttributes, mapAttrs);
	}

	//---------------------------------------------------------------------------------------
	// Methods for DOMAIN_ATTR_ADMINISTRATOR
	//---------------------------------------------------------------------------------------
	
	/**
	 * Returns the administrator DN or an empty Collection if there is no administrator.
	 * @return A Collection of DistinguishedName objects
	 */
	public Collection getAdministrator()
	{
		// Stored values are DN strings, and each becomes a new DistinguishedName. A missing
		// attribute gives an empty Vector, never null.
		AttributeValue av = getAttribute(DOMAIN_ATTR_ADMINISTRATOR);
		
		if (av != null)
		{
			Collection col = av.getValues();
			Collection rtnCol = new Vector(col.size());
			Iterator it = col.iterator();
			while(it.hasNext())
			{
				String s = (String) it.next();
				rtnCol.add(new DistinguishedName(s));
			}

			return rtnCol;
		}
		
		return new Vector(0);
	}

	/**
	 * Set the Administrator
	 * @param personDNs The Distinguished Names of the admin objects.
	 */
	public void setAdministrator(Collection personDNs)
	{
		// Replaces the whole list with the DNs' string forms in iteration order. Duplicates are
		// kept, unlike in addAdministrator.
		Iterator it = personDNs.iterator();
		Collection dns = new Vector(personDNs.size());
		while(it.hasNext())
		{
			DistinguishedName personDN = (DistinguishedName) it.next();
			dns.add(personDN.toString());
		}
		
		setAttribute(new AttributeValue(DOMAIN_ATTR_ADMINISTRATOR, dns));
	}
	

	/**
	 * Membership is tested on the exact string form of the DN, so adding a DN already listed
	 * changes nothing. If the attribute exists without a value collection, nothing is added.
	 */
	public void addAdministrator(DistinguishedName personDN)
	{
		AttributeValue attr = getAttribute(DOMAIN_ATTR_ADMINISTRATOR);
		if (attr != null) 
        {
            Collection personDNs = attr.getValues();
            if (personDNs != null)
			{
            	if (personDNs.contains(personDN.toString()))
            		return;
            		
            	//only add the new admin if it does not exist
            	personDNs.add(personDN.toString());
            	setAttribute(new AttributeValue(DOMAIN_ATTR_ADMINISTRATOR, personDNs));
			}
            
        }
		else
		{
			// With no attribute yet, the first administrator is stored as a single value.
			addAttribute(new AttributeValue(DOMAIN_ATTR_ADMINISTRATOR, personDN.toString()));
		}
	}
	
	/**
	 * Does nothing when the attribute is missing or the DN's string form is not listed.
	 */
	public void removeAdministrator(DistinguishedName personDN)
	{
		AttributeValue attr = getAttribute(DOMAIN_ATTR_ADMINISTRATOR);
		if (attr != null) 
        {
            Collection personDNs = attr.getValues();
            if (personDNs != null)
			{
            	if (! personDNs.contains(personDN.toString()))
            		return;
            		
            	//only remove the admin if it exists
            	personDNs.remove(personDN.toString());
            	setAttribute(new AttributeValue(DOMAIN_ATTR_ADMINISTRATOR, personDNs));
			}
            
        }
	}

	//---------------------------------------------------------------------------------------
	// Constants
	//---------------------------------------------------------------------------------------	
	
	
	
	/** Name of the attribute representing the name of the domain. */
	public static String DOMAIN_ATTR_NAME = "ou";
	/** Name of the attribute representing the administrator. */
	public static String DOMAIN_ATTR_ADMINISTRATOR = "eradministrator";
	
	private static String PROFILE_NAME = "AdminDomain";
}
