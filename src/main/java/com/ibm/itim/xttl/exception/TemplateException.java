/*
 * Abstract base for template errors; each constructor forwards a message key, substitution values
 * and an optional cause to ITIMException.
 */
package com.ibm.itim.xttl.exception;

public abstract class TemplateException extends com.ibm.itim.exception.ITIMException 
    {
    public static final String PACKAGE_PREFIX_KEY = "com.ibm.itim.xttl."; 

    public TemplateException(String stringKey)
        {
        // Passes an empty array, not null, when no values are given.
        super(stringKey, new Object[] {});
        }

    public TemplateException(String stringKey, Object[] values)
        {
        super(stringKey, values);
        }

    public TemplateException(String stringKey, Object[] values, Throwable nestedException)
        {
        super(stringKey, values, nestedException);
        }
    }
