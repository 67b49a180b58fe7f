package com.ibm.security.jgss.mech.krb5;

import java.security.PrivilegedAction;

/**
 * Gives the class name of the authorization information cache. The setting's name is among the
 * strings the code keeps hidden, so none is read: the value is null, and AuthZInfo keeps its
 * default cache (NullCache).
 */
class CacheClassNameAction implements PrivilegedAction {

    public Object run() {
        // Always null: no setting is read, so no cache class name is ever given.
        return null;
    }
}
