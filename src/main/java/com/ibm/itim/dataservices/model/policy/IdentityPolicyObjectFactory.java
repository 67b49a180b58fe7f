/*
 * Turns an LDAP entry into an IdentityPolicyEntity by building an IdentityPolicy from the entry's
 * distinguished name, its policy item name and the full set of its attribute values.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.result.ObjectFactory;

/**
 * ObjectFactory implementation for IdentityPolicyEntity objects
 */
class IdentityPolicyObjectFactory implements ObjectFactory {

    public IdentityPolicyObjectFactory() {
    }

    /* (non-Javadoc)
     * @see com.ibm.itim.dataservices.result.ObjectFactory#createObject(com.ibm.itim.dataservices.ldap.LDAPObject)
     */
    public Object createObject(LDAPObject ldapObj) {
       // The distinguished name is rebuilt from the entry's DN string.
       DistinguishedName newDN = new DistinguishedName(ldapObj.getDN());
       // The policy's name is taken from the string value of the erpolicyitemname attribute.
       String name = ldapObj.getAttribute("erpolicyitemname").getString();
       // All of the entry's attribute values are passed into the policy along with its DN and
       // name.
       IdentityPolicy policy = new IdentityPolicy(newDN, name, ldapObj.getAttributeValues());
       return new IdentityPolicyEntity(policy);
    }

}
