/*
 * Signals errors raised while a template runs; it adds one message key and otherwise just passes
 * its arguments to TemplateException.
 */
package com.ibm.itim.xttl.exception;

/**
 * Exception thrown while executing a template.
 * 
 */
public class TemplateExecuteException extends TemplateException
    {
    /**
     * Built from the shared prefix, so the key reads
     * com.ibm.itim.xttl.REQUIRED_ENVIRONMENT_VARIABLE_NOT_FOUND.
     */
    public static final String REQUIRED_ENVIRONMENT_VARIABLE_NOT_FOUND = PACKAGE_PREFIX_KEY + "REQUIRED_ENVIRONMENT_VARIABLE_NOT_FOUND";

    public TemplateExecuteException(String stringKey)
        {
        super(stringKey);
        }

    public TemplateExecuteException(String stringKey, Object[] values)
        {
        super(stringKey, values);
        }

    public TemplateExecuteException(String stringKey, Object[] values, Throwable nestedException)
        {
        super(stringKey, values, nestedException);
        }
    }
