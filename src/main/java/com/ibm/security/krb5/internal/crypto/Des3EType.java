package com.ibm.security.krb5.internal.crypto;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.krb5.EncryptedData;
import com.ibm.security.krb5.Krb5Debug;
import com.ibm.security.krb5.internal.KrbApErrException;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A class implementing the DES3-CBC encryption type for Kerberos.
 */
public final class Des3EType extends EncryptionType {
    private static final int KD_USAGE_MIN = 1;
    public static final int KD_AS_REQ_PA_ENC_TS = 1;
    public static final int KD_KDC_REP_TICKET = 2;
    public static final int KD_AS_REP_ENCPART = 3;
    public static final int KD_TGS_REQ_AD_SESSKEY = 4;
    public static final int KD_TGS_REQ_AD_SUBKEY = 5;
    public static final int KD_TGS_REQ_AUTH_CKSUM = 6;
    public static final int KD_TGS_REQ_AUTH = 7;
    public static final int KD_TGS_REP_ENCPART_SESSKEY = 8;
    public static final int KD_TGS_REP_ENCPART_SUBKEY = 9;
    public static final int KD_AP_REQ_AUTH_CKSUM = 10;
    public static final int KD_AP_REQ_AUTH = 11;
    public static final int KD_AP_REP_ENCPART = 12;
    public static final int KD_KRB_PRIV_ENCPART = 13;
    public static final int KD_KRB_CRED_ENCPART = 14;
    public static final int KD_KRB_SAFE_CKSUM = 15;
    public static final int KD_APP_DATA_ENCRYPT = 16;
    public static final int KD_APP_DATA_CKSUM = 17;
    public static final int KD_KRB_ERROR_CKSUM = 18;
    public static final int KD_AD_KDCISSUED_CKSUM = 19;
    public static final int KD_AD_MTE = 20;
    public static final int KD_AD_ITE = 21;
    public static final int KD_GSS_DES_WRAP = 22;
    public static final int KD_GSS_DES_MIC = 23;
    public static final int KD_GSS_DES_SEQ = 24;
    private static final int KD_USAGE_MAX = 24;
    public static final byte KD_CHECKSUM = -103;
    public static final byte KD_ENCRYPTION = -86;
    public static final byte KD_INTEGRITY = 85;
    public static final int KEY_SIZE = 24;
    public static final int NFOLD_SIZE = 21;
    public static final int BLOCK_SIZE = 8;
    public static final int SHA1_DIGEST_SIZE = 20;
    private static final byte[] KERBEROS = {};
    private static final byte[] ZERO_IV = { 0, 0, 0, 0, 0, 0, 0, 0 };
	private static HexDumpEncoder encoder = new HexDumpEncoder();
	private static String DES3 = decodeString("");
	private byte[] decrypted = null;

    public Des3EType() {
    }
    
    // EncryptionType
    /**
     * Returns the encryption type respresented by this object.
     */
	public int eType() {
        return EncryptedData.ETYPE_DES3_CBC_HMAC_SHA1_KD;
    }
    
	/**
	 * Returns the data produced by the last successful decrypt.
	 * It may have a filler block if needed.
	 * 
	 * @return the data without confounder; padding is not removed.
	 */
	public final byte[] decryptedData(byte[] data) {
        return decrypted;
    }

	/**
     * Returns the size in bytes of the confounder used by this encryption 
     * type.
     */
	public int confounderSize() {
        return Des3EType.BLOCK_SIZE;
    }

	/**
     * Returns the minimum size in bytes of the pad used by this type of 
     * encryption.
     */
	public int minimumPadSize() {
        return 0;
    }

	/**
     * @return the block size used by this cipher
     */
	public int blockSize() {
        return Des3EType.BLOCK_SIZE;
    }

	public byte[] calculateChecksum(byte[] data, int checksumTypeValue) throws KrbCryptoException {
		return null;
	}

	public int checksumSize() {
        return -1;
    }

