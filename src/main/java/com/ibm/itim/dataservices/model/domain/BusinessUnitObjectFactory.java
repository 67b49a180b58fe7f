/*
 * Converts LDAP entries into BusinessUnitEntity objects for one object profile. Entries whose
 * object classes include erLocationItem, matched ignoring case, become a Location and all others
 * an OrganizationalUnit. Both are built from the entry's DN, the profile name, the value of the
 * profile's name attribute and the profile's attribute map.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.result.ObjectFactory;

import java.util.Collection;
import java.util.Map;

class BusinessUnitObjectFactory implements ObjectFactory {

    private ObjectProfile objProfile = null;
    private String profileName = null;
    private DistinguishedName tenantDN = null;
    private Map mapAttrs = null;

    /**
     * Reads the profile name and attribute map once here so every createObject call reuses them; p
     * must not be null.
     */
    public BusinessUnitObjectFactory(final DistinguishedName tDN, final ObjectProfile p) {
        tenantDN = tDN;
        objProfile = p;
        profileName = objProfile.getName();
        mapAttrs = objProfile.getAttributeMap();
    }

    /**
     * Reads the name attribute and calls getString on it without a null check, so each entry is
     * expected to carry the profile's name attribute.
     */
    public Object createObject(LDAPObject ldapObj) {

        Object returnObject = null;
        DistinguishedName aDN = new DistinguishedName(ldapObj.getDN());
        Collection objClasses = ldapObj.getObjectClasses();
        // if true, it is a location
        if (LdapUtil.containsIgnoreCase(objClasses, "erLocationItem")) {
            String nameVal = ldapObj.getAttribute(objProfile.getNameAttribute()).getString();
            Location loc = new Location(aDN, profileName, nameVal, ldapObj.getAttributeValues(), mapAttrs);
            returnObject = new BusinessUnitEntity(objProfile, loc);
        } else { // it is an organization unit
            String nameVal = ldapObj.getAttribute(objProfile.getNameAttribute()).getString();
            OrganizationalUnit orgUnit = new OrganizationalUnit(aDN, profileName, nameVal, ldapObj
                    .getAttributeValues(), mapAttrs);
            returnObject = new BusinessUnitEntity(objProfile, orgUnit);
        }
        return returnObject;
    }
}
