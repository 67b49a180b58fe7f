package com.ibm.itim.apps.ejb.home;

import com.ibm.itim.apps.ApplicationException;

/**
 * Exception thrown when an authentication token is unable to be verified, but
 * not because the signatures do not match, nor because the authentication token
 * has expired.
 */
public class UnableToVerifyException extends ApplicationException {
    /**
     * Package-private; verify and verifyResetPassword pass the underlying exception's message as
     * errCode.
     */
    UnableToVerifyException( String errCode ) {
        super( errCode );
    }

    /**
     * The cause is kept; the middle argument is always null.
     */
    UnableToVerifyException(String errCode, Throwable cause) {
        super(errCode, null, cause);
    }
}