	public int checksumType() {
        return -1;
    }
    
    /**
	 * Returns the key type 
     */
	public int keyType() {
        return 16;
    }
    
    /**
     * Returns the size in bytes of seeds used to generated keys for this
     * algorithm.
     */
	public int keySize() {
        return Des3EType.KEY_SIZE;
    }

	public final byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws KrbCryptoException {
 		I18NException.throwUnsupportedOperationException(decodeString(""));
		return null;  // java needs this;
	}

	public final void decrypt(byte[] data, byte[] key, byte[] ivec) throws KrbApErrException, KrbCryptoException {
		I18NException.throwUnsupportedOperationException(decodeString(""));
	}

    /**
     * Not supported by this encryption type; a key usage is required.
     * 
	 * @param data
     *            the clear text.
     * @param key
     *            the encryption key
     * @return never returns normally
     * @exception KrbCryptoException
     *                if an error occurs.
     */
	public final byte[] encrypt(byte[] data, byte[] key) throws KrbCryptoException {
		I18NException.throwUnsupportedOperationException(decodeString(""));
		return null;
	}

    /**
     * Not supported by this encryption type; a key usage is required.
     *
     * @param cipher
     *            the cipher text (encrypted text).
     * @param key
     *            the decryption key
     * @exception KrbApErrException if the cipher is invalid
     * @exception KrbCryptoException if an error occurs
     */
    public final void decrypt(byte[] cipher, byte[] key)
        throws KrbApErrException, KrbCryptoException
    {
    	I18NException.throwUnsupportedOperationException(decodeString(""));
    }

	/**
	 * This is a convenience method using a zero initialization vector.
	 * 
	 * @see #decrypt(byte[], byte[], byte[], int)
	 */
	public final void decrypt(byte[] cipher, byte[] key, int keyUsage) throws KrbApErrException, KrbCryptoException {
		decrypt(cipher, key, null, keyUsage);
	}

    /**
     * Decrypts the cipher and verifies its integrity checksum. The result,
     * with the confounder removed, is available from decryptedData.
     *
     * @param cipher
     *            the cipher text followed by the HMAC-SHA1 checksum.
     * @param key
     *            the decryption key.
     * @param iv
     *            the initialization vector, or null for zeros.
     * @param keyUsage
     *            the key usage.
     * @exception KrbApErrException if the cipher is invalid
     * @exception KrbCryptoException if an error occurs.
     */
	public final void decrypt(byte[] cipher, byte[] key,
    		byte[] iv, int keyUsage)
    		throws KrbApErrException, KrbCryptoException {
        if (Krb5Debug.on(Krb5Debug.CRYPTO)) {
			new Krb5Debug(decodeString("") + Thread.currentThread().getName() + decodeString("")).out(
					Krb5Debug.CRYPTO, DES3 + decodeString("") + keyUsage);
        }

        // validate the inputs
        checkInputs(cipher, key, iv, keyUsage);
        if (cipher.length < SHA1_DIGEST_SIZE)
			I18NException.throwIllegalArgumentException(decodeString(""));
        if (iv == null)
			iv = ZERO_IV;

        byte[] derivedKey = null;
        byte[] derivedMac = null;
        try {
            byte[] tmp = new byte[5];
            intToBytesMSBF(keyUsage, tmp);

            // split off the trailing HMAC
            int encryptedLength = cipher.length - SHA1_DIGEST_SIZE;
            byte[] encrypted = new byte[encryptedLength];
            System.arraycopy(cipher, 0, encrypted, 0, encryptedLength);

            tmp[4] = KD_ENCRYPTION;
            derivedKey = deriveKey(key, tmp);

            // run cipher
            byte[] plain = des3encrypt(encrypted, iv, derivedKey, Cipher.DECRYPT_MODE);

            byte[] receivedHmac = new byte[SHA1_DIGEST_SIZE];
            System.arraycopy(cipher, encryptedLength, receivedHmac, 0, SHA1_DIGEST_SIZE);

            tmp[4] = KD_INTEGRITY;
            derivedMac = deriveKey(key, tmp);

            // verify the HMAC-SHA1 of the decrypted data
            if (!MessageDigest.isEqual(hmacSha1(plain, derivedMac), receivedHmac)) {
				if (Krb5Debug.on(Krb5Debug.CRYPTO)) {
					Krb5Debug out = new Krb5Debug(decodeString("") + Thread.currentThread().getName() + decodeString(""));
					out.out(Krb5Debug.CRYPTO, DES3 + decodeString(""));
					out.out(Krb5Debug.CRYPTO, DES3 + decodeString("") + new HexDumpEncoder().encodeBuffer(receivedHmac));
				}
                throw new KrbApErrException(31);
            }
            if (plain.length < BLOCK_SIZE) {
                throw new KrbApErrException(31, decodeString(""), null);
            }

            // remove the confounder
            byte[] data = new byte[plain.length - BLOCK_SIZE];
            System.arraycopy(plain, BLOCK_SIZE, data, 0, data.length);
            decrypted = data;

			if (Krb5Debug.on(Krb5Debug.CRYPTO)) {
				Krb5Debug out = new Krb5Debug(decodeString("") + Thread.currentThread().getName() + decodeString(""));
				String hs = encoder.encodeBuffer(decrypted);
				out.out(Krb5Debug.CRYPTO, DES3 + decodeString("") + hs);
            }
        } catch (KrbCryptoException kce) {
            throw kce;
        } catch (Exception e) {
            throw new KrbCryptoException(e.toString(), true);
        } finally {
            if (derivedKey != null)
				Arrays.fill(derivedKey, (byte) 0x00);
            if (derivedMac != null)
				Arrays.fill(derivedMac, (byte) 0x00);
        }
    }

