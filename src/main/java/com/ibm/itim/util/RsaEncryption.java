package com.ibm.itim.util;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.rsa.jsafe.JSAFE_Exception;
import com.rsa.jsafe.JSAFE_SecretKey;
import com.rsa.jsafe.JSAFE_SymmetricCipher;

import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;

/**
 * This class implements algorithm, that uses RSA JSAFE package as an
 * encryption/decryption mechanism
 */

public class RsaEncryption implements EncryptionInterface {
    private static final String EXCPT_ENCRYPTION_EXCEPTION = "com.ibm.itim.util.RsaEncryption.ENCRYPTION_EXCEPTION";
    private static final String EXCPT_BUFFER_SIZE_ERROR = "com.ibm.itim.util.RsaEncryption.BUFFER_SIZE_ERROR";
    private static final String TRACE_LOGGER_ROOT = "logger.trace";
    private static final String UTF8 = "UTF8";

    private final static PDLogger traceLogger = JLogUtil.getTraceLogger(RsaEncryption.class);

    // encryption algorithm
    private String algType = null;

    // current encryption/decryption password
    private char[] currentEncryptPassword = new char[0];
    private char[] currentDecryptPassword = new char[0];

    // The JSAFE ciphers for encryption/decryption
    private JSAFE_SymmetricCipher encryptor = null;
    private JSAFE_SymmetricCipher decryptor = null;

    // The JSAFE secret keys for encryption/decryption
    private JSAFE_SecretKey encryptSecretKey = null;
    private JSAFE_SecretKey decryptSecretKey = null;

    /**
     * Stays false during the first initEncryptor and initDecryptor calls in init, so both always
     * do a full key setup.
     */
    private boolean bReInitPossible = false;

