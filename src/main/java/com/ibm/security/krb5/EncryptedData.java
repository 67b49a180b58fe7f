/*
 * Maps the encryption type names used in the Kerberos configuration to their numbers and back.
 * Several names share one number, and a name that is not in the table may also be a plain decimal
 * number.
 */
package com.ibm.security.krb5;

/**
 * The encryption types and their names in the configuration file.
 */
public class EncryptedData {

    public static final int ETYPE_DES3_CBC_HMAC_SHA1_KD = 16;

    /**
     * Order matters: encTypeToString returns the first name listed for a number, so 16 gives
     * "des3-cbc-sha1" and never "des3-hmac-sha1".
     */
    private static final Object[][] NAMES = {
        { "des-cbc-crc", new Integer(1) },
        { "des-cbc-md4", new Integer(2) },
        { "des-cbc-md5", new Integer(3) },
        { "des3-cbc-sha1", new Integer(16) },
        { "des3-hmac-sha1", new Integer(16) },
        { "aes128-cts-hmac-sha1-96", new Integer(17) },
        { "aes128-cts", new Integer(17) },
        { "aes256-cts-hmac-sha1-96", new Integer(18) },
        { "aes256-cts", new Integer(18) },
        { "arcfour-hmac", new Integer(23) },
        { "rc4-hmac", new Integer(23) },
        { "arcfour-hmac-exp", new Integer(24) },
    };

    /**
     * Returns the encryption type named, or -1.
     */
    public static int stringToEncType(String name) {
        for (int i = 0; i < NAMES.length; i++)
            if (((String) NAMES[i][0]).equalsIgnoreCase(name))
                return ((Integer) NAMES[i][1]).intValue();
        // A name not in the table is parsed as a decimal, so "17" gives 17. A null or non-numeric
        // name gives -1.
        try {
            return Integer.parseInt(name);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String encTypeToString(int type) {
        for (int i = 0; i < NAMES.length; i++)
            if (((Integer) NAMES[i][1]).intValue() == type)
                return (String) NAMES[i][0];
        // An unlisted number comes back as its digits, e.g. 99 gives "99", which stringToEncType
        // parses back to 99.
        return String.valueOf(type);
    }
}