	/**
	 * This is a convenience method using a zero initialization vector.
	 * 
	 * @see #encrypt(byte[], byte[], byte[], int)
	 */
	public final byte[] encrypt(byte[] data, byte[] key, int keyUsage) throws KrbCryptoException {
		return encrypt(data, key, null, keyUsage);
	}

    /**
     * Returns an array that contains the encrypted form of the input 
     * parameter.
     * 
	 * @param data
     *            the clear text.
     * @param key
     *            the encryption key.
     * @param iv
     *            the initialization vector, or null for zeros.
     * @param keyUsage
     *            the key usage.
     * @return cipher (encrypted text).
     * @exception KrbCryptoException
     *                if an error occurs.
     */
	public final byte[] encrypt(byte[] data, byte[] key,
    		byte[] iv, int keyUsage)
    		throws KrbCryptoException {
        if (Krb5Debug.on(Krb5Debug.CRYPTO)) {
			new Krb5Debug(decodeString("") + Thread.currentThread().getName() + decodeString("")).out(
					Krb5Debug.CRYPTO, DES3 + decodeString("") + keyUsage);
        }     
        
        // validate the inputs
        checkInputs(data, key, iv, keyUsage);
        if (iv == null)
			iv = ZERO_IV;

        byte[] derivedKey = null;
        byte[] derivedMac = null;
        try {
            byte[] tmp = new byte[5];
            intToBytesMSBF(keyUsage,  tmp);
            tmp[4] = KD_ENCRYPTION;
            
            // calculate derivedKey
            derivedKey = deriveKey(key, tmp);
            
            // calculate derivedMac, re-using the content of tmp
                tmp[4] = KD_INTEGRITY;
                derivedMac = deriveKey(key, tmp);

            int pad = 0;
            int malg = data.length % BLOCK_SIZE;
            if (malg != 0) {
            	pad = BLOCK_SIZE - malg;
            }
            
            // generate confounder
            byte[] confounder = RandomBytes.generate(BLOCK_SIZE);
            
            // create C = conf + data + pad
            byte[] C = new byte[confounder.length + data.length + pad];
            System.arraycopy(confounder, 0, C, 0, confounder.length);
            System.arraycopy(data, 0, C, confounder.length, data.length);
            if (pad != 0) {
				Arrays.fill(C, (confounder.length + data.length), C.length, (byte) 0x00);
            }
            
            // run cipher
            byte[] cbcCipher =  des3encrypt(C, iv, derivedKey, Cipher.ENCRYPT_MODE);
            
            // run HMAC-SHA1
            byte[] hmac = hmacSha1(C, derivedMac);
            
            // concatenate they
			byte[] finalCipher = new byte[cbcCipher.length + hmac.length];
			System.arraycopy(cbcCipher, 0, finalCipher, 0, cbcCipher.length);
			System.arraycopy(hmac, 0, finalCipher, cbcCipher.length, hmac.length);
            
			if (Krb5Debug.on(Krb5Debug.CRYPTO)) {
				Krb5Debug out = new Krb5Debug(decodeString("") + Thread.currentThread().getName() + decodeString(""));
				String hs = encoder.encodeBuffer(finalCipher);
				out.out(Krb5Debug.CRYPTO, DES3 + decodeString("") + hs);
            }
            
            return finalCipher;
        } catch (KrbCryptoException kce) {
            throw kce;
        } catch (Exception e) {
            throw new KrbCryptoException(e.toString(), true);
        } finally {
            if (derivedKey != null)
				Arrays.fill(derivedKey, (byte) 0x00);
            if (derivedMac != null)
				Arrays.fill(derivedMac, (byte) 0x00);
        } 
    }
    /**
	 * Validates inputs for encrypto/decrypt methods.  
	 * <ul>
	 * <li>Validates data is not null. 
	 * <li>Validates key is not null and has proper length
	 * <li>Validates iv, if given, has proper length
	 * </ul>
     * @param data
     * @param key
     * @param oiginalIv
     * @param keyUsage
     * @throws IllegalArgumentException
     */
	private void checkInputs(byte[] data, byte[] key, byte[] oiginalIv, int keyUsage) {
		if (data == null)
			I18NException.throwIllegalArgumentException(decodeString(""));
		if (key == null)
			I18NException.throwIllegalArgumentException(decodeString(""));
		if (key.length != KEY_SIZE) {
			I18NException.throwIllegalArgumentException(decodeString(""), new Integer[] {new Integer(KEY_SIZE), new Integer(key.length) });
		}
		if (oiginalIv != null && oiginalIv.length != BLOCK_SIZE) {
			I18NException.throwIllegalArgumentException(decodeString(""), new Integer[] {new Integer(BLOCK_SIZE), new Integer(oiginalIv.length) });
		}
	}

