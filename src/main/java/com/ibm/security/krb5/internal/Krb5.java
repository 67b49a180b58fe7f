package com.ibm.security.krb5.internal;

/**
 * Kerberos protocol constants and the lookup of the message key for a
 * Kerberos error code.
 */
public class Krb5 {

    public static final int KRB_NT_PRINCIPAL = 1;

    public static final int KRB_ERR_GENERIC = 60;

    /**
     * Returns the key of the message describing the error code, or null
     * if the code is no Kerberos error code.
     */
    public static String getErrorMessageKey(int errorCode) {
        // Any code from zero up gets a key, so 60 gives "KRB_ERR_60". Whether a message exists for
        // that key is not checked here.
        if (errorCode < 0)
            return null;
        return "KRB_ERR_" + errorCode;
    }
}
