/*
 * Turns an LDAP result entry into a BusinessPartnerOrgEntity. The constructor reads the profile's
 * attribute map and name once. Each createObject call then builds a BusinessPartnerOrg from the
 * entry's DN, name value and attribute values, and wraps it with the same profile.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.result.ObjectFactory;

import java.util.Map;

/**
 * This class creates the BusinessPartnerOrgEntity object from an
 * LDAP result.
 *
 */
class BusinessPartnerOrgObjectFactory implements ObjectFactory {
	private ObjectProfile objProfile;
	private String profileName;
	private DistinguishedName tenantDN;
	private Map mapAttrs;

	public BusinessPartnerOrgObjectFactory(DistinguishedName baseDN, ObjectProfile oprof) {
		this.tenantDN = baseDN;
		this.objProfile = oprof;
		this.mapAttrs = objProfile.getAttributeMap();
		this.profileName = objProfile.getName();
	}

	public Object createObject(LDAPObject ldapObj) {
		DistinguishedName newDN = new DistinguishedName(ldapObj.getDN());
		// The organisation name comes from whichever attribute the profile declares as its name
		// attribute, taken as a string.
		String buName = ldapObj.getAttribute(objProfile.getNameAttribute()).getString();
		BusinessPartnerOrg unit = new BusinessPartnerOrg(newDN,profileName,buName,ldapObj.getAttributeValues(), mapAttrs);
		return new BusinessPartnerOrgEntity(objProfile, unit);
	}
}
