// Stand-in for the agent protocol library's com.ibm.daml.util.SecureRandom: one shared, seeded
// random number generator (the JDK's SecureRandom), made on first use.
package com.ibm.daml.util;

public class SecureRandom extends java.security.SecureRandom {

    private static SecureRandom instance;

    private SecureRandom() {
    }

    /** The shared generator; the first call creates and seeds it. */
    public static synchronized SecureRandom getInstance() {
        if (instance == null) {
            SecureRandom random = new SecureRandom();
            random.nextBytes(new byte[20]);
            instance = random;
        }
        return instance;
    }
}
