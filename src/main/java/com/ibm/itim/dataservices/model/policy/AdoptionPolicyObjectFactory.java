/*
 * Builds an AdoptionPolicyEntity from an LDAPObject search result, using its DN string, its
 * erpolicyitemname value and all its attribute values.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.result.ObjectFactory;

class AdoptionPolicyObjectFactory implements ObjectFactory{

    public AdoptionPolicyObjectFactory() {
    }

    public Object createObject(LDAPObject ldo) {
        DistinguishedName dnObj = new DistinguishedName ( ldo.getDN () );

        String name = ldo.getAttribute("erpolicyitemname").getString ();
        AdoptionPolicy adoptm = new AdoptionPolicy ( dnObj, name,
            ldo.getAttributeValues () );

        return new AdoptionPolicyEntity ( adoptm );
    }

}
