package com.ibm.security.krb5;

import com.ibm.security.krb5.internal.crypto.Des3EType;
import com.ibm.security.krb5.internal.crypto.KrbCryptoException;

/**
 * A Kerberos key: its encryption type, its bytes and its version number.
 */
public class EncryptionKey {

    private int keyType;
    private byte[] keyValue;
    private Integer kvno;

    /**
     * The array is stored as given, so later changes to it change this key.
     */
    public EncryptionKey(int keyType, byte[] keyValue, Integer kvno) {
        this.keyType = keyType;
        this.keyValue = keyValue;
        this.kvno = kvno;
    }

    /**
     * Makes the key of the default type from a password and a salt.
     */
    public EncryptionKey(String password, String salt) throws KrbCryptoException {
        // The key gets no version number.
        this(EncryptedData.ETYPE_DES3_CBC_HMAC_SHA1_KD,
             Des3EType.stringToKey(password, salt), null);
    }

    /**
     * Makes the key of the given type from the string to key input
     * (the password followed by the salt).
     */
    public EncryptionKey(String s2kInput, int keyType, Integer kvno) throws KrbCryptoException {
        // Only type 16 is accepted. Any other throws with the type's name, so 17 gives
        // "aes128-cts-hmac-sha1-96" and 5 gives "5".
        if (keyType != EncryptedData.ETYPE_DES3_CBC_HMAC_SHA1_KD)
            throw new KrbCryptoException(EncryptedData.encTypeToString(keyType), true);
        this.keyType = keyType;
        this.keyValue = Des3EType.stringToKey(s2kInput);
        this.kvno = kvno;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getBytes() {
        return keyValue;
    }

    public int getEType() {
        return keyType;
    }

    public Integer getKeyVersionNumber() {
        return kvno;
    }
}
