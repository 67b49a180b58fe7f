package com.ibm.itim.remoteservices.provider;

import com.ibm.itim.remoteservices.exception.RemoteServicesException;

import java.util.Collection;

/**
 * Looks up class and attribute schema information.
 */
public interface SchemaLookup {
        
    /**
     *	Fetch information for classes in collection
     *
     * @param requestedSchemaList java.util.Collection
     * @return java.util.Collection
     */
    Collection getClassSchema(Collection requestedSchemaList)
            throws RemoteServicesException;

    /**
     *	Fetch information for attributes in collection
     *
     * @param requestedSchemaList java.util.Collection
     * @return java.util.Collection
     */
    public Collection getAttributeSchema(Collection requestedSchemaList)
            throws RemoteServicesException;
}
