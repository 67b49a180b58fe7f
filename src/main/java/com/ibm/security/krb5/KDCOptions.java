package com.ibm.security.krb5;

/**
 * The options of a ticket request (forwardable = 1, proxiable = 3, ...).
 */
public class KDCOptions {

    private boolean[] bits = new boolean[32];

    /**
     * The option must be 0 to 31. Any other index throws ArrayIndexOutOfBoundsException.
     */
    public void set(int option, boolean value) {
        bits[option] = value;
    }
}
