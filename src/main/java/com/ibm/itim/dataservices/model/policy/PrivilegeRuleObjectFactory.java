/*
 * Turns one directory search result into a PrivilegeRuleEntity whose PrivilegeRule holds the
 * entry's DN, the value of its rule-name attribute and all of its attribute values.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.result.ObjectFactory;

/**
 * ObjectFactory implementation for PrivilegeRuleEntity objects
 */
class PrivilegeRuleObjectFactory implements ObjectFactory {

    public Object createObject(LDAPObject ldapObj) {
        DistinguishedName newDN = new DistinguishedName(ldapObj.getDN());
        String name = ldapObj.getAttribute(PrivilegeRule.PRIVILEGE_RULE_ATTR_NAME).getString();
        return new PrivilegeRuleEntity(new PrivilegeRule(newDN, name, ldapObj.getAttributeValues()));
    }
}
