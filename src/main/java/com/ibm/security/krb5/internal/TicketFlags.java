package com.ibm.security.krb5.internal;

/**
 * The flags of a ticket, bit 0 first as in the protocol.
 */
public class TicketFlags {

    // one letter for each flag bit, as klist shows them
    private static final String LETTERS = "-FfPpDdiRIAHTO";

    private final boolean[] flags;

    /**
     * Reads the flags from the 32-bit value a credentials cache stores,
     * bit 0 in the highest bit.
     */
    public TicketFlags(int bits) {
        flags = new boolean[32];
        // Bit 0 is the highest bit, so the value 0x40000000 sets flags[1], the letter "F".
        for (int i = 0; i < 32; i++)
            flags[i] = (bits & (1 << (31 - i))) != 0;
    }

    public boolean[] toBooleanArray() {
        // A copy is returned, so callers cannot change these flags.
        return flags.clone();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Bit 0 has no letter, so printing starts at 1. Only bits 1 to 13 have letters, and higher
        // bits are never shown.
        for (int i = 1; i < LETTERS.length() && i < flags.length; i++)
            if (flags[i])
                sb.append(LETTERS.charAt(i));
        return sb.toString();
    }
}
