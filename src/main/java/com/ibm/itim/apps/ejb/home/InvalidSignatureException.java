/*
 * Signals a signature mismatch when verifying an authentication token, always passing one fixed
 * error code to the ApplicationException base.
 */
package com.ibm.itim.apps.ejb.home;

import com.ibm.itim.apps.ApplicationException;

/**
 * Signature verification failed: signatures do not match.
 */
public class InvalidSignatureException extends ApplicationException {
    private static final String AUTHENTICATION_TOKEN_INVALID = "com.ibm.itim.apps.ejb.home.InvalidSignatureException.AUTHENTICATION_TOKEN_INVALID"; //$NON-NLS-1$

    /**
     * Package-private, so only code in this package can create it; unlike the other exceptions
     * here, it accepts no cause.
     */
    InvalidSignatureException() {
        super( AUTHENTICATION_TOKEN_INVALID );
    }
}
