/*
 * Turns LDAP entries found in a search into service entities. Built with a profile, it names and
 * builds every entry as a plain Service under that profile. Built without one, it chooses per
 * entry from the object classes: a hosted service, the ITIMService profile, or a profile found by
 * class, each looked up under the tenant DN. In that mode the lookups overwrite the factory's own
 * fields, so those fields carry over from one createObject call to the next.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.result.ObjectFactory;

import java.util.Collection;
import java.util.Map;

/**
 * An entity factory that constructs service entities from LDAP objects.
 */
class ServiceObjectFactory implements ObjectFactory
{
	private Map mapAttrs;
	private ObjectProfile objProfile;

	private DistinguishedName tenantDN;
	private String profileName;
	private String nameAttribute;
	private boolean isProfileSearch = false;
	private AttributeValue attr;

	/**
	 * A non-null profile fixes the map, name attribute and profile name once. With null, these
	 * fields stay null until createObject fills them.
	 */
	public ServiceObjectFactory(DistinguishedName tenantDN, ObjectProfile profile )
	{
		this.tenantDN = tenantDN;
		this.objProfile = profile;
		if (profile != null)
		{
			isProfileSearch = true;
			this.mapAttrs = objProfile.getAttributeMap();
			this.nameAttribute = objProfile.getNameAttribute();
			this.profileName = objProfile.getName();
		}
	}

	public Object createObject(final LDAPObject ldapObj)
	{
		Object returnObject = null;
		String entityName = "";
		DistinguishedName newDN = new DistinguishedName(ldapObj.getDN());

		if (!isProfileSearch)
		{
			Collection objClasses = ldapObj.getObjectClasses();
			// erHostedService is tested first, so an entry carrying both classes becomes a
			// HostedServiceEntity. Its profile name comes from the entry's own profile attribute,
			// not from a field.
			if ( LdapUtil.containsIgnoreCase(objClasses, "erHostedService") )
			{
				AttributeValue attr = ldapObj.getAttribute("erservicename");
				entityName = attr == null? "" : attr.getString();

				attr = ldapObj.getAttribute(HostedService.HOSTED_ATTR_SERVICE_PROFILE);
				String hostProfileName = attr == null? "" : attr.getString();
				
				ObjectProfile hostProfile = ProfileLocator.getProfileByName(tenantDN, hostProfileName);
				// When no profile is found, the hosted service gets a null attribute map.
				Map hostAttrs = hostProfile == null? null : hostProfile.getAttributeMap();
				HostedService hservice = new HostedService(newDN,hostProfileName,entityName,ldapObj.getAttributeValues(),hostAttrs);
				returnObject = new HostedServiceEntity(hservice);
			}
			else if ( LdapUtil.containsIgnoreCase(objClasses, "erITIMService") )
			{
				// These branches overwrite the factory's fields, so each sets the profile and map
				// that it uses.
				profileName = "ITIMService";

				AttributeValue attr = ldapObj.getAttribute("erservicename");
				entityName = attr == null? "" : attr.getString();

				objProfile = ProfileLocator.getProfileByName(tenantDN, profileName);
				mapAttrs = objProfile == null? null : objProfile.getAttributeMap();

				Service serv = new Service(newDN,profileName,entityName,ldapObj.getAttributeValues(),mapAttrs);
				returnObject = new ServiceEntity(objProfile,serv);
			}
			else 
			{
				objProfile = ProfileLocator.getProfileByClass(tenantDN, "Service", objClasses);
				
				// With no matching profile, the service is built with no profile name and map.
				if (objProfile != null)
				{
					profileName = objProfile.getName();
					nameAttribute = objProfile.getNameAttribute();
					mapAttrs = objProfile.getAttributeMap();

					// entityName stays empty when the entry lacks the profile's name attribute.
					// With no matching profile at all, it is never set.
					AttributeValue attr = ldapObj.getAttribute(nameAttribute);
					entityName = attr == null? "" : attr.getString();
				}
				else
				{
					// These are reset so values from an earlier entry do not carry into this one.
					// nameAttribute is not reset, but this path does not read it.
					profileName = null;
					mapAttrs = null;
				}
				
				Service unit = new Service(newDN,profileName,entityName,ldapObj.getAttributeValues(),mapAttrs);
				returnObject = new ServiceEntity(objProfile,unit);
			}
		}
		else
		{
			// In profile mode every entry uses the constructor's profile. For example, with name
			// attribute erservicename and an entry holding erservicename=Mail, the Service is
			// named Mail.
			AttributeValue attr = ldapObj.getAttribute(nameAttribute);
			entityName = attr == null? "" : attr.getString();

			Service unit = new Service(newDN,profileName,entityName,ldapObj.getAttributeValues(),mapAttrs);
			returnObject = new ServiceEntity(objProfile,unit);
		}
		return returnObject;
	}
}
