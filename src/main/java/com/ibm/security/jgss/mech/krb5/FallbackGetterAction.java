package com.ibm.security.jgss.mech.krb5;

import java.lang.reflect.Method;
import java.security.PrivilegedExceptionAction;

/**
 * Finds the getReference() method of the fallback cache class, which
 * need not be public.
 */
class FallbackGetterAction implements PrivilegedExceptionAction {

    private final Class cacheClass;

    FallbackGetterAction(Class cacheClass) {
        this.cacheClass = cacheClass;
    }

    public Object run() throws Exception {
        // getDeclaredMethod finds methods of any access, but only those declared by this class
        // itself, not inherited ones.
        Method getter = cacheClass.getDeclaredMethod("getReference", new Class[0]);
        // Needed so that a non-public getReference can be invoked.
        getter.setAccessible(true);
        return getter;
    }
}
