/*
 * Kerberos mechanism factory: it wraps names as KrbName, builds KrbCredential and KrbContext
 * objects, and type-checks the name and credential elements it receives. Credential creation also
 * runs ServicePermission checks. These run only when GSSManagerImpl requires subject credentials
 * and a SecurityManager is installed, and the requested usage decides which checks apply.
 */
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
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

public final class Krb5MechFactory
	implements MechanismFactory
{
	private static final Oid MECH_OID = GSSManagerImpl.MECH_TYPE_KRB5;

	/**
	 * Returns null, so getProvider reports no Provider for this mechanism.
	 */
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

	public GSSCredentialSpi getCredentialElement(GSSNameSpi name, int initLifetime, int acceptLifetime, int usage)
		throws GSSException
	{
		// Names from other mechanisms are rebuilt as KrbName from their string and type, so the
		// casts below hold; a null name goes to KrbCredential unchanged.
		if ((name != null) && (!(name instanceof KrbName)))
			name = getNameElement(name.toString(), name.getStringNameType());
		KrbCredential credential = new KrbCredential((KrbName)name, initLifetime, acceptLifetime, usage);
		// A null result skips every permission check and returns the credential as built.
		SecurityManager securityManager = getSecurityManagerIfRequired();
		if (securityManager == null)
			return credential;
		// Permissions are derived from the credential's own name, because the requested name may
		// be null.
		KrbName credentialName = (KrbName)credential.getName();
		// INITIATE_ONLY runs only the realm check, ACCEPT_ONLY runs only the principal check, and
		// any other usage value requires both.
		switch (usage)
		{
		case GSSCredential.INITIATE_ONLY:
			checkServiceNamePermission(securityManager, credentialName, (KrbName)name);
			break;
		case GSSCredential.ACCEPT_ONLY:
			checkServiceAccess(securityManager, credentialName, (KrbName)name);
			break;
		default:
			checkServiceNamePermission(securityManager, credentialName, (KrbName)name);
			checkServiceAccess(securityManager, credentialName, (KrbName)name);
		}
		return credential;
	}

	public GSSNameSpi getNameElement(String nameStr, Oid nameType)
		throws GSSException
	{
		return new KrbName(nameStr, nameType);
	}

	public GSSNameSpi getNameElement(byte[] name, Oid nameType)
		throws GSSException
	{
		return new KrbName(name, nameType);
	}

	public GSSContextSpi getMechanismContext(GSSNameSpi peer, GSSCredentialSpi myCred, int lifetime)
		throws GSSException
	{
		// A missing peer and a peer that is not a KrbName are both reported as BAD_NAME through
		// I18NException.
		if (peer == null)
			I18NException.throwGSSException(GSSException.BAD_NAME, 0, decrypt(""));
		if (!(peer instanceof KrbName))
			I18NException.throwGSSException(GSSException.BAD_NAME, 0, decrypt(""));
		// A null credential is allowed and passed on to KrbContext; only a credential that is not
		// a KrbCredential is reported as NO_CRED.
		if ((myCred != null) && (!(myCred instanceof KrbCredential)))
			I18NException.throwGSSException(GSSException.NO_CRED, 0, decrypt(""));
		return new KrbContext((KrbName)peer, (KrbCredential)myCred, lifetime);
	}

	public GSSContextSpi getMechanismContext(GSSCredentialSpi myCred)
		throws GSSException
	{
		if ((myCred != null) && (!(myCred instanceof KrbCredential)))
			I18NException.throwGSSException(GSSException.NO_CRED, 0, decrypt(""));
		return new KrbContext((KrbCredential)myCred);
	}

	public GSSContextSpi getMechanismContext(GSSCredentialSpi myCred, GSSContext initiatorCtx)
		throws GSSException
	{
		if ((myCred != null) && (!(myCred instanceof KrbCredential)))
			I18NException.throwGSSException(GSSException.NO_CRED, 0, decrypt(""));
		return new KrbContext((KrbCredential)myCred, initiatorCtx);
	}

	public GSSContextSpi getMechanismContext(byte[] exportedContext)
		throws GSSException
	{
		return new KrbContext(exportedContext);
	}

	/**
	 * Checks apply only when useSubjectCredsOnly() is true, and even then the result is null if no
	 * SecurityManager is installed.
	 */
	static SecurityManager getSecurityManagerIfRequired()
	{
		if (GSSManagerImpl.useSubjectCredsOnly())
			return System.getSecurityManager();
		return null;
	}

	private void checkServiceNamePermission(SecurityManager securityManager, KrbName credentialName, KrbName requestedName)
	{
		String realm = credentialName.getRealm();
		// The permission target joins constants with the credential's realm, which is used twice,
		// so this check depends on the realm alone.
		String principal = decrypt("") + realm + "" + realm;
		ServicePermission permission = new ServicePermission(principal, decrypt(""));
		securityManager.checkPermission(permission);
	}

	private void checkServiceAccess(SecurityManager securityManager, KrbName credentialName, KrbName requestedName)
	{
		ServicePermission permission = new ServicePermission(credentialName.toString(), decrypt(""));
		try
		{
			securityManager.checkPermission(permission);
		}
		catch (SecurityException e)
		{
			// With an explicit requested name the original SecurityException propagates; with a
			// null name it is replaced by one raised through I18NException.
			if (requestedName != null)
				throw e;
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
			// XOR is its own inverse, so feeding the output back in restores the input, and the
			// length never changes.
			arrayOfChar[i] = (char)(arrayOfChar[i] ^ j);
		}
		return new String(arrayOfChar);
	}

}
