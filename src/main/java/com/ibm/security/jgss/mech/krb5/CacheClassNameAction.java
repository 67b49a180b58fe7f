package com.ibm.security.jgss.mech.krb5;

import java.security.PrivilegedAction;

/**
 * Reads the class name of the authorization information cache from the
 * system property named after AuthZInfo.
 */
class CacheClassNameAction implements PrivilegedAction {

    public Object run() {
        return System.getProperty(AuthZInfo.class.getName());
    }
}
