// Stand-in for the RSA crypto toolkit's com.rsa.jsafe.JSAFE_SecretKey: the password-based key of
// a JSAFE_SymmetricCipher (a javax.crypto PBE key).
package com.rsa.jsafe;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class JSAFE_SecretKey {

    private final String algorithm;
    private SecretKey key;

    JSAFE_SecretKey(String algorithm) {
        this.algorithm = algorithm;
    }

    public void setPassword(char[] password, int offset, int length) throws JSAFE_Exception {
        char[] chars = new char[length];
        System.arraycopy(password, offset, chars, 0, length);
        PBEKeySpec spec = new PBEKeySpec(chars);
        try {
            key = SecretKeyFactory.getInstance(algorithm).generateSecret(spec);
        } catch (java.security.GeneralSecurityException e) {
            throw new JSAFE_Exception(e.getMessage(), e);
        } finally {
            spec.clearPassword();
            java.util.Arrays.fill(chars, ' ');
        }
    }

    SecretKey key() {
        return key;
    }
}
