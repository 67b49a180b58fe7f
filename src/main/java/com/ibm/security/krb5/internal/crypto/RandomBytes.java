/*
 * Fills a new array of the requested length from one SecureRandom that is shared by every call.
 */
package com.ibm.security.krb5.internal.crypto;

import java.security.SecureRandom;

/**
 * Random bytes for confounders.
 */
public class RandomBytes {

    /**
     * Created once when the class loads and reused for all confounders.
     */
    private static final SecureRandom random = new SecureRandom();

    public static byte[] generate(int size) {
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return bytes;
    }
}
