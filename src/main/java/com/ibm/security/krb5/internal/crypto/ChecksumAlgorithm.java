/*
 * Computes and checks Kerberos checksums for the three accepted type numbers (7, 12, -138).
 * getInstance rejects any other type, so every object holds one of these three. Unkeyed checksums
 * are always plain MD5 of the first size bytes. Keyed checksums take one of two paths: type 12
 * uses HMAC-SHA1 under a key derived from the usage, and every other accepted type uses the
 * HMAC-MD5 scheme. The verify methods recompute the checksum with the same inputs and compare byte
 * for byte, so a caller must pass the same size and usage that produced the checksum.
 */
package com.ibm.security.krb5.internal.crypto;

import com.ibm.security.krb5.internal.KdcErrException;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The checksum types: RSA-MD5 (7, unkeyed), HMAC-SHA1-DES3-KD (12) and
 * HMAC-MD5 (-138, keyed).
 */
public class ChecksumAlgorithm {

    /**
     * Kerberos error code carried by the KdcErrException that getInstance throws for an
     * unsupported type.
     */
    private static final int KDC_ERR_SUMTYPE_NOSUPP = 15;

    private final int type;

    private ChecksumAlgorithm(int type) {
        this.type = type;
    }

    public static ChecksumAlgorithm getInstance(int type) throws KdcErrException {
        if (type != 7 && type != 12 && type != -138)
            throw new KdcErrException(KDC_ERR_SUMTYPE_NOSUPP);
        return new ChecksumAlgorithm(type);
    }

    public boolean isKeyed() {
        // Only type 7 is unkeyed; both 12 and -138 report true.
        return type != 7;
    }

    public byte[] calculateChecksum(byte[] data, int size) throws KrbCryptoException {
        return digest("MD5", data, size);
    }

    public byte[] calculateKeyedChecksum(byte[] data, int size, byte[] key) throws KrbCryptoException {
        // The overload without a usage passes usage 0.
        return calculateKeyedChecksum(data, size, key, 0);
    }

    /**
     * Computes the checksum with the key for the key usage.
     */
    public byte[] calculateKeyedChecksum(byte[] data, int size, byte[] key, int usage)
        throws KrbCryptoException {
        if (type == 12) { // HMAC-SHA1 with the key derived for the usage
            // The derivation constant is five bytes: the usage big-endian in the first four, then
            // the checksum marker, so each usage gets its own derived key.
            byte[] constant = new byte[5];
            Des3EType.intToBytesMSBF(usage, constant);
            constant[4] = Des3EType.KD_CHECKSUM;
            // Only the first size bytes take part, so the data is trimmed to exactly that length
            // before the HMAC.
            byte[] input = new byte[size];
            System.arraycopy(data, 0, input, 0, size);
            return Des3EType.hmacSha1(input, Des3EType.deriveKey(key, constant));
        }
        // HMAC-MD5: sign the MD5 of the usage and the data with the signature key
        byte[] signKey = hmac("HmacMD5", key, "signaturekey\0".getBytes());
        byte[] salted = new byte[4 + size];
        // The usage goes in least significant byte first: usage 17 gives 0x11, 0x00, 0x00, 0x00,
        // followed by the data.
        for (int i = 0; i < 4; i++)
            salted[i] = (byte) (usage >>> (8 * i));
        System.arraycopy(data, 0, salted, 4, size);
        // The final value is HMAC-MD5, under the signature key, of the MD5 digest of usage plus
        // data.
        return hmac("HmacMD5", signKey, digest("MD5", salted, salted.length));
    }

    public boolean verifyKeyedChecksum(byte[] data, int size, byte[] key, byte[] checksum)
        throws KrbCryptoException {
        // Recomputes with usage 0, so it only matches checksums made by the usage-less calculate
        // overload.
        return isChecksumEqual(calculateKeyedChecksum(data, size, key), checksum);
    }

    public boolean verifyKeyedChecksum(byte[] data, int size, byte[] key, int usage, byte[] checksum)
        throws KrbCryptoException {
        return isChecksumEqual(calculateKeyedChecksum(data, size, key, usage), checksum);
    }

    public boolean isChecksumEqual(byte[] cksum1, byte[] cksum2) {
        return Arrays.equals(cksum1, cksum2);
    }

    /**
     * Every provider or argument failure is wrapped in KrbCryptoException, so callers see one
     * exception type.
     */
    private static byte[] digest(String algorithm, byte[] data, int size) throws KrbCryptoException {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(data, 0, size);
            return md.digest();
        } catch (Exception e) {
            throw new KrbCryptoException(e.toString(), true);
        }
    }

    private static byte[] hmac(String algorithm, byte[] key, byte[] data) throws KrbCryptoException {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new KrbCryptoException(e.toString(), true);
        }
    }
}
