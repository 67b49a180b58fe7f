/*
 * KrbException subtype that pairs a fixed message, built by its own decrypt helper, with a
 * caller-supplied numeric return code.
 */
package com.ibm.security.krb5;

public class Asn1Exception extends KrbException
{
	private static final long serialVersionUID = -1976048972908891791L;

	/**
	 * The code passes through unchanged; for example, Checksum raises 906 for every malformed
	 * encoding.
	 */
	public Asn1Exception(int returnCode)
	{
		super(decrypt(""), returnCode);
	}

	// Decodes a string constant with a repeating five-value XOR key.
	private static String decrypt(String paramString)
	{
		char[] arrayOfChar = paramString.toCharArray();
		for (int i = 0; i < arrayOfChar.length; i++)
		{
			int j;
			switch (i % 5)
			{
			case 0:
				j = 91;
				break;
			case 1:
				j = 48;
				break;
			case 2:
				j = 89;
				break;
			case 3:
				j = 127;
				break;
			default:
				j = 23;
			}
			arrayOfChar[i] = (char)(arrayOfChar[i] ^ j);
		}
		return new String(arrayOfChar);
	}

}
