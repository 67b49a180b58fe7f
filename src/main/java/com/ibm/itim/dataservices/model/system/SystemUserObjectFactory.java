/*
 * Turns an LDAP entry into a SystemUserEntity. The entry's DN becomes a DistinguishedName, the
 * eruid attribute supplies the name, and all of the entry's attribute values go into the wrapped
 * SystemUser.
 */
package com.ibm.itim.dataservices.model.system;

import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.result.ObjectFactory;

class SystemUserObjectFactory extends Object implements ObjectFactory {
	
	public SystemUserObjectFactory() {		
	}
	/**
	 * Create object for the given ldap object
	 */
	public Object createObject(LDAPObject ldapObj) {
		DistinguishedName newDN = new DistinguishedName(ldapObj.getDN());
		String name = ldapObj.getAttribute("eruid").getString();		
		SystemUser sysUser = new SystemUser(newDN, name, ldapObj.getAttributeValues());
		return new SystemUserEntity(sysUser);
		
	}

}
