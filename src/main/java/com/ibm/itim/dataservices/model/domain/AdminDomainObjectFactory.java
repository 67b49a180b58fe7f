package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.result.ObjectFactory;

import java.util.Map;

/**
 * Defines a factory class for creating AdminDomainEntity objects
 * from LDAPObject objects.
 */
class AdminDomainObjectFactory implements ObjectFactory {

	/**
	 * The profile is fixed at construction. Every object this factory produces shares it.
	 */
	private ObjectProfile objProfile;

	private Map mapAttrs;

	private String profileName;

	/**
	 * This is stored but not read by createObject.
	 */
	private DistinguishedName tenantDN;

	/**
	 * Initializes the factory to create new AdminDomainEntity objects from
	 * LDAPObject objects within the given tenant organization
	 */
	public AdminDomainObjectFactory(DistinguishedName tenantDN, ObjectProfile profile) {
		this.tenantDN = tenantDN;
		this.objProfile = profile;
		// The profile name and attribute map are taken once here. A null profile fails right away
		// in the constructor, not later during creation.
		this.profileName = this.objProfile.getName();
		this.mapAttrs = this.objProfile.getAttributeMap();
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.dataservices.result.ObjectFactory#createObject(com.ibm.itim.dataservices.ldap.LDAPObject)
	 */
	public Object createObject(LDAPObject ldapObj) {
		// The display name comes from the profile's naming attribute. An entry without that
		// attribute fails here, before any object is built.
		String buName = ldapObj.getAttribute(this.objProfile.getNameAttribute()).getString();
		DistinguishedName newDN = new DistinguishedName(ldapObj.getDN());
		// The same attribute map instance is handed to every AdminDomain built by this factory.
		AdminDomain unit = new AdminDomain(newDN, this.profileName, buName, ldapObj.getAttributeValues(), mapAttrs);
		AdminDomainEntity unitEntity = new AdminDomainEntity(this.objProfile, unit);
		return unitEntity;
	}
}
