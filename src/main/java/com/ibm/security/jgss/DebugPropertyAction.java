package com.ibm.security.jgss;

import java.security.PrivilegedAction;

/**
 * Reads the system property, named after the Debug class, that selects
 * the debug categories.
 */
class DebugPropertyAction implements PrivilegedAction {

    public Object run() {
        return System.getProperty(Debug.class.getName());
    }
}