    // End of EncryptionType implementations
    
    /**
     * Internal implementation of DES3-CBC encryption and decryption.
     *
     * @param data the input to be encrypted or decrypted.
     * @param iv the initialization vector, or null for zeros.
     * @param key the secret key.
     * @param operationMode the Cipher mode.
     * @return the output of the cipher.
     * @exception KrbCryptoException if an error occurs.
     */
	public final static byte[] des3encrypt(byte[] data, byte[] iv, byte[] key, int operationMode)
                throws KrbCryptoException {
        try {
            Cipher cipher = Cipher.getInstance(decodeString(""));
			SecretKeySpec keySpec = new SecretKeySpec(key, decodeString(""));
			if (iv == null)
				iv = ZERO_IV;
            cipher.init(operationMode, keySpec, new IvParameterSpec(iv), new SecureRandom());
            byte[] resultBytes = cipher.doFinal(data);

			if (Krb5Debug.on(Krb5Debug.CRYPTO)) {
				Krb5Debug out = new Krb5Debug(decodeString("") + Thread.currentThread().getName() + decodeString(""));
				String hs = encoder.encodeBuffer(resultBytes);
				out.out(Krb5Debug.CRYPTO, DES3 + decodeString("") + hs);
			}
           return resultBytes;
        } catch (Exception e) {
            throw new KrbCryptoException(e.toString(), true);
        }
    }
   
