/*
 * Converts one LDAPObject into the object that LDAPSearchResults caches and returns.
 */
package com.ibm.itim.dataservices.result;

import com.ibm.itim.dataservices.ldap.LDAPObject;

public interface ObjectFactory {
	public Object createObject(LDAPObject lo);
}
