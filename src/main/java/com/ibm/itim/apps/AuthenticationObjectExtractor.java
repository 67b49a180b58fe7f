package com.ibm.itim.apps;

import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;

import javax.security.auth.Subject;

/**
 * This is a utility class that obtains an authentication object from a subject. The
 * authentication object is used to identify the subject and determine his/her permissions to
 * perform an operation.
 *
 */
public final class AuthenticationObjectExtractor {

    /**
     * Obtains an authentication object from a subject.
     * 
     * @param subject The subject to log into the system
     * @return an instance of {@link com.ibm.itim.apps.ejb.home.AuthenticationObject
     *         AuthenticationObject}
     * @throws ApplicationException if the subject has no platform principal
     * @see com.ibm.itim.apps.ejb.home.AuthenticationObject
     */
    static public AuthenticationObject getAuthenticationObject(Subject subject)
            throws ApplicationException {
        
        // The subject must carry a platform principal. Without one the caller cannot be
        // identified, and the call is refused.
        PlatformPrincipal ps = PlatformPrincipal.getPrincipal(subject);
        if (ps == null) {            
            // A missing principal is reported as an authorization failure, using the
            // OPERATION_NOT_ALLOWED code, not as an authentication failure.
            throw new ApplicationException(AuthorizationException.OPERATION_NOT_ALLOWED);
        } else {
            return ps.getAuthenticationObject();
        }        
    }

}
