/*
 * Loads and initializes a class by name through the given class loader inside a privileged action.
 * run returns the Class object, and any loading failure is raised as the action's exception.
 */
package com.ibm.security.jgss.mech.krb5;

import java.security.PrivilegedExceptionAction;

/**
 * Loads the authorization information cache class.
 */
class CacheClassLoadAction implements PrivilegedExceptionAction {

    private final String className;
    private final ClassLoader loader;

    CacheClassLoadAction(String className, ClassLoader loader) {
        this.className = className;
        this.loader = loader;
    }

    public Object run() throws Exception {
        return Class.forName(className, true, loader);
    }
}
