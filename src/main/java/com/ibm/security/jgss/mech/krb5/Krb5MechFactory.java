package com.ibm.security.jgss.mech.krb5;

import com.ibm.security.jgss.GSSManagerImpl;
import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.jgss.spi.GSSContextSpi;
import com.ibm.security.jgss.spi.GSSCredentialSpi;
import com.ibm.security.jgss.spi.GSSNameSpi;
import com.ibm.security.jgss.spi.MechanismFactory;

import java.security.Provider;

import javax.security.auth.kerberos.ServicePermission;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

public final class Krb5MechFactory
	implements MechanismFactory
{
	private static final Oid MECH_OID = GSSManagerImpl.MECH_TYPE_KRB5;

	static Provider defaultProvider()
	{
		return null;
	}

	static Oid getMechOid()
	{
		return MECH_OID;
	}

	public Oid getMechanismOid()
	{
		return getMechOid();
	}

	public Provider getProvider()
	{
		return defaultProvider();
	}

	public Oid[] getNameTypes()
	{
		return KrbName.getSupportedNameTypes();
	}

	public GSSCredentialSpi getCredentialElement(GSSNameSpi paramGSSNameSpi, int paramInt1, int paramInt2, int paramInt3)
		throws GSSException
	{
		if ((paramGSSNameSpi != null) && (!(paramGSSNameSpi instanceof KrbName)))
			paramGSSNameSpi = getNameElement(paramGSSNameSpi.toString(), paramGSSNameSpi.getStringNameType());
		KrbCredential localKrbCredential = new KrbCredential((KrbName)paramGSSNameSpi, paramInt1, paramInt2, paramInt3);
		SecurityManager localSecurityManager = getSecurityManagerIfRequired();
		if (localSecurityManager == null)
			return localKrbCredential;
		KrbName localKrbName1 = (KrbName)localKrbCredential.getName();
		switch (paramInt3)
		{
		case 1:
			checkServiceNamePermission(localSecurityManager, localKrbName1, (KrbName)paramGSSNameSpi);
			break;
		case 2:
			checkServiceAccess(localSecurityManager, localKrbName1, (KrbName)paramGSSNameSpi);
			break;
		default:
			checkServiceNamePermission(localSecurityManager, localKrbName1, (KrbName)paramGSSNameSpi);
			checkServiceAccess(localSecurityManager, localKrbName1, (KrbName)paramGSSNameSpi);
		}
		return localKrbCredential;
	}

	public GSSNameSpi getNameElement(String paramString, Oid paramOid)
		throws GSSException
	{
		return new KrbName(paramString, paramOid);
	}

	public GSSNameSpi getNameElement(byte[] paramArrayOfByte, Oid paramOid)
		throws GSSException
	{
		return new KrbName(paramArrayOfByte, paramOid);
	}

	public GSSContextSpi getMechanismContext(GSSNameSpi paramGSSNameSpi, GSSCredentialSpi paramGSSCredentialSpi, int paramInt)
		throws GSSException
	{
		if (paramGSSNameSpi == null)
			I18NException.throwGSSException(3, 0, decrypt(""));
		if (!(paramGSSNameSpi instanceof KrbName))
			I18NException.throwGSSException(3, 0, decrypt(""));
		if ((paramGSSCredentialSpi != null) && (!(paramGSSCredentialSpi instanceof KrbCredential)))
			I18NException.throwGSSException(13, 0, decrypt(""));
		return new KrbContext((KrbName)paramGSSNameSpi, (KrbCredential)paramGSSCredentialSpi, paramInt);
	}

	public GSSContextSpi getMechanismContext(GSSCredentialSpi paramGSSCredentialSpi)
		throws GSSException
	{
		if ((paramGSSCredentialSpi != null) && (!(paramGSSCredentialSpi instanceof KrbCredential)))
			I18NException.throwGSSException(13, 0, decrypt(""));
		return new KrbContext((KrbCredential)paramGSSCredentialSpi);
	}

	public GSSContextSpi getMechanismContext(GSSCredentialSpi paramGSSCredentialSpi, GSSContext paramGSSContext)
		throws GSSException
	{
		if ((paramGSSCredentialSpi != null) && (!(paramGSSCredentialSpi instanceof KrbCredential)))
			I18NException.throwGSSException(13, 0, decrypt(""));
		return new KrbContext((KrbCredential)paramGSSCredentialSpi, paramGSSContext);
	}

	public GSSContextSpi getMechanismContext(byte[] paramArrayOfByte)
		throws GSSException
	{
		return new KrbContext(paramArrayOfByte);
	}

	static SecurityManager getSecurityManagerIfRequired()
	{
		if (GSSManagerImpl.useSubjectCredsOnly())
			return System.getSecurityManager();
		return null;
	}

	private void checkServiceNamePermission(SecurityManager paramSecurityManager, KrbName paramKrbName1, KrbName paramKrbName2)
	{
		String str1 = paramKrbName1.getRealm();
		String str2 = decrypt("") + str1 + "" + str1;
		ServicePermission localServicePermission = new ServicePermission(str2, decrypt(""));
		paramSecurityManager.checkPermission(localServicePermission);
	}

	private void checkServiceAccess(SecurityManager paramSecurityManager, KrbName paramKrbName1, KrbName paramKrbName2)
	{
		ServicePermission localServicePermission = new ServicePermission(paramKrbName1.toString(), decrypt(""));
		try
		{
			paramSecurityManager.checkPermission(localServicePermission);
		}
		catch (SecurityException localSecurityException)
		{
			if (paramKrbName2 != null)
				throw localSecurityException;
			I18NException.throwSecurityException(decrypt(""));
		}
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
				j = 8;
				break;
			case 1:
				j = 6;
				break;
			case 2:
				j = 79;
				break;
			case 3:
				j = 100;
				break;
			default:
				j = 40;
			}
			arrayOfChar[i] = (char)(arrayOfChar[i] ^ j);
		}
		return new String(arrayOfChar);
	}

}
