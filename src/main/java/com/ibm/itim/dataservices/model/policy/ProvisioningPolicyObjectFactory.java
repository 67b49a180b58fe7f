package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.result.ObjectFactory;

/**
 * Creates provisioning policy entities from LDAP objects.
 */
class ProvisioningPolicyObjectFactory implements ObjectFactory {

    public ProvisioningPolicyObjectFactory() {}

    /**
     * Builds a policy entity from one LDAP entry. The DN is taken from the entry, the name from
     * the erpolicyitemname attribute, and all attribute values are passed to the policy.
     */
    public Object createObject(LDAPObject ldapObj) {

        // Create the DistinguishedName object
        DistinguishedName newDN = new DistinguishedName(ldapObj.getDN());

        String name = ldapObj.getAttribute("erpolicyitemname").getString();

        // Finally, create the policy and wrap it in an entity
        ProvisioningPolicy policy = new ProvisioningPolicy(newDN, name, ldapObj.getAttributeValues());
        return new ProvisioningPolicyEntity(policy);

    }
}
