package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.result.ObjectFactory;

/**
 * ObjectFactory that creates password policy entities from LDAP objects.
*/

class PasswordPolicyObjectFactory implements ObjectFactory {

	/**
	* Default constructor.
	*/
	public PasswordPolicyObjectFactory() {

	}


	/* (non-Javadoc)
	 * @see com.ibm.itim.dataservices.result.ObjectFactory#createObject(com.ibm.itim.dataservices.ldap.LDAPObject)
	 */
	public Object createObject(LDAPObject ldapObj) {
	PasswordPolicy policy = null;
	
		// construct the name based on the DN and name attribute
		DistinguishedName newDN = new DistinguishedName(ldapObj.getDN());
		// The entry's erpolicyitemname attribute supplies the policy name. Its DN alone does not.
		String name = ldapObj.getAttribute("erpolicyitemname").getString();
		// construct a password policy using the LDAPObject
		policy = new PasswordPolicy(newDN, name, ldapObj.getAttributeValues());
		// Callers receive the entity wrapper, never the bare PasswordPolicy.
		return new PasswordPolicyEntity(policy);
	}
}
