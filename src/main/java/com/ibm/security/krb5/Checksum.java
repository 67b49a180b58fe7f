/*
 * Holds a checksum type code and its bytes. It computes and verifies them through
 * ChecksumAlgorithm for unkeyed types, keyed types and keyed types that take a usage number. It
 * also compares checksums and converts them to and from a DER SEQUENCE that holds an explicitly
 * tagged integer type and an octet string. When the class loads, it sorts the supported-type table
 * and resolves the default and safe default types from Config through stringToChecksumType.
 */
package com.ibm.security.krb5;

import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.jgss.i18n.PropertyResource;
import com.ibm.security.krb5.internal.Config;
import com.ibm.security.krb5.internal.KdcErrException;
import com.ibm.security.krb5.internal.KrbApErrException;
import com.ibm.security.krb5.internal.crypto.ChecksumAlgorithm;
import com.ibm.security.krb5.internal.crypto.KrbCryptoException;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

public class Checksum
{
	private int type;
	private byte[] checksumBytes;
	public static final int CKSUMTYPE_NULL = 0;
	public static final int CKSUMTYPE_CRC32 = 1;
	public static final int CKSUMTYPE_RSA_MD4 = 2;
	public static final int CKSUMTYPE_RSA_MD4_DES = 3;
	public static final int CKSUMTYPE_DES_MAC = 4;
	public static final int CKSUMTYPE_DES_MAC_K = 5;
	public static final int CKSUMTYPE_RSA_MD4_DES_K = 6;
	public static final int CKSUMTYPE_RSA_MD5 = 7;
	public static final int CKSUMTYPE_RSA_MD5_DES = 8;
	public static final int CKSUMTYPE_HMAC_SHA1_DES3 = 12;
	public static final int CKSUMTYPE_HMAC_MD5 = -138;
	/**
	 * Set by the static block at the end; 7 (RSA_MD5) when configuration gives nothing usable.
	 */
	public static int CKSUMTYPE_DEFAULT;
	public static int SAFECKSUMTYPE_DEFAULT;
	/**
	 * Declared unsorted; the static block sorts it to {-138, 7, 12} before isSupportedType's
	 * binary search can rely on it.
	 */
	private static final int[] supportedTypes = { CKSUMTYPE_RSA_MD5, CKSUMTYPE_HMAC_SHA1_DES3, CKSUMTYPE_HMAC_MD5 };
	/**
	 * Selectors for lookupDefaultType; any value other than SAFE_INDEX gets the plain default key
	 * and fallback.
	 */
	private static final int DEFAULT_INDEX = 1;
	private static final int SAFE_INDEX = 2;

	private static int lookupDefaultType(int index)
	{
		int cksumType = -1;

		String configName = decrypt("");
		if (index == SAFE_INDEX)
			configName = decrypt("");
		try
		{
			String configValue = Config.getInstance().getDefault(configName, decrypt(""));
			if (configValue != null)
			{
				if (Krb5Debug.on(Krb5Debug.KDC))
					new Krb5Debug(decrypt("") + Thread.currentThread().getName() + decrypt("")).out(Krb5Debug.KDC, decrypt("") + configName + "" + configValue);
				// An unrecognised name makes stringToChecksumType throw, and the catch below turns
				// that into -1.
				cksumType = stringToChecksumType(configValue);
			}
			else if (Krb5Debug.on(Krb5Debug.KDC))
			{
				new Krb5Debug(decrypt("") + Thread.currentThread().getName() + decrypt("")).out(Krb5Debug.KDC, decrypt("") + configName + decrypt(""));
			}
		}
		catch (Exception e)
		{
			cksumType = -1;
			if (Krb5Debug.on(Krb5Debug.KDC))
				new Krb5Debug(decrypt("") + Thread.currentThread().getName() + decrypt("")).out(Krb5Debug.KDC, decrypt("") + configName + decrypt("") + e);
		}
		// A negative value means nothing usable was found, except -138, which is a real type
		// (HMAC_MD5) and is kept. Example: a missing key leaves -1, which becomes 7 for the
		// default index and 8 for SAFE_INDEX.
		if ((cksumType < 0) && (cksumType != CKSUMTYPE_HMAC_MD5))
		{
			if (index == SAFE_INDEX)
				cksumType = CKSUMTYPE_RSA_MD5_DES;
			else
				cksumType = CKSUMTYPE_RSA_MD5;
		}
		if (Krb5Debug.on(Krb5Debug.KDC))
			new Krb5Debug(decrypt("") + Thread.currentThread().getName() + decrypt("")).out(Krb5Debug.KDC, decrypt("") + configName + "" + cksumType);
		return cksumType;
	}

