package com.ibm.itim.workflow.engine;

/**
 * This class represents the exception thrown when a lock cannot be
 * acquired within a timeout period. 
 *
 */
public class LockTimeout extends LockException {
    
    public LockTimeout(String msg, Object[] tokenValues) {
        // No cause is attached to a timeout.
        super(msg, tokenValues);
    }
}
