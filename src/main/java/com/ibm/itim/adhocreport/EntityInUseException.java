package com.ibm.itim.adhocreport;

/**
 * The Exception thrown when entity is attempted to be deleted while the entity is
 * used by a report
 * 
 */
public class EntityInUseException extends Exception {

    /**
     * Carries only a message, which is passed to Exception as the detail message; no cause is
     * kept.
     */
    public EntityInUseException(String msg) {
        super(msg);
    }
}
