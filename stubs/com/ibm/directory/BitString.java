// Stand-in for the directory SDK's com.ibm.directory.BitString: an LDAP bit string value of the
// form '0101'B.
package com.ibm.directory;

public class BitString {

    private final boolean[] values;

    /** Parses '0101'B (quotes and the trailing B may be left out). */
    public BitString(String value) {
        String bits = value.trim();
        if (bits.endsWith("B") || bits.endsWith("b")) {
            bits = bits.substring(0, bits.length() - 1);
        }
        if (bits.startsWith("'") && bits.endsWith("'") && bits.length() >= 2) {
            bits = bits.substring(1, bits.length() - 1);
        }
        values = new boolean[bits.length()];
        for (int i = 0; i < bits.length(); i++) {
            char c = bits.charAt(i);
            if (c != '0' && c != '1') {
                throw new IllegalArgumentException("Not a bit string: " + value);
            }
            values[i] = c == '1';
        }
    }

    public boolean[] getValues() {
        return values;
    }
}
