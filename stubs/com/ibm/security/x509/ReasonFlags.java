// Stands in for the maker's reason flags (com.ibm.security.x509.ReasonFlags): the revocation
// reasons of a distribution point, one bit each.
package com.ibm.security.x509;

import com.ibm.security.util.BitArray;

public class ReasonFlags {

    private final BitArray flags;

    public ReasonFlags(BitArray flags) {
        this.flags = flags;
    }

    public BitArray getReasonFlags() {
        return flags;
    }
}
