package com.ibm.security.jgss.mech.krb5;

import java.lang.reflect.Method;
import java.security.PrivilegedExceptionAction;

/**
 * Finds the static getReference() method of a cache class, which must
 * return an AuthZInfo.
 */
class CacheGetterAction implements PrivilegedExceptionAction {

    private final Class cacheClass;

    CacheGetterAction(Class cacheClass) {
        this.cacheClass = cacheClass;
    }

    public Object run() throws Exception {
        // getMethod finds only a public, no-argument method, possibly inherited, and throws
        // NoSuchMethodException when there is none.
        Method getter = cacheClass.getMethod("getReference", new Class[0]);
        // A getReference whose return type is not AuthZInfo or a subclass counts as missing.
        if (!AuthZInfo.class.isAssignableFrom(getter.getReturnType()))
            throw new NoSuchMethodException(cacheClass.getName() + ".getReference");
        return getter;
    }
}
