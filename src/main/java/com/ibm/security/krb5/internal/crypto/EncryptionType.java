package com.ibm.security.krb5.internal.crypto;

/**
 * A Kerberos encryption type.
 */
public abstract class EncryptionType {

    /**
     * Returns the encryption type number.
     */
    public abstract int eType();

    /**
     * Each subclass supplies these values for its own encryption type.
     */
    public abstract int keyType();

    public abstract int keySize();

    public abstract int blockSize();
}
