/*
 * Signals that a service lock could not be located, passing a fixed message key to
 * RemoteServicesException.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.remoteservices.exception.RemoteServicesException;

/**
 * Thrown if unable to locate a service lock.
 */
class ServiceLockNotFoundException extends RemoteServicesException {

    private static final String SERVICE_LOCK_NOT_FOUND = "com.ibm.itim.remoteservices.ejb.mediation.ServiceLockNotFoundException.SERVICE_LOCK_NOT_FOUND";
    
    ServiceLockNotFoundException() {
        super(SERVICE_LOCK_NOT_FOUND);
    }

}
