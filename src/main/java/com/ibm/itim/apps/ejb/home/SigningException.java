package com.ibm.itim.apps.ejb.home;

import com.ibm.itim.apps.ApplicationException;

/**
 * Exception thrown when trying to sign an authentication token, but the
 * operation fails.
 */
public class SigningException extends ApplicationException {
    /**
     * Package-private; sign passes the underlying exception's message as errCode.
     */
    SigningException( String errCode ) {
        super( errCode );
    }
    
    /**
     * The cause is kept; the middle argument is always null.
     */
    SigningException(String errCode, Throwable cause) {
        super(errCode, null, cause);
    }
}