    /**
     * Computes the HMAC-SHA1 of the data with the given key.
     */
    static final byte[] hmacSha1(byte[] data, byte[] key)
    	throws KrbCryptoException
    {
        byte[] resultBytes = null;
        try
        {
            Mac mac = Mac.getInstance(decodeString(""));
            mac.init(new SecretKeySpec(key, decodeString("")));
            // Do the HMAC-SHA1 in one shot
            mac.update(data);
            resultBytes = mac.doFinal();
        }
        catch (Exception e)
        {
            throw new KrbCryptoException(e.toString(), true);
        }
        if (resultBytes.length != SHA1_DIGEST_SIZE)
			throw new KrbCryptoException(decodeString(""), new Integer[] { new Integer(resultBytes.length),
					new Integer(SHA1_DIGEST_SIZE) });

		if (Krb5Debug.on(Krb5Debug.CRYPTO)) {
			Krb5Debug out = new Krb5Debug(decodeString("") + Thread.currentThread().getName() + decodeString(""));
			String hs = encoder.encodeBuffer(resultBytes);
			out.out(Krb5Debug.CRYPTO, DES3 + decodeString("") + hs);
		}

        return resultBytes;
    }

    static final void intToBytesMSBF(int value, byte[] data) {
        data[0] = (byte)(value >>> 24);
        data[1] = (byte)(value >>> 16);
        data[2] = (byte)(value >>> 8);
        data[3] = (byte)(value);
    }
    
    private static final byte[] intToBytesMSBF(int value) {
        byte[] data = new byte[4];
        data[0] = (byte)(value >>> 24);
        data[1] = (byte)(value >>> 16);
        data[2] = (byte)(value >>> 8);
        data[3] = (byte)(value);

        return data;
    }

    /**
     * Derives a key from the password by n-folding it and deriving with
     * the KERBEROS constant.
     */
    public static final byte[] stringToKey(String password) throws KrbCryptoException
    {
        if (password == null)
			I18NException.throwIllegalArgumentException(decodeString(""));

        return deriveKey(makeKey(new NFoldBytes(password).nfold(NFOLD_SIZE)), KERBEROS);
    }

    public static final byte[] stringToKey(String password, String salt)
        throws KrbCryptoException
    {
        if (salt != null) {
            String s = password + salt;
            return stringToKey(s);
        } else {
            return stringToKey(password);
        }
    }

	/**
	 * Falls back to the platform default encoding if the named one fails.
	 */
	public static final byte[] deriveKey(byte[] baseKey, String wellKnownConstant) throws KrbCryptoException {
		if (wellKnownConstant == null)
			I18NException.throwIllegalArgumentException(decodeString(""));
		byte[] bytes = null;
		try {
			bytes = wellKnownConstant.getBytes(decodeString(""));
		} catch (Exception e) {
			bytes = wellKnownConstant.getBytes();
		}
		return deriveKey(baseKey, bytes);
	}

    public static final byte[] deriveKey(byte[] baseKey, int wellKnownConstant)
        throws KrbCryptoException
    {
        byte[] data = intToBytesMSBF(wellKnownConstant);
        return deriveKey(baseKey, data);
    }

