package com.ibm.itim.migration;

/**
 * Loading the native library in a static block means that class initialization fails with
 * UnsatisfiedLinkError when the library is absent.
 */
public class EsEncryptionWrapper {
	private static final int BASE64_LENGTH = 24;

	static {
		System.loadLibrary("EsEncryptionWrapperApi");
	}


	/**
	 * given a string key, return an encrypted string value
	 * 
	 * @param strPassword
	 *            String
	 * @return String
	 */
	public native String base64Encode(String strPassword);


	/**
	 * given an encrypted string key, returns string decrypted value
	 * 
	 * @param strPassword
	 *            String
	 * @return String
	 */
	public native String base64Decode(String strPassword);

	/**
	 * get encrypted password with base 64 mechanism, caller don't worry about
	 * the password length
	 *
	 * @param strPassword
	 *            String given plain text password
	 * @return String encrypted password
	 */
	public String base64EncodeNative(String strPassword) {
		// need to fullfill the space with " " -- if password length is less
		// than 24 characters
		if (strPassword == null || strPassword.length() == 0) {
			return "";
		}
		int pwlen = strPassword.length();
		// Right-pads with spaces to 24 characters. For example, an 8-character password gets 16
		// spaces. Input of 24 or more characters is passed through unchanged.
		for (int i = pwlen; i < BASE64_LENGTH; i++) {
			strPassword = strPassword + " ";
		}

		return base64Encode(strPassword);
	}


	/**
	 * get plain text password with base 64 mechanism
	 *
	 * @param strPassword
	 *            String given encrypted password
	 * @return String plain text password
	 */
	public String base64DecodeNative(String strPassword) {
		// Mirrors the encode side: null or empty input gives "" without a native call. The padding
		// spaces are not trimmed here.
		if (strPassword == null || strPassword.length() == 0) {
			return "";
		}

		return base64Decode(strPassword);
	}


}
