/*
 * Turns an LDAP entry into a role entity. The entry's DN, its role-name attribute and all of its
 * attribute values build a DynamicRole wrapped in a DynamicRoleEntity when its object classes
 * include erDynamicRole, or a plain Role wrapped in a RoleEntity otherwise.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.result.ObjectFactory;

import java.util.Collection;

/**
 * A object factory to create appropriate role object.
 * 
 */
class RoleObjectFactory implements ObjectFactory {

   /**
    * Default contructor.
    */
   public RoleObjectFactory() {

   }

   /**
    * ldapObj is dereferenced at once, so a null argument throws NullPointerException.
    */
   public Object createObject(LDAPObject ldapObj) {

      Object returnObject = null;

      DistinguishedName newDN = new DistinguishedName(ldapObj.getDN());

      AttributeValue attr = ldapObj.getAttribute(Role.ROLE_ATTR_NAME);

      // When the entry has no role-name attribute, the name becomes the empty string rather than
      // null.
      String name = attr == null ? "" : attr.getString();

      // Entries with the dynamic role object class become dynamic roles
      Collection oc = ldapObj.getObjectClasses();
      if (LdapUtil.containsIgnoreCase(oc, "erDynamicRole")) {
         DynamicRole role = new DynamicRole(newDN, name, ldapObj.getAttributeValues());
         returnObject = new DynamicRoleEntity(role);
      } else {
         Role role = new Role(newDN, name, ldapObj.getAttributeValues());
         returnObject = new RoleEntity(role);
      }

      return returnObject;
   }

}
