/*
 * Declares an unchecked exception for rule processing that passes a message key, token values and
 * an optional cause up to its runtime superclass.
 */
package com.ibm.passwordrules.standard;

import com.ibm.itim.exception.ITIMRuntimeException;

/**
 * Runtime exception for password rules processing.
 */
public class PasswordRulesRuntimeException extends ITIMRuntimeException
{
	private static final long serialVersionUID = 8925885737876351901L;

    /**
     * Bundle resource key string for password length violation
     */
	public static final String MIN_LENGTH_RESTRICTION_VIOLATION = "com.ibm.passwordrules.MIN_LENGTH_RESTRICTION_VIOLATION";

    /**
     * Protected, so only subclasses and code in this package can create it.
     */
    protected PasswordRulesRuntimeException(String msg, Object[] tokenValues, Throwable cause)
    {
        super(msg, tokenValues, cause);
    }

    protected PasswordRulesRuntimeException(String msg, Object[] tokenValues)
    {
        // Delegates with a null cause.
        this(msg, tokenValues, null);
    }

}
