/*
 * Builds a DynamicRoleEntity from one LDAP entry, wrapping a DynamicRole made from the entry's DN,
 * its role name attribute and all of its attribute values.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.result.ObjectFactory;

/**
 * Creates DynamicRoleEntity objects from LDAP entries.
 */
class DynamicRoleObjectFactory implements ObjectFactory {
	public DynamicRoleObjectFactory() {
	}

	public Object createObject(final LDAPObject lobj) {
		final DistinguishedName newDN = new DistinguishedName(lobj.getDN());
		final AttributeValue attr = lobj.getAttribute(Role.ROLE_ATTR_NAME);
		// A missing name attribute gives an empty name rather than null, the same rule
		// DynamicRoleFactory.create applies.
		final String name = attr == null ? "" : attr.getString();

		final DynamicRole dynamicRole = new DynamicRole(newDN, name,
				lobj.getAttributeValues());

		return new DynamicRoleEntity(dynamicRole);
	}
}
