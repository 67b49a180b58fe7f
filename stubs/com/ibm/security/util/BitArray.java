// Stands in for the maker's bit array (com.ibm.security.util.BitArray): the bits
// of a DER BIT STRING, bit 0 first.
package com.ibm.security.util;

public class BitArray {

    private final boolean[] bits;

    public BitArray(boolean[] bits) {
        this.bits = bits.clone();
    }

    public int length() {
        return bits.length;
    }

    public boolean get(int index) {
        return bits[index];
    }
}
