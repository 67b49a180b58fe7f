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
	public static int CKSUMTYPE_DEFAULT;
	public static int SAFECKSUMTYPE_DEFAULT;
	private static final int[] supportedTypes = {};
	private static final int DEFAULT_INDEX = 1;
	private static final int SAFE_INDEX = 2;

	private static int lookupDefaultType(int paramInt)
	{
		int i = -1;

		String str1 = decrypt("");
		if (paramInt == 2)
			str1 = decrypt("");
		try
		{
			String str2 = Config.getInstance().getDefault(str1, decrypt(""));
			if (str2 != null)
			{
				if (Krb5Debug.on(9))
					new Krb5Debug(decrypt("") + Thread.currentThread().getName() + decrypt("")).out(9, decrypt("") + str1 + "" + str2);
				i = stringToChecksumType(str2);
			}
			else if (Krb5Debug.on(9))
			{
				new Krb5Debug(decrypt("") + Thread.currentThread().getName() + decrypt("")).out(9, decrypt("") + str1 + decrypt(""));
			}
		}
		catch (Exception localException)
		{
			i = -1;
			if (Krb5Debug.on(9))
				new Krb5Debug(decrypt("") + Thread.currentThread().getName() + decrypt("")).out(9, decrypt("") + str1 + decrypt("") + localException);
		}
		if ((i < 0) && (i != -138))
		{
			if (paramInt == 2)
				i = 8;
			else
				i = 7;
		}
		if (Krb5Debug.on(9))
			new Krb5Debug(decrypt("") + Thread.currentThread().getName() + decrypt("")).out(9, decrypt("") + str1 + "" + i);
		return i;
	}

	public Checksum(byte[] paramArrayOfByte, int paramInt)
	{
		this.type = paramInt;
		this.checksumBytes = paramArrayOfByte;
	}

	public Checksum(int paramInt, byte[] paramArrayOfByte)
		throws KdcErrException, KrbCryptoException
	{
		this.type = paramInt;

		ChecksumAlgorithm localChecksumAlgorithm = ChecksumAlgorithm.getInstance(this.type);
		if (!localChecksumAlgorithm.isKeyed())
		{
			this.checksumBytes = localChecksumAlgorithm.calculateChecksum(paramArrayOfByte, paramArrayOfByte.length);
		}
		else
		{
			throw new KdcErrException(50);
		}
	}

	public Checksum(int paramInt, byte[] paramArrayOfByte, EncryptionKey paramEncryptionKey)
		throws KdcErrException, KrbApErrException, KrbCryptoException
	{
		this.type = paramInt;

		ChecksumAlgorithm localChecksumAlgorithm = ChecksumAlgorithm.getInstance(this.type);
		if (!localChecksumAlgorithm.isKeyed())
		{
			throw new KrbApErrException(50);
		}
		this.checksumBytes = localChecksumAlgorithm.calculateKeyedChecksum(paramArrayOfByte, paramArrayOfByte.length, paramEncryptionKey.getBytes());
	}

	public boolean verifyKeyedChecksum(byte[] paramArrayOfByte, EncryptionKey paramEncryptionKey)
		throws KdcErrException, KrbApErrException, KrbCryptoException
	{
		ChecksumAlgorithm localChecksumAlgorithm = ChecksumAlgorithm.getInstance(this.type);
		if (!localChecksumAlgorithm.isKeyed())
		{
			throw new KrbApErrException(50);
		}
		return localChecksumAlgorithm.verifyKeyedChecksum(paramArrayOfByte, paramArrayOfByte.length, paramEncryptionKey.getBytes(), this.checksumBytes);
	}

	Checksum(byte[] paramArrayOfByte)
		throws KdcErrException, KrbCryptoException
	{
		this(CKSUMTYPE_DEFAULT, paramArrayOfByte);
	}

	public Checksum(int paramInt1, byte[] paramArrayOfByte, EncryptionKey paramEncryptionKey, int paramInt2)
		throws KdcErrException, KrbApErrException, KrbCryptoException
	{
		if ((paramInt1 != -138) && (paramInt1 != 12))
		{
			throw new KrbApErrException(50);
		}
		this.type = paramInt1;
		this.checksumBytes = ChecksumAlgorithm.getInstance(this.type).calculateKeyedChecksum(paramArrayOfByte, paramArrayOfByte.length, paramEncryptionKey.getBytes(), paramInt2);
	}

	public boolean verifyKeyedChecksum(byte[] paramArrayOfByte, EncryptionKey paramEncryptionKey, int paramInt)
		throws KdcErrException, KrbApErrException, KrbCryptoException
	{
		if ((this.type == -138) || (this.type == 12))
		{
			return ChecksumAlgorithm.getInstance(this.type).verifyKeyedChecksum(paramArrayOfByte, paramArrayOfByte.length, paramEncryptionKey.getBytes(), paramInt, this.checksumBytes);
		}

		return verifyKeyedChecksum(paramArrayOfByte, paramEncryptionKey);
	}

	public boolean isEqual(Checksum paramChecksum)
		throws KdcErrException
	{
		if (this.type != paramChecksum.type)
		{
			return false;
		}
		return ChecksumAlgorithm.getInstance(this.type).isChecksumEqual(this.checksumBytes, paramChecksum.checksumBytes);
	}

	public Checksum(DerValue paramDerValue)
		throws Asn1Exception, IOException
	{
		if (paramDerValue.getTag() != 48)
		{
			throw new Asn1Exception(906);
		}
		DerValue localDerValue = paramDerValue.getData().getDerValue();
		if ((localDerValue.getTag() & 0x1F) == 0)
		{
			this.type = localDerValue.getData().getBigInteger().intValue();
		}
		else
		{
			throw new Asn1Exception(906);
		}
		localDerValue = paramDerValue.getData().getDerValue();
		if ((localDerValue.getTag() & 0x1F) == 1)
		{
			this.checksumBytes = localDerValue.getData().getOctetString();
		}
		else
		{
			throw new Asn1Exception(906);
		}
		if (paramDerValue.getData().available() > 0)
		{
			throw new Asn1Exception(906);
		}
	}

	public byte[] asn1Encode()
		throws Asn1Exception, IOException
	{
		DerOutputStream localDerOutputStream1 = new DerOutputStream();

		DerOutputStream localDerOutputStream2 = new DerOutputStream();
		localDerOutputStream2.putInteger(BigInteger.valueOf(this.type));
		localDerOutputStream1.write(DerValue.createTag((byte)-128, true, (byte)0), localDerOutputStream2);

		localDerOutputStream2 = new DerOutputStream();
		localDerOutputStream2.putOctetString(this.checksumBytes);
		localDerOutputStream1.write(DerValue.createTag((byte)-128, true, (byte)1), localDerOutputStream2);

		DerOutputStream localDerOutputStream3 = new DerOutputStream();
		localDerOutputStream3.write((byte)48, localDerOutputStream1);

		return localDerOutputStream3.toByteArray();
	}

	public static Checksum parse(DerInputStream paramDerInputStream, byte paramByte, boolean paramBoolean)
		throws Asn1Exception, IOException
	{
		if ((paramBoolean) && (((byte)paramDerInputStream.peekByte() & 0x1F) != paramByte))
		{
			return null;
		}
		DerValue localDerValue1 = paramDerInputStream.getDerValue();
		if (paramByte != (localDerValue1.getTag() & 0x1F))
		{
			throw new Asn1Exception(906);
		}
		DerValue localDerValue2 = localDerValue1.getData().getDerValue();
		Checksum localChecksum = new Checksum(localDerValue2);

		return localChecksum;
	}

	public final byte[] getBytes()
	{
		return this.checksumBytes;
	}

	public final int getType()
	{
		return this.type;
	}

	public static boolean isSupportedType(int paramInt)
	{
		return Arrays.binarySearch(supportedTypes, paramInt) >= 0;
	}

	public static boolean isValidType(int paramInt)
	{
		return isSupportedType(paramInt);
	}

	public boolean isCollisionProofType()
	{
		return isCollisionProofType(this.type);
	}

	public static boolean isCollisionProofType(int paramInt)
	{
		return (paramInt == 4) || (paramInt == 5) || (paramInt == 7) || (paramInt == 8) || (paramInt == 12) || (paramInt == -138);
	}

	public static int[] getSupportedTypes()
	{
		return supportedTypes;
	}

	public boolean isSafeType()
	{
		return isSafeType(this.type);
	}

	public static boolean isSafeType(int paramInt)
	{
		return (paramInt == 4) || (paramInt == 5) || (paramInt == 8) || (paramInt == 12) || (paramInt == -138);
	}

	public static int stringToChecksumType(String paramString)
		throws Exception
	{
		if (paramString == null)
			I18NException.throwException(decrypt(""));
		if (paramString.equalsIgnoreCase(decrypt("")))
			return 12;
		if (paramString.equalsIgnoreCase(decrypt("")))
			return 8;
		if (paramString.equalsIgnoreCase(decrypt("")))
			return 7;
		if (paramString.equalsIgnoreCase(decrypt("")))
			return -138;
		if (paramString.equalsIgnoreCase(decrypt("")))
			return 4;
		if (paramString.equalsIgnoreCase(decrypt("")))
			return 5;
		if (paramString.equalsIgnoreCase(decrypt("")))
			return 1;
		I18NException.throwException(decrypt(""), new String[] { paramString });
		return -999;
	}

	public static String checksumTypeToString(int paramInt)
	{
		switch (paramInt)
		{
		case 7:
			return decrypt("");
		case 8:
			return decrypt("");
		case -138:
			return decrypt("");
		case 4:
			return decrypt("");
		case 5:
			return decrypt("");
		case 1:
			return decrypt("");
		case 12:
			return decrypt("");
		case 0:
		case 2:
		case 3:
		case 6:
		case 9:
		case 10:
		case 11:
		}
		return PropertyResource.getExceptionInstance().getFormattedString(decrypt(""), new Integer[] { new Integer(paramInt) });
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
		Arrays.sort(supportedTypes);
		CKSUMTYPE_DEFAULT = lookupDefaultType(1);
		SAFECKSUMTYPE_DEFAULT = lookupDefaultType(2);
	}
}
