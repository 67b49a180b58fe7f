package com.ibm.itim.remoteservices.provider.itim;

import com.ibm.itim.dataservices.model.domain.Service;

import java.security.Principal;

/**
 * This class exists so that an instance of it can be associated with the Subject.
 * 
 */
final class ServicePrincipal implements Principal {

    /**
     * The Service
     */
    private final Service service;

    /**
     * Constructor, creates an instance of ServicePrincipal
     * 
     * @param service
     *            the Service
     */
    ServicePrincipal(Service service) {
        this.service = service;
    }

    /**
     * Compares the distinguished names of these ServicePrincipals
     * 
     * @param o
     *            the Object to be compared
     * @return true if o is an equal ServicePrincipal
     */
    public boolean equals(Object o) {
        if (!(o instanceof ServicePrincipal)) {
            return false;
        }

        ServicePrincipal that = (ServicePrincipal) o;
        // Equality goes by distinguished name only, so two Service objects with the same DN count
        // as the same principal in the Subject.
        return service.getDistinguishedName().equals(that.service.getDistinguishedName());
    }

    /**
     * Returns the Service
     * 
     * @return the Service
     */
    public final Service getService() {
        return service;
    }

    /**
     * Returns the Service's distinguished name
     * 
     * @return the Service's distinguished name
     */
    public final String getName() {
        // Uses the same DN as equals and hashCode, so name, equality and hashing stay consistent.
        return service.getDistinguishedName().toString();
    }

    /**
     * Returns the hashcode for the distinguished name
     * 
     * @return the hashcode for the distinguished name
     */
    public int hashCode() {
        return service.getDistinguishedName().hashCode();
    }
}
