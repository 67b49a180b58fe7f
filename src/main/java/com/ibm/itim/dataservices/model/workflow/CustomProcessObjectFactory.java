/*
 * Turns one directory search result into a CustomProcessEntity whose CustomProcess holds the entry
 * DN and all of the entry's attribute values.
 */
package com.ibm.itim.dataservices.model.workflow;

import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.result.ObjectFactory;

/**
 * ObjectFactory implementation for CustomProcessEntity objects
 */
class CustomProcessObjectFactory implements ObjectFactory {

    public Object createObject(LDAPObject ldapObj) {
        DistinguishedName newDN = new DistinguishedName(ldapObj.getDN());
        return new CustomProcessEntity(new CustomProcess(newDN, ldapObj.getAttributeValues()));
    }
}
