package com.ibm.itim.util;

/**
 * Interface declaring methods needed for encryption classes.
 */
public interface EncryptionInterface
{
	/**
	 * Initialize the current instance with the specified key ID and passphrase.
	 * 
	 * @param keyId the name of the key being identified.
	 * @param password the password used to decrypt the private key.
	 * @return <code>true</code> if the initialization was successful; <code>false</code> otherwise.
	 */
	public boolean init(String keyId, char[] password);
	
	/**
	 * Encrypt the specified data array using the specified key.
	 *
	 * @param clearText the data to be encrypted.
	 * @param password the password needed to access a private key in a key identification
	 * file, if the key is in a file.
	 * @return the <code>byte[]</code> encrypted data.
	 */
	public byte[] encrypt(byte[] clearText, char[] password);
	
	/**
	 * Decrypt to data the encrypted data given as an array.
	 * 
	 * @param encryptedData the data to decrypt.
	 * @param password the password needed to access a private key in a key identification
	 * file, if the key is in a file.
	 * @return the <code>byte[]</code> clear text data.
	 */
	public byte[] decrypt(byte[] encryptedData, char[] password);
}
