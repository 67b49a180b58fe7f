package com.ibm.itim.apps;

import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * Interface implemented by all managed at least one LDAP directory based object.
 * 
 *
 */
public interface ManagedObject {

    /**
     * Returns the distinguished name for this object.
     * 
     * @return The distinguished name
     */
    public DistinguishedName getDistinguishedName();

}
