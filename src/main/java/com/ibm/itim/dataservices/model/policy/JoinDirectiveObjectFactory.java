package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.result.ObjectFactory;

/**
 * The factory class creating a JoinDirective entity from an LDAPObject
 */
class JoinDirectiveObjectFactory
        implements ObjectFactory {
    public JoinDirectiveObjectFactory() {
    }

    /**
     * Create a join directive Object from an LDAPObject
     *
     * @param ldapObj the LDAP entry of the join directive entity to be created
     * @return Object representing a JoinDirectiveEntity instance.
     */
    public Object createObject(LDAPObject ldapObj) {
        // The DN is rebuilt from the entry's own name, so the resulting directive carries the DN
        // it was read from.
        DistinguishedName newDN = new DistinguishedName(ldapObj.getDN());
        // The entry is expected to carry erAttributeName, because its single value names the
        // attribute the directive joins.
        String name = ldapObj.getAttribute("erAttributeName").getString();
        // The value object receives every attribute of the entry, and the entity wraps it for the
        // search results.
        JoinDirective valueObject = new JoinDirective(newDN, name, ldapObj.getAttributeValues());
        return new JoinDirectiveEntity(valueObject);
    }
}
