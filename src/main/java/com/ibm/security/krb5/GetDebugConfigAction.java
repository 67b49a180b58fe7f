package com.ibm.security.krb5;

import java.security.PrivilegedAction;

/**
 * Reads the system property, named after Krb5Debug, that selects the
 * debug categories.
 */
class GetDebugConfigAction implements PrivilegedAction {

    public Object run() {
        return System.getProperty(Krb5Debug.class.getName());
    }
}
