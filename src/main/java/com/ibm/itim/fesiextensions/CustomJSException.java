/*
 * A FESI JSException that carries either a cause or a message id with token values to substitute.
 * The string constants are the message ids that callers pass as msg.
 */
package com.ibm.itim.fesiextensions;

import FESI.jslib.JSException;

public class CustomJSException extends JSException {

    public static final String INVALID_JSOBJECT = "com.ibm.itim.script.MALFORMED_JS_DIRECTORY_OBJECT";
    public static final String INVALID_CONTEXT = "com.ibm.itim.script.INVALID_CONTEXT";
    public static final String SCOPE_NOT_INT = "com.ibm.itim.script.SCOPE_NOT_INT";
    public static final String INVALID_SCOPE_VALUE = "com.ibm.itim.script.INVALID_SCOPE_VALUE";
    public static final String ENCRYPTION_DECRYPTION_ERROR ="com.ibm.itim.script.ENCRYPTION_DECRYPTION_ERROR";
    public static final String ILLEGAL_STATE_EXCEPTION_DIROBJECT_NULL = "com.ibm.itm.script.ILLEGAL_STATE_EXCEPTION_DIROBJECT_NULL";
    public static final String PROFILE_MISSING = "com.ibm.itim.script.PROFILE_CONTEXT_MISSING";
    public static final String SCRIPT_OBJECT_CREATION_ERROR="com.ibm.itim.script.SCRIPT_OBJECT_CREATION_ERROR";
    public static final String JAVA_OBJECT_CREATION_ERROR="com.ibm.itim.script.JAVA_OBJECT_CREATION_ERROR";
    public static final String UNSUPPORTED_CONVERSION="com.ibm.itim.script.UNSUPPORTED_CONVERSION";
    
    /**
     * Stays null when the cause constructor is used.
     */
    private Object[] tokenValues = null;
    
    /**
     * Constructs a JSException from the provided message and throwable.
     */
    public CustomJSException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

    
    /**
     * Keeps the values array as given and sets no cause.
     */
    public CustomJSException(String msg, Object[] values) {
        super(msg);
        this.tokenValues = values;
    }
    
    /**
     * Returns the stored array itself, or null when the instance was built with a cause.
     */
    public Object[] getTokens() {
        return tokenValues;
    }

}
