package com.ibm.itim.systemConfig.wf44;

/**
 * This is an exception that is thrown when the system is unable to create
 * a process definiton from a given DOM Document.
 *
 */
public class InvalidDefinitionFormat extends WorkflowDefinitionException {

    /**
     * Constructs a <code>InvalidDefinitionFormat</code> with no
     * detailed message.
     */
    public InvalidDefinitionFormat() {
        // No message and no cause.
        this(null, null);
    }

    /**
     * Constructs a <code>InvalidDefinitionFormat</code> with the
     * specified detail message.
     *
     */
    public InvalidDefinitionFormat(String message) {
        this(message, null);
    }

    /**
     * Constructs a <code>InvalidDefinitionFormat</code> with the
     * specified detail message and cause.
     *
     */
    public InvalidDefinitionFormat(String message, Throwable previousException) {
        // The cause is kept, so a wrapped parse failure still shows where it came from.
        super(message, previousException);
    }

}
