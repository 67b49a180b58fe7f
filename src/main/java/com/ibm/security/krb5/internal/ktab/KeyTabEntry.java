package com.ibm.security.krb5.internal.ktab;

import com.ibm.security.krb5.EncryptionKey;
import com.ibm.security.krb5.PrincipalName;
import com.ibm.security.krb5.internal.KerberosTime;

/**
 * One key of a key table: the service it belongs to, when it was added,
 * and the key with its version.
 */
public class KeyTabEntry {

    /**
     * Package-private so that KeyTab.writeEntry can read the fields directly.
     */
    PrincipalName service;
    KerberosTime timestamp;
    int keyVersion;
    EncryptionKey key;

    public KeyTabEntry(PrincipalName service, KerberosTime timestamp, int keyVersion, EncryptionKey key) {
        this.service = service;
        this.timestamp = timestamp;
        this.keyVersion = keyVersion;
        this.key = key;
    }

    public PrincipalName getService() {
        return service;
    }

    public KerberosTime getTimeStamp() {
        return timestamp;
    }

    public int getKeyVersion() {
        return keyVersion;
    }

    public EncryptionKey getKey() {
        return key;
    }

    public int getKeyType() {
        // The key's encryption type serves as the key type.
        return key.getEType();
    }

    /**
     * Returns the key bytes in hexadecimal.
     */
    public String getKeyString() {
        StringBuffer sb = new StringBuffer("0x");
        byte[] bytes = key.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            // Two lowercase hex digits per byte: bytes 0a ff give 0x0aff. The mask after the shift
            // drops the sign of negative bytes.
            sb.append(Character.forDigit((bytes[i] >> 4) & 0x0f, 16));
            sb.append(Character.forDigit(bytes[i] & 0x0f, 16));
        }
        return sb.toString();
    }
}
