/*
 * An authorization failure for organization operations that carries the entities left unprocessed
 * and, optionally, a process ID. Both constructors replace a null list with an empty Vector, so
 * the list getters never return null; a non-null list is stored as given, so later changes by the
 * caller show through.
 */
package com.ibm.itim.apps.exception;

import java.util.Collection;
import java.util.Vector;

/**
 * AuthorizationException class for Organization application.
 */
public class OrgManagementAuthorizationException extends AppProcessingException {
    private Vector entityList;
    /**
     * Stays 0 when the two-argument constructor is used.
     */
    private long pID;

    public OrgManagementAuthorizationException(String errorKey, Vector entityList) {
        super(errorKey);
        if (entityList == null) {
            this.entityList = new Vector();
        } else {
            this.entityList = entityList;
        }
    }

    public OrgManagementAuthorizationException(long pid, String errorKey, Vector entityList) {
        super(errorKey);
        if (entityList == null) {
            this.entityList = new Vector();
        } else {
            this.entityList = entityList;
        }
        this.pID = pid;
    }

    public long getProcessID() {
        return pID;
    }

    /**
     * Unprocessed entity items
     * @return Collection Objects
     */
    public Collection getUnprocessItems() {
        // Same Vector that getEntityList returns, typed as a Collection.
        return entityList;
    }

    public Vector getEntityList() {
        return entityList;
    }

}
