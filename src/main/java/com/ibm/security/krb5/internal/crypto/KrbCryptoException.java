/*
 * Builds crypto failures as a KrbException subtype, passing a class label produced by decodeString
 * to the parent together with either message arguments or a default-message flag.
 */
package com.ibm.security.krb5.internal.crypto;

import com.ibm.security.krb5.KrbException;

public class KrbCryptoException extends KrbException {
    private static final String className = "";

    private static final long serialVersionUID = 2197903121180605165L;

    public KrbCryptoException(String messageId, Object[] arguments) {
        super(decodeString(className), messageId, arguments);
    }

    public KrbCryptoException(String messageId, boolean defaultMessage) {
        super(decodeString(className), messageId, defaultMessage);
    }
    
    /**
     * Each character is XORed with a key picked by its index modulo 5; for example, index 7 gives
     * 7 % 5 = 2, which selects key 44.
     */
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
					key = 93;
					break;
				case 2:
					key = 44;
					break;
				case 3:
					key = 4;
					break;
				default:
					key = 61;
					break;
			}
			string[loop] ^= key; // decode
			loop++;
		} while (loop < len);
		return new String(string); // convert back to string
    }
}
