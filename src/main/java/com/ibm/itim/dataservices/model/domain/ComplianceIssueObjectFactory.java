/*
 * Turns an LDAP search result into a DirectoryObjectEntity that wraps a ComplianceIssue built from
 * the entry's DN and attribute values.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.result.ObjectFactory;

class ComplianceIssueObjectFactory implements ObjectFactory {

	public ComplianceIssueObjectFactory() {
	}

	/**
	 * @see com.ibm.itim.dataservices.result.ObjectFactory#createObject(LDAPObject)
	 */
	public Object createObject(LDAPObject ldapObj) {
		// A new DistinguishedName object is never null, so the ComplianceIssue constructor's
		// null-DN check passes here.
		DistinguishedName newDN = new DistinguishedName(ldapObj.getDN());
		ComplianceIssue dataObj = new ComplianceIssue(newDN, ldapObj.getAttributeValues());
		DirectoryObjectEntity newEntity = new DirectoryObjectEntity(dataObj);
		return newEntity;
	}

}