	/**
	 * Wraps existing bytes as given, with no algorithm lookup and no check of the type or length.
	 */
	public Checksum(byte[] data, int type)
	{
		this.type = type;
		this.checksumBytes = data;
	}

	/**
	 * Unkeyed types only: the checksum covers all of data, and a keyed algorithm is refused with
	 * KdcErrException(50).
	 */
	public Checksum(int type, byte[] data)
		throws KdcErrException, KrbCryptoException
	{
		this.type = type;

		ChecksumAlgorithm algorithm = ChecksumAlgorithm.getInstance(this.type);
		if (!algorithm.isKeyed())
		{
			this.checksumBytes = algorithm.calculateChecksum(data, data.length);
		}
		else
		{
			throw new KdcErrException(50);
		}
	}

	/**
	 * Keyed counterpart; an unkeyed algorithm is refused with KrbApErrException(50), a different
	 * exception class from the unkeyed constructor.
	 */
	public Checksum(int type, byte[] data, EncryptionKey key)
		throws KdcErrException, KrbApErrException, KrbCryptoException
	{
		this.type = type;

		ChecksumAlgorithm algorithm = ChecksumAlgorithm.getInstance(this.type);
		if (!algorithm.isKeyed())
		{
			throw new KrbApErrException(50);
		}
		this.checksumBytes = algorithm.calculateKeyedChecksum(data, data.length, key.getBytes());
	}

	public boolean verifyKeyedChecksum(byte[] data, EncryptionKey key)
		throws KdcErrException, KrbApErrException, KrbCryptoException
	{
		ChecksumAlgorithm algorithm = ChecksumAlgorithm.getInstance(this.type);
		if (!algorithm.isKeyed())
		{
			throw new KrbApErrException(50);
		}
		return algorithm.verifyKeyedChecksum(data, data.length, key.getBytes(), this.checksumBytes);
	}

	/**
	 * Goes through the unkeyed constructor, so if the configured default type's algorithm is
	 * keyed, this throws KdcErrException(50).
	 */
	Checksum(byte[] data)
		throws KdcErrException, KrbCryptoException
	{
		this(CKSUMTYPE_DEFAULT, data);
	}

	public Checksum(int type, byte[] data, EncryptionKey key, int usage)
		throws KdcErrException, KrbApErrException, KrbCryptoException
	{
		// Only HMAC_MD5 (-138) and HMAC_SHA1_DES3 (12) take a usage number; any other type is
		// rejected before a field is set.
		if ((type != CKSUMTYPE_HMAC_MD5) && (type != CKSUMTYPE_HMAC_SHA1_DES3))
		{
			throw new KrbApErrException(50);
		}
		this.type = type;
		this.checksumBytes = ChecksumAlgorithm.getInstance(this.type).calculateKeyedChecksum(data, data.length, key.getBytes(), usage);
	}

	public boolean verifyKeyedChecksum(byte[] data, EncryptionKey key, int usage)
		throws KdcErrException, KrbApErrException, KrbCryptoException
	{
		// For the two usage-aware types the usage is passed on; any other type goes to the
		// two-argument verify, and usage is ignored.
		if ((this.type == CKSUMTYPE_HMAC_MD5) || (this.type == CKSUMTYPE_HMAC_SHA1_DES3))
		{
			return ChecksumAlgorithm.getInstance(this.type).verifyKeyedChecksum(data, data.length, key.getBytes(), usage, this.checksumBytes);
		}

		return verifyKeyedChecksum(data, key);
	}

