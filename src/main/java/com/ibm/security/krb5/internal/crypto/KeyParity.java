package com.ibm.security.krb5.internal.crypto;

/**
 * Sets the odd parity bit of DES key bytes.
 */
public class KeyParity {

    /**
     * Sets odd parity in the lowest bit of the 8 bytes from the offset.
     */
    public static void adjust(byte[] key, int offset) {
        // key must hold at least offset + 8 bytes.
        for (int i = offset; i < offset + 8; i++) {
            // Bit 0 is cleared, then set again when the other seven bits hold an even number of
            // ones.
            int b = key[i] & 0xfe;
            key[i] = (byte) (Integer.bitCount(b) % 2 == 0 ? b | 1 : b);
        }
    }
}
