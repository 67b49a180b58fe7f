// Stand-in for the RSA crypto toolkit's com.rsa.jsafe.JSAFE_SymmetricCipher: a password-based
// symmetric cipher, handed on to javax.crypto. The algorithm is a JCE PBE name (for example
// PBEWithMD5AndDES); the salt and iteration count are the fixed ones below, since the callers
// set none.
package com.rsa.jsafe;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.PBEParameterSpec;

public class JSAFE_SymmetricCipher {

    private static final byte[] SALT = {0x49, 0x54, 0x49, 0x4d, 0x2d, 0x50, 0x42, 0x45};
    private static final int ITERATIONS = 20;

    private final String algorithm;
    private final Cipher cipher;
    private JSAFE_SecretKey key;

    private JSAFE_SymmetricCipher(String algorithm, Cipher cipher) {
        this.algorithm = algorithm;
        this.cipher = cipher;
    }

    /** The cipher of that algorithm; the device name (e.g. "Java") is not needed here. */
    public static JSAFE_SymmetricCipher getInstance(String algorithm, String device) throws JSAFE_Exception {
        try {
            return new JSAFE_SymmetricCipher(algorithm, Cipher.getInstance(algorithm));
        } catch (GeneralSecurityException e) {
            throw new JSAFE_Exception(e.getMessage(), e);
        }
    }

    public String getEncryptionAlgorithm() {
        return algorithm;
    }

    public JSAFE_SecretKey getBlankKey() {
        return new JSAFE_SecretKey(algorithm);
    }

    private void init(int mode, JSAFE_SecretKey secretKey) throws JSAFE_Exception {
        try {
            cipher.init(mode, secretKey.key(), new PBEParameterSpec(SALT, ITERATIONS));
            key = secretKey;
        } catch (GeneralSecurityException e) {
            throw new JSAFE_Exception(e.getMessage(), e);
        }
    }

    public void encryptInit(JSAFE_SecretKey secretKey) throws JSAFE_Exception {
        init(Cipher.ENCRYPT_MODE, secretKey);
    }

    public void decryptInit(JSAFE_SecretKey secretKey) throws JSAFE_Exception {
        init(Cipher.DECRYPT_MODE, secretKey);
    }

    /** Starts again with the key of the last init. */
    public void encryptReInit() throws JSAFE_Exception {
        init(Cipher.ENCRYPT_MODE, key);
    }

    public void decryptReInit() throws JSAFE_Exception {
        init(Cipher.DECRYPT_MODE, key);
    }

    public int getOutputBufferSize(int inputLength) {
        return cipher.getOutputSize(inputLength);
    }

    public int encryptUpdate(byte[] in, int offset, int length, byte[] out, int outOffset) throws JSAFE_Exception {
        return update(in, offset, length, out, outOffset);
    }

    public int decryptUpdate(byte[] in, int offset, int length, byte[] out, int outOffset) throws JSAFE_Exception {
        return update(in, offset, length, out, outOffset);
    }

    public int encryptFinal(byte[] out, int outOffset) throws JSAFE_Exception {
        return doFinal(out, outOffset);
    }

    public int decryptFinal(byte[] out, int outOffset) throws JSAFE_Exception {
        return doFinal(out, outOffset);
    }

    private int update(byte[] in, int offset, int length, byte[] out, int outOffset) throws JSAFE_Exception {
        try {
            return cipher.update(in, offset, length, out, outOffset);
        } catch (GeneralSecurityException e) {
            throw new JSAFE_Exception(e.getMessage(), e);
        }
    }

    private int doFinal(byte[] out, int outOffset) throws JSAFE_Exception {
        try {
            return cipher.doFinal(out, outOffset);
        } catch (GeneralSecurityException e) {
            throw new JSAFE_Exception(e.getMessage(), e);
        }
    }
}
