package com.ibm.itim.remoteservices.exception;

/**
 * Thrown in some ambiguous situations when search LDAP for the appropriate object, multiple objects are found
 * which make it hard to decide what action should be taken on which particular entry.
 *
 */
public class MultipleEntriesFoundException extends RemoteServicesException {
    /**
     * Used when a lookup needs a single entry but finds more than one.
     */
    public MultipleEntriesFoundException(String error) {
        super(error);
    }
}