	public boolean isEqual(Checksum other)
		throws KdcErrException
	{
		if (this.type != other.type)
		{
			return false;
		}
		return ChecksumAlgorithm.getInstance(this.type).isChecksumEqual(this.checksumBytes, other.checksumBytes);
	}

	public Checksum(DerValue encoding)
		throws Asn1Exception, IOException
	{
		// 48 is the DER SEQUENCE tag; every shape error in this constructor raises
		// Asn1Exception(906).
		if (encoding.getTag() != 48)
		{
			throw new Asn1Exception(906);
		}
		DerValue field = encoding.getData().getDerValue();
		// Only the low five bits, the tag number, are compared, so the first field must be tagged
		// [0] and hold the integer type.
		if ((field.getTag() & 0x1F) == 0)
		{
			this.type = field.getData().getBigInteger().intValue();
		}
		else
		{
			throw new Asn1Exception(906);
		}
		// The next field must be tagged [1] and hold the checksum as an OCTET STRING; any data
		// left after it is rejected.
		field = encoding.getData().getDerValue();
		if ((field.getTag() & 0x1F) == 1)
		{
			this.checksumBytes = field.getData().getOctetString();
		}
		else
		{
			throw new Asn1Exception(906);
		}
		if (encoding.getData().available() > 0)
		{
			throw new Asn1Exception(906);
		}
	}

	public byte[] asn1Encode()
		throws Asn1Exception, IOException
	{
		// Writes SEQUENCE { [0] INTEGER type, [1] OCTET STRING bytes }, the layout the DerValue
		// constructor reads back.
		DerOutputStream fields = new DerOutputStream();

		DerOutputStream temp = new DerOutputStream();
		temp.putInteger(BigInteger.valueOf(this.type));
		// Byte -128 (0x80) selects the context-specific class and true marks the tag constructed,
		// so [0] explicitly wraps the INTEGER.
		fields.write(DerValue.createTag((byte)-128, true, (byte)0), temp);

		temp = new DerOutputStream();
		temp.putOctetString(this.checksumBytes);
		fields.write(DerValue.createTag((byte)-128, true, (byte)1), temp);

		DerOutputStream out = new DerOutputStream();
		out.write((byte)48, fields);

		return out.toByteArray();
	}

	public static Checksum parse(DerInputStream data, byte explicitTag, boolean optional)
		throws Asn1Exception, IOException
	{
		// When the field is optional and the next tag number differs, the byte is only peeked, so
		// null is returned with the stream still at that field.
		if ((optional) && (((byte)data.peekByte() & 0x1F) != explicitTag))
		{
			return null;
		}
		// The explicit wrapper is stripped, and its content must itself be the SEQUENCE the
		// DerValue constructor expects.
		DerValue der = data.getDerValue();
		if (explicitTag != (der.getTag() & 0x1F))
		{
			throw new Asn1Exception(906);
		}
		DerValue subDer = der.getData().getDerValue();
		Checksum checksum = new Checksum(subDer);

		return checksum;
	}

	public final byte[] getBytes()
	{
		return this.checksumBytes;
	}

	public final int getType()
	{
		return this.type;
	}

	/**
	 * Depends on the sort in the static block; for example, 12 is found, but 8 is not, even though
	 * 8 is the safe fallback default.
	 */
	public static boolean isSupportedType(int cksumType)
	{
		return Arrays.binarySearch(supportedTypes, cksumType) >= 0;
	}

	public static boolean isValidType(int cksumType)
	{
		return isSupportedType(cksumType);
	}

	public boolean isCollisionProofType()
	{
		return isCollisionProofType(this.type);
	}

