package com.ibm.itim.util;

import com.ibm.itim.common.properties.PropertiesManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Encrypts, decrypts and hashes values (passwords and other secrets) with the key,
 * cipher algorithm and digest named in enRole.properties. The cipher work is done by
 * the encryption class through EncryptionInterface.
 */
public class EncryptionManager {
    private static final String ENROLE_PROPERTIES = "enrole";
    private static final String ENCRYPTION_KEY_PROPERTY = "enrole.encryption.password";
    private static final String ENCRYPTION_ALGORITHM_PROPERTY = "enrole.encryption.algorithm";
    private static final String DIGEST_TYPE_PROPERTY = "enrole.encryption.passwordDigest";

    private static final String ENCRYPTION_CLASS = "com.ibm.itim.util.RsaEncryption";
    private static final String EXCPT_INIT_EXCEPTION = "com.ibm.itim.util.EncryptionManager.INIT_EXCEPTION";
    private static final String UTF8 = "UTF-8";

    /**
     * Built on the first call of getInstance() and then kept. Later changes to the properties have
     * no effect on it.
     */
    private static EncryptionManager instance = null;

    private String digestType;
    private char[] key;
    private EncryptionInterface encryptor;

    /**
     * The encryption class is loaded by name and must accept the algorithm and key in init. A load
     * failure, a null encryptor or init returning false all end in EncryptionException naming the
     * algorithm.
     */
    private EncryptionManager(String digestType, String algorithm, char[] key) {
        this.digestType = digestType;
        // The array is kept as given, not copied, so later changes the caller makes to it show up
        // here.
        this.key = key;
        try {
            encryptor = RsaEncryptionFactory.getEncryptor(ENCRYPTION_CLASS);
        } catch (Exception e) {
            throw new EncryptionException(EXCPT_INIT_EXCEPTION, new Object[] { algorithm }, e);
        }
        if (encryptor == null || !encryptor.init(algorithm, key))
            throw new EncryptionException(EXCPT_INIT_EXCEPTION, new Object[] { algorithm });
    }

    /**
     * Returns the manager that uses the key, algorithm and digest of enRole.properties.
     */
    public static synchronized EncryptionManager getInstance() {
        // The method is synchronized, so concurrent first calls build only one instance.
        if (instance == null) {
            try {
                PropertiesManager pm = PropertiesManager.gInstance();
                String key = pm.getProperty(ENROLE_PROPERTIES, ENCRYPTION_KEY_PROPERTY);
                String algorithm = pm.getProperty(ENROLE_PROPERTIES, ENCRYPTION_ALGORITHM_PROPERTY);
                String digestType = pm.getProperty(ENROLE_PROPERTIES, DIGEST_TYPE_PROPERTY);
                instance = new EncryptionManager(digestType, algorithm, key.toCharArray());
            } catch (EncryptionException e) {
                throw e;
            } catch (Exception e) {
                throw new EncryptionException(EXCPT_INIT_EXCEPTION, new Object[] { e.getMessage() }, e);
            }
        }
        return instance;
    }

    /**
     * Returns a manager for the given digest, algorithm and key, as used by the
     * configuration tools on properties files that are not (yet) in force.
     */
    public static EncryptionManager getInstance(String digestType, String algorithm, char[] key) {
        // Not cached: each call builds a new manager and initialises a new encryptor.
        return new EncryptionManager(digestType, algorithm, key);
    }

    /**
     * Encrypts the bytes; the result is base64 text as bytes.
     */
    public byte[] encrypt(byte[] clearText) {
        return encryptor.encrypt(clearText, key);
    }

    /**
     * Decrypts bytes made by encrypt(byte[]).
     */
    public byte[] decrypt(byte[] cipherText) {
        return encryptor.decrypt(cipherText, key);
    }

    /**
     * Encrypts the UTF-8 bytes of the string and returns the base64 text.
     */
    public String encrypt(String clearText) {
        try {
            // UTF-8 is used both ways. The encrypted result is base64 text, so decoding it as
            // UTF-8 loses nothing.
            return new String(encrypt(clearText.getBytes(UTF8)), UTF8);
        } catch (UnsupportedEncodingException e) {
            throw new EncryptionException(EXCPT_INIT_EXCEPTION, new Object[] { e.getMessage() }, e);
        }
    }

    /**
     * Decrypts a string made by encrypt(String).
     */
    public String decrypt(String cipherText) {
        try {
            return new String(decrypt(cipherText.getBytes(UTF8)), UTF8);
        } catch (UnsupportedEncodingException e) {
            throw new EncryptionException(EXCPT_INIT_EXCEPTION, new Object[] { e.getMessage() }, e);
        }
    }

    /**
     * Returns the digest of the bytes as base64 text, as bytes.
     */
    public byte[] hash(byte[] value) {
        try {
            // A new MessageDigest on every call, so hashing shares no digest state between
            // threads. An unknown digest name fails here, not when the manager is built.
            MessageDigest md = MessageDigest.getInstance(digestType);
            return Base64.getEncoder().encode(md.digest(value));
        } catch (NoSuchAlgorithmException e) {
            throw new EncryptionException(EXCPT_INIT_EXCEPTION, new Object[] { digestType }, e);
        }
    }

    /**
     * Returns the digest of the UTF-8 bytes of the string as base64 text, as bytes.
     */
    public byte[] hash(String value) {
        try {
            return hash(value.getBytes(UTF8));
        } catch (UnsupportedEncodingException e) {
            throw new EncryptionException(EXCPT_INIT_EXCEPTION, new Object[] { e.getMessage() }, e);
        }
    }
}