    public static final byte[] deriveKey(byte[] baseKey, byte[] wellKnownConstant)
        throws KrbCryptoException
    {
        if (baseKey == null)
			I18NException.throwIllegalArgumentException(decodeString(""));
        if (wellKnownConstant == null)
			I18NException.throwIllegalArgumentException(decodeString(""));
        if (baseKey.length != KEY_SIZE) {
			I18NException.throwIllegalArgumentException(decodeString(""), new Integer[] { new Integer(KEY_SIZE),
					new Integer(baseKey.length) });
        }
        
        if (Krb5Debug.on(Krb5Debug.CRYPTO)) {
			Krb5Debug out = new Krb5Debug(decodeString("") + Thread.currentThread().getName() + decodeString(""));
			out.out(Krb5Debug.CRYPTO, DES3 + decodeString("") + baseKey.length);
			String hs = encoder.encodeBuffer(wellKnownConstant);
			out.out(Krb5Debug.CRYPTO, DES3 + decodeString("") + hs);
        }
        
        // Adjust the input if not BLOCK_SIZE
        byte[] input = null;
        if (wellKnownConstant.length == BLOCK_SIZE) {
            input = new byte[BLOCK_SIZE];
            System.arraycopy(wellKnownConstant, 0, input, 0, BLOCK_SIZE);
        } else {
            input = new NFoldBytes(wellKnownConstant).nfold(BLOCK_SIZE);
        }
        
        // now generate output blocks
        byte[] out = new byte[NFOLD_SIZE];
        byte[] result = null;
        for (int i = 0; i < out.length; i += BLOCK_SIZE) {
            result = des3encrypt(input, null, baseKey, Cipher.ENCRYPT_MODE);
            if ((out.length - i) <= BLOCK_SIZE) {
                System.arraycopy(result,  0, out, i, out.length - i);
                break;
            } else {
                System.arraycopy(result,  0, out, i, BLOCK_SIZE);
                System.arraycopy(result, 0, input, 0, BLOCK_SIZE);
            }
        } 
		Arrays.fill(input, (byte) 0x00);
		Arrays.fill(result, (byte) 0x00);
        
        byte[] key = makeKey(out);
   
        if (Krb5Debug.on(Krb5Debug.CRYPTO)) {
			Krb5Debug dbg = new Krb5Debug(decodeString("") + Thread.currentThread().getName() + decodeString(""));
			dbg.out(Krb5Debug.CRYPTO, DES3 + decodeString("") + key.length);
        }
        return key;
    }

    private final static byte[] makeKey(byte[] pseudoKey)
    {
        if (pseudoKey == null)
			I18NException.throwIllegalArgumentException(decodeString(""));
        if (pseudoKey.length != NFOLD_SIZE) {
			I18NException.throwIllegalArgumentException(decodeString(""), new Integer[] { new Integer(pseudoKey.length),
					new Integer(NFOLD_SIZE) });
        }
        // Key size should be 24 in this code
        byte[] key = new byte[KEY_SIZE];
        for (int i = 0; i < 3; i++) {
            // convert 7 bytes data to 8 bytes key
            System.arraycopy(pseudoKey, i * 7, key, i * 8, 7);
            
            // Insert the parity bit
            key[i * 8 + 7] =
                (byte)
                    ((((key[i * 8] & 0xff) & 0x01) << 1) |
                      (((key[i * 8 + 1] & 0xff) & 0x01) << 2) |
                     (((key[i * 8 + 2] & 0xff) & 0x01) << 3) |
                     (((key[i * 8 + 3] & 0xff) & 0x01) << 4) |
                     (((key[i * 8 + 4] & 0xff) & 0x01) << 5) |
                     (((key[i * 8 + 5] & 0xff) & 0x01) << 6) |
                     (((key[i * 8 + 6] & 0xff) & 0x01) << 7));
            // then set odd parity
            KeyParity.adjust(key, i * 8);
        }
        return key;
    }
    
	private static String decodeString(String str) {
		char[] string = str.toCharArray(); // decompose string
		int len = string.length;
		int loop = 0;
		// each character is XORed with a repeating five-value key
		do {
			int key;
			switch (loop % 5) {
				case 0:
					key = 111;
					break;
				case 1:
					key = 79;
					break;
				case 2:
					key = 100;
					break;
				case 3:
					key = 74;
					break;
				default:
					key = 106;
					break;
			}
			string[loop] ^= key; // decode
			loop++;
		} while (loop < len);
		return new String(string); // convert back to string
	}
}
