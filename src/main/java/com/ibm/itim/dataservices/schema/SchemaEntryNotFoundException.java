package com.ibm.itim.dataservices.schema;

/**
 * Indicates unsuccessful location of a schema entry.
 * 
 * 
 */
public class SchemaEntryNotFoundException extends SchemaException {
    /**
     * Construct an instance with nested throwable and no message id.
     */
    public SchemaEntryNotFoundException(String message, Throwable th) {
        // The message id slot is passed as null, so the superclass gets only the text and the
        // nested throwable.
        super(message, null, th);
    }

    /**
     * Construct an instance with a message and no nested throwable.
     * 
     * @param message
     *            message text containing optional substitution tokens
     */
    public SchemaEntryNotFoundException(String message) {
        // No message id and no nested throwable are passed, only the text.
        super(message, null, null);
    }

    /**
     * Constructs an instance with nested throwable.
     * 
     * @param scRes
     *            message text containing optional substitution tokens
     * @param strings
     *            values for substitution tokens to be replaced in message,
     *            <code>null</code>if none
     * @param th
     *            throwable to nest
     */
    protected SchemaEntryNotFoundException(String scRes, Object[] strings, Throwable th) {
        // Protected, so only subclasses and this package can supply substitution tokens.
        super(scRes, strings, th);
    }
}
