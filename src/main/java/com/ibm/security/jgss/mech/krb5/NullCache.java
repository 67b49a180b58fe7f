package com.ibm.security.jgss.mech.krb5;

/**
 * The authorization information cache used when none is configured: it
 * keeps nothing.
 */
final class NullCache extends AuthZInfo {

    /**
     * One shared instance; it holds no state.
     */
    private static final NullCache reference = new NullCache();

    public static AuthZInfo getReference() {
        return reference;
    }

    /**
     * Always a miss.
     */
    public Object get(Object key) {
        return null;
    }

    /**
     * Stores nothing and reports no previous value.
     */
    public Object put(Object key, Object value) {
        return null;
    }

    public void releaseReference() {
    }
}
