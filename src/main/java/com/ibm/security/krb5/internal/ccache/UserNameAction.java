package com.ibm.security.krb5.internal.ccache;

import java.security.PrivilegedAction;

/**
 * Reads the name of the user running the program.
 */
class UserNameAction implements PrivilegedAction {

    /**
     * Returns null if user.name is not set.
     */
    public Object run() {
        return System.getProperty("user.name");
    }
}