	/**
	 * This is the isSafeType set plus RSA_MD5 (7), so 7 is collision-proof but not safe, and CRC32
	 * (1) is neither.
	 */
	public static boolean isCollisionProofType(int cksumType)
	{
		return (cksumType == CKSUMTYPE_DES_MAC) || (cksumType == CKSUMTYPE_DES_MAC_K) || (cksumType == CKSUMTYPE_RSA_MD5) || (cksumType == CKSUMTYPE_RSA_MD5_DES) || (cksumType == CKSUMTYPE_HMAC_SHA1_DES3) || (cksumType == CKSUMTYPE_HMAC_MD5);
	}

	public static int[] getSupportedTypes()
	{
		return supportedTypes;
	}

	public boolean isSafeType()
	{
		return isSafeType(this.type);
	}

	public static boolean isSafeType(int cksumType)
	{
		return (cksumType == CKSUMTYPE_DES_MAC) || (cksumType == CKSUMTYPE_DES_MAC_K) || (cksumType == CKSUMTYPE_RSA_MD5_DES) || (cksumType == CKSUMTYPE_HMAC_SHA1_DES3) || (cksumType == CKSUMTYPE_HMAC_MD5);
	}

	public static int stringToChecksumType(String name)
		throws Exception
	{
		if (name == null)
			I18NException.throwException(decrypt(""));
		if (name.equalsIgnoreCase(decrypt("")))
			return CKSUMTYPE_HMAC_SHA1_DES3;
		if (name.equalsIgnoreCase(decrypt("")))
			return CKSUMTYPE_RSA_MD5_DES;
		if (name.equalsIgnoreCase(decrypt("")))
			return CKSUMTYPE_RSA_MD5;
		if (name.equalsIgnoreCase(decrypt("")))
			return CKSUMTYPE_HMAC_MD5;
		if (name.equalsIgnoreCase(decrypt("")))
			return CKSUMTYPE_DES_MAC;
		if (name.equalsIgnoreCase(decrypt("")))
			return CKSUMTYPE_DES_MAC_K;
		if (name.equalsIgnoreCase(decrypt("")))
			return CKSUMTYPE_CRC32;
		// Unknown names are reported with the name as argument; -999 is reached only if that
		// helper returns normally.
		I18NException.throwException(decrypt(""), new String[] { name });
		return -999;
	}

	public static String checksumTypeToString(int cksumType)
	{
		switch (cksumType)
		{
		case CKSUMTYPE_RSA_MD5:
			return decrypt("");
		case CKSUMTYPE_RSA_MD5_DES:
			return decrypt("");
		case CKSUMTYPE_HMAC_MD5:
			return decrypt("");
		case CKSUMTYPE_DES_MAC:
			return decrypt("");
		case CKSUMTYPE_DES_MAC_K:
			return decrypt("");
		case CKSUMTYPE_CRC32:
			return decrypt("");
		case CKSUMTYPE_HMAC_SHA1_DES3:
			return decrypt("");
		// These codes, and 9 to 11, have no case body and fall through to the generic formatted
		// message, as unknown values do; for example, 3 is reported by its number.
		case CKSUMTYPE_NULL:
		case CKSUMTYPE_RSA_MD4:
		case CKSUMTYPE_RSA_MD4_DES:
		case CKSUMTYPE_RSA_MD4_DES_K:
		case 9:
		case 10:
		case 11:
		}
		return PropertyResource.getExceptionInstance().getFormattedString(decrypt(""), new Integer[] { new Integer(cksumType) });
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
				j = 82;
				break;
			case 1:
				j = 66;
				break;
			case 2:
				j = 8;
				break;
			case 3:
				j = 39;
				break;
			default:
				j = 55;
			}
			arrayOfChar[i] = (char)(arrayOfChar[i] ^ j);
		}
		return new String(arrayOfChar);
	}

	static
	{
		// The sort must come before any isSupportedType call; the two defaults are resolved after
		// it, in this order.
		Arrays.sort(supportedTypes);
		CKSUMTYPE_DEFAULT = lookupDefaultType(DEFAULT_INDEX);
		SAFECKSUMTYPE_DEFAULT = lookupDefaultType(SAFE_INDEX);
	}
}
