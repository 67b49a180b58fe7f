/*
 * Implements ObjectFactory by turning each LDAPObject into a SystemRoleEntity, copying the
 * object's DN and attributes into a new SystemRole and wrapping it in that entity.
 */
package com.ibm.itim.dataservices.model.system;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.result.ObjectFactory;

class SystemRoleObjectFactory implements ObjectFactory {

  /**
   * Constructor for SystemRoleObjectFactory.
   */
  public SystemRoleObjectFactory() {
    super();
  }

  /* (non-Javadoc)
   * @see com.ibm.itim.dataservices.result.ObjectFactory#createObject(com.ibm.itim.dataservices.ldap.LDAPObject)
   */
  public Object createObject(LDAPObject ldapObj) {
    DistinguishedName newDN = new DistinguishedName(ldapObj.getDN());

    SystemRole role = new SystemRole(newDN, new AttributeValues(ldapObj.getAttributes()));
    
    return new SystemRoleEntity(role);
  }
}
