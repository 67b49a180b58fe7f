/*
 * Signals an expired authentication token, always passing one fixed error code to the
 * ApplicationException base instead of a caller-chosen code.
 */
package com.ibm.itim.apps.ejb.home;

import com.ibm.itim.apps.ApplicationException;

/**
 * Authentication token has expired.
 */
public class AuthenticationTimeoutException extends ApplicationException {   
    private static final String AUTHENTICATION_TOKEN_TIMEDOUT = "com.ibm.itim.apps.ejb.home.AuthenticationTimeoutException.AUTHENTICATION_TOKEN_TIMEDOUT"; //$NON-NLS-1$

    /**
     * Package-private and argument-free, so only this package can raise it and every instance
     * carries the same code.
     */
    AuthenticationTimeoutException() {
        super( AUTHENTICATION_TOKEN_TIMEDOUT );
    }
}