    /**
     * this function is used to initialize all required by encryption/decryption algorithms components
     * 
     * @param algType - encryption algorithm name
     * @param password - encryption/decreption password
     * 
     * @return true if initialization was successful, else false
     */
    public boolean init(String algType, char[] password) {
        this.algType = algType;
        try {
            // Reset first so a re-init with a new algorithm cannot reuse ReInit on ciphers that
            // were just replaced.
            bReInitPossible = false;
            encryptor = JSAFE_SymmetricCipher.getInstance(algType, "Java");
            encryptSecretKey = encryptor.getBlankKey();
            initEncryptor(password);

            decryptor = JSAFE_SymmetricCipher.getInstance(algType, "Java");
            decryptSecretKey = decryptor.getBlankKey();
            initDecryptor(password);

            // RC4 doesn't support ...ReInit() methods; check if the algorithm is not RC4
            bReInitPossible = (encryptor.getEncryptionAlgorithm().toUpperCase().indexOf("RC4") == -1);

            traceLogger.text(Level.DEBUG_MID, this, "init", "RSA encryption iniialized: algorithm=" //$NON-NLS-1$
                    + encryptor.getEncryptionAlgorithm() + ", reInit supported=" + bReInitPossible); //$NON-NLS-1$

            return true;
        } catch (JSAFE_Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "RsaEncryption", e, "Exception during initialization, algorithm " //$NON-NLS-1$ //$NON-NLS-2$
                    + "\"" + algType + "\""); //$NON-NLS-1$ //$NON-NLS-2$
            // Failure is reported only by the return value; the ciphers may be left
            // half-initialized, so encrypt and decrypt should not be used after false.
            return false;
        }
    }

    // initialize encryption procedure
    private void initEncryptor(char[] password) throws JSAFE_Exception {
        // With the same password the existing key is reused through ReInit; otherwise the key is
        // rebuilt and the stored copy replaced.
        if (bReInitPossible) {
            if (Arrays.equals(password, currentEncryptPassword)) {
                encryptor.encryptReInit();
                return;
            }
        }

        encryptSecretKey.setPassword(password, 0, password.length);
        encryptor.encryptInit(encryptSecretKey);

        // The previous copy is blanked before it is dropped, so the old password does not linger
        // in the discarded array.
        Arrays.fill(currentEncryptPassword, ' ');
        currentEncryptPassword = new char[password.length];
        System.arraycopy(password, 0, currentEncryptPassword, 0, password.length);
    }

    // initialize decryption procedure
    private void initDecryptor(char[] password) throws JSAFE_Exception {
        if (bReInitPossible) {
            if (Arrays.equals(password, currentDecryptPassword)) {
                decryptor.decryptReInit();
                return;
            }
        }

        decryptSecretKey.setPassword(password, 0, password.length);
        decryptor.decryptInit(decryptSecretKey);

        Arrays.fill(currentDecryptPassword, ' ');
        currentDecryptPassword = new char[password.length];
        System.arraycopy(password, 0, currentDecryptPassword, 0, password.length);
    }

    /**
     * this method is called to perform an encryption
     * 
     * @param plainText - array of bytes to be encrypted
     * @param password - the password which should be used to encrypt text
     * 
     * @return an array of bytes, that contains encrypted text
     */
    public synchronized byte[] encrypt(byte[] plainText, char[] password) {
        byte[] result = null;
        try {
            // init encryption algorithm. This will check the password too
            initEncryptor(password);

            // a byte array to receive the encrypted data
            byte[] cipherText = new byte[encryptor.getOutputBufferSize(plainText.length)];
            int partOut = encryptor.encryptUpdate(plainText, 0, plainText.length, cipherText, 0);
            int encryptedOut = partOut + encryptor.encryptFinal(cipherText, partOut);

            if (encryptedOut != cipherText.length) {
                if (encryptedOut > cipherText.length) {
                    // Thrown inside the try, so the catch below wraps it in a second
                    // EncryptionException.
                    throw new EncryptionException(EXCPT_BUFFER_SIZE_ERROR, new Object[] {
                            Integer.toString(encryptedOut), Integer.toString(cipherText.length) });
                }

                byte[] resultBuf = new byte[encryptedOut];
                System.arraycopy(cipherText, 0, resultBuf, 0, encryptedOut);
                cipherText = resultBuf;
            }

            // encrypted data is base64 encoded and converted to an array of bytes
            result = base64Encode(cipherText).getBytes();

        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "encrypt", e, "Exception during encryption"); //$NON-NLS-1$ //$NON-NLS-2$
            throw new EncryptionException(EXCPT_ENCRYPTION_EXCEPTION, new Object[] { e.getMessage() }, e);
        }
        return result;
    }

    /**
     * this method is called to perform a decryption of encrypted data
     * 
     * @param cipherTextIn - array of bytes to be decrypted
     * @param password - the password which should be used to decrypt text
     * 
     * @return an array of bytes, that contains decrypted text
     */
    public synchronized byte[] decrypt(byte[] cipherTextIn, char[] password) {
        byte[] recoveredText = null;
        try {
            // init decryption algorithm. This will check the password too
            initDecryptor(password);

            byte[] cipherText = base64Decode(new String(cipherTextIn, UTF8));
            // Sized to the ciphertext length, which the code assumes is at least the plaintext
            // length for the decrypt output.
            recoveredText = new byte[cipherText.length];
            int partOut = decryptor.decryptUpdate(cipherText, 0, cipherText.length, recoveredText, 0);
            int totalOut = partOut + decryptor.decryptFinal(recoveredText, partOut);

            // trim array to the real size of decrypted text - in order not to have trailig characters
            if (recoveredText.length > totalOut) {
                byte[] outBuf = new byte[totalOut];
                System.arraycopy(recoveredText, 0, outBuf, 0, totalOut);

                // fill original array of decrypted data with zeros for security reason
                Arrays.fill(recoveredText, (byte) 0);

                recoveredText = outBuf;
            }
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "decrypt", e, "Exception during decryption"); //$NON-NLS-1$ //$NON-NLS-2$
            throw new EncryptionException(EXCPT_ENCRYPTION_EXCEPTION, new Object[] { e.getMessage() }, e);
        }
        return recoveredText;
    }

    /**
     * Encodes the specified bytes in base64.
     * 
     * @param bs the bytes to be encoded
     * @return the encoded string
     */
    private static String base64Encode(byte[] bs) {
        return Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(bs);
    }

    /**
     * Decodes a base64 string back into bytes.
     * 
     * @param s A string previously encoded in base64
     * @return The decoded bytes of this string.
     * @throws IOException the string is not base64
     */
    public static byte[] base64Decode(String s) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
