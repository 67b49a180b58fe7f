/*
 * Turns one LDAP entry into a HostSelectionPolicyEntity: the entry's DN, its erpolicyitemname
 * attribute and all of its attribute values build a HostSelectionPolicy, which the returned entity
 * wraps.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.result.ObjectFactory;

/**
 * Object factory to create host selection policy.
 */
class HostSelectionPolicyObjectFactory implements ObjectFactory
{
    public HostSelectionPolicyObjectFactory()
    {
        super();
    }

    public Object createObject( LDAPObject ldapObj )
    {
        DistinguishedName newDN = new DistinguishedName( ldapObj.getDN() );
        String name = ldapObj.getAttribute( "erpolicyitemname" ).getString();
        HostSelectionPolicy policy = new HostSelectionPolicy( newDN, name,
                ldapObj.getAttributeValues() );

        return new HostSelectionPolicyEntity( policy );
    }
}
