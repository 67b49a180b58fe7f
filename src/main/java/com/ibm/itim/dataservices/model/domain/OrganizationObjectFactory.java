package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.result.ObjectFactory;

import java.util.Map;

/**
 * Organization Object Factory.
 */
class OrganizationObjectFactory implements ObjectFactory {

    private ObjectProfile objProfile;
    private String profileName;
    private DistinguishedName tenantDN;
    private Map mapAttrs;

    /**
     * Construct an Organization Object Factory.
     */
    public OrganizationObjectFactory(DistinguishedName tenantDN, ObjectProfile profle) {
        
        this.tenantDN = tenantDN;
        objProfile = profle;
        // The profile must not be null; its name and attribute map are read once here and shared
        // by every object this factory creates.
        profileName = objProfile.getName();
        mapAttrs = objProfile.getAttributeMap();
    }


    /**
     * Create an OrganizationEntity object from an LDAP object
     * 
     * @param searchResult
     *            the ldap object
     * 
     * @return an OrganizationEntity object
     */
    public Object createObject(LDAPObject searchResult) {
    	
        DistinguishedName orgDN = new DistinguishedName(searchResult.getDN());
        // The returned object classes are discarded.
        searchResult.getObjectClasses();

        // the organization name comes from the profile's naming attribute
        String orgName = searchResult.getAttribute(objProfile.getNameAttribute()).getString();
        AttributeValues values = searchResult.getAttributeValues();

        // setting search results for all the other attributes
        Organization organization = new Organization(orgDN, profileName, orgName, values, mapAttrs);

        // creating the OrganizationEntity object
        OrganizationEntity orgEntity = new OrganizationEntity(objProfile, organization);

        // return the entity
        return orgEntity;
    }

}
