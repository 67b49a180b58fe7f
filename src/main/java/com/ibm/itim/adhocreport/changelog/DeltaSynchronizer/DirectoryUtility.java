package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelMetaData;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;

/**
 * This Class serves various utility functions to interact with the ITIM
 * directory.
 */
public class DirectoryUtility {
	// This class caches the directory connection.
	static DirContext dc = null;

	// pool the LdapDao used by all the methods that need to query the directory
	// so that those
	// methods will only use the same connection.
	private static LdapDao m_ldapDao = null;

	/**
	 * Field names read from change log entries; note the casing differs from the TARGET_DN and
	 * CHANGE_NUMBER constants below ("targetDn" vs "targetDN", "changenumber" vs "changeNumber").
	 */
	public static final String changeLogFields[] = new String[] { "targetDn", "changeType", "changes", "changenumber" };

	/**
	 * Not final, so any caller can reassign the attribute name used by every object class read in
	 * this class.
	 */
	public static String ATTRDEF_OBJCLASS = "objectclass";

	// Constaint variables for use by classes that call methods of this calss
	public static final String CHANGE_NUMBER = "changeNumber";
	public static final String CHANGE_TYPE = "changeType";
	public static final String TARGET_DN = "targetDN";
	public static final String CHANGES = "changes";

	private static final String CLASS_NAME = DirectoryUtility.class.getName();
	/**
	 * The class literal is resolved by name at class initialization; if loading fails,
	 * NoClassDefFoundError is thrown and the whole class becomes unusable.
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(loadClass("com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.DirectoryUtility"));

	@SuppressWarnings("unchecked")
	private static InitialContext getITIMContext() throws IOException, NamingException {
		Properties properties = new Properties();
		// All connection settings come from the "enrole" properties; a missing key yields null and
		// is put into the Properties table as is.
		properties.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, PropertiesManager.gInstance().getProperty("enrole", "enrole.appServer.contextFactory"));
		properties.put(javax.naming.Context.PROVIDER_URL, PropertiesManager.gInstance().getProperty("enrole", "enrole.appServer.url"));

		properties.put(javax.naming.Context.SECURITY_PRINCIPAL, PropertiesManager.gInstance().getProperty("enrole", "enrole.appServer.ejbuser.principal"));

		String isPwdEncrypted = PropertiesManager.gInstance().getProperty("enrole", "enrole.password.appServer.encrypted");
		String ebjCredentials = PropertiesManager.gInstance().getProperty("enrole", "enrole.appServer.ejbuser.credentials");

		// Only the exact, case-sensitive string "true" triggers decryption; a null value for the
		// flag property throws NullPointerException here.
		if (isPwdEncrypted.equals("true")) {
			EncryptionManager eManager = EncryptionManager.getInstance();
			properties.put(javax.naming.Context.SECURITY_CREDENTIALS, eManager.decrypt(ebjCredentials));
		} else {
			properties.put(javax.naming.Context.SECURITY_CREDENTIALS, ebjCredentials);
		}

		// instantiate an initial context
		InitialContext context = new InitialContext(properties);

		// The caller owns the returned context and is responsible for closing it.
		return context;
	}

	/**
	 * Lazily creates the shared directory context and returns the same instance on every call
	 * until closeDirectoryConnection resets it. There is no synchronization, so concurrent first
	 * calls may each create a context.
	 */
	public static DirContext getDirectoryContext() throws LdapException {
		if (dc == null) {
			try {
				dc = Helper.getDirContext();
			} catch (Exception e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getDirectoryContext", e, e.getMessage());
				StandardExceptionParameters.logException(CLASS_NAME, "getDirectoryContext", e);
				String msgkey = "com.ibm.itim.adhocreport.LDAP_ERROR";
				// The original cause is only logged; the thrown exception carries just the message
				// key.
				throw new LdapException(msgkey);

			}
		}

		return dc;
	}

	/**
	 * Drops both the shared LdapDao and the directory context. The return value reports only
	 * whether a context had been cached; the LdapDao is closed and cleared either way. The context
	 * itself is not closed here, only dereferenced.
	 */
	public static boolean closeDirectoryConnection() {
		if (m_ldapDao != null) {
			try {
				m_ldapDao.close();
			} catch (NamingException e) {
				// just ignore if the m_ldapDao cannot be closed for whatever
				// reason
			}
			// Cleared even when close failed, so the next lookup creates a fresh LdapDao.
			m_ldapDao = null;
		}

		if (dc == null) {
			return false;
		} else {
			dc = null;
			return true;
		}
	}

	/**
	 * Only used internally
	 * 
	 * @throws LdapException
	 */
	private static LdapDao createLdapDao() throws LdapException {
		try {
			return new LdapDao();
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createLdapDao", e, e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, "createLdapDao", e);
			String msgkey = "com.ibm.itim.adhocreport.LDAP_ERROR";
			throw new LdapException(msgkey);
		}
	}

	/**
	 * Gets the object classes of an LDAP entry
	 * 
	 * @param targetDN
	 * @return Collection of String.
	 * @throws NamingException
	 * @throws LdapException
	 */
	public static Collection getObjectClassOf(String targetDN) throws NamingException, LdapException {
		String attrs[] = new String[1];
		attrs[0] = ATTRDEF_OBJCLASS;
		LDAPObject obj = null;
		// Lazily shares a single LdapDao across calls so lookups reuse one connection.
		if (m_ldapDao == null) {
			m_ldapDao = createLdapDao();
		}

		try {
			obj = m_ldapDao.read(targetDN, attrs);
		} catch (LDAPServerException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getObjectClassOf", e, e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, "getObjectClassOf", e);
			throw new LdapException(e.getMessage());
		}
		// Assumes the entry was found and carries an objectclass attribute; otherwise obj or av is
		// null and this throws NullPointerException.
		AttributeValue av = obj.getAttribute(ATTRDEF_OBJCLASS);
		Collection objClasses = av.getValues();
		return objClasses;
	}

	/**
	 * @param objClasses
	 *            Collection of String
	 * @return the corresponding Profile, null if cannot find the profile
	 * @throws NamingException
	 * @throws ModelIntegrityException
	 * @throws LdapException
	 */
	public static Profile getProfileByObjectClass(DistinguishedName tenantDN, Collection objClasses) throws NamingException, ModelIntegrityException, LdapException {
		// Returns null rather than throwing when no category or profile matches the object
		// classes.
		String cat = ModelMetaData.getInstance().getEntityCategory(objClasses);
		if (cat == null) {
			return null;
		}
		ObjectProfile objProfile = ProfileLocator.getProfileByClass(tenantDN, cat, objClasses);
		if (objProfile == null) {
			return null;
		}
		// A profile named "Person" (in any case) is reported under the name "InetOrgPerson"; every
		// other profile keeps its own name.
		if (objProfile.getName().equalsIgnoreCase("Person")) {
			return new Profile(objProfile.getCategory(), "InetOrgPerson", objProfile.getCustomClass());
		} else {
			return new Profile(objProfile.getCategory(), objProfile.getName(), objProfile.getCustomClass());
		}
	}

	/**
	 * Gets the corresponding profile given an LDAP registry object name
	 * 
	 * @param targetDN
	 * @return the profile if a profile is found, else null
	 * @throws NamingException
	 * @throws ModelIntegrityException
	 * @throws LdapException
	 */
	public static Profile getProfileOf(String targetDN) throws NamingException, ModelIntegrityException, LdapException {
		// The tenant is resolved before the read, so a failure to get the tenant happens before
		// any directory access.
		DistinguishedName tenantDN = SynchronizationHelper.getTenantDN();
		String attrs[] = new String[1];
		attrs[0] = ATTRDEF_OBJCLASS;
		LDAPObject obj = null;
		if (m_ldapDao == null) {
			m_ldapDao = createLdapDao();
		}

		try {
			obj = m_ldapDao.read(targetDN, attrs);
		} catch (LDAPServerException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProfileOf", e, e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, "getProfileOf", e);
			throw new LdapException(e.getMessage());
		}
		AttributeValue av = obj.getAttribute(ATTRDEF_OBJCLASS);
		Collection objClasses = av.getValues();
		String cat = ModelMetaData.getInstance().getEntityCategory(objClasses);
		if (cat == null) {
			return null;
		}
		ObjectProfile objProfile = ProfileLocator.getProfileByClass(tenantDN, cat, objClasses);
		if (objProfile == null) {
			return null;
		}
		// Unlike getProfileByObjectClass, the category comes from ProfileAttributeCache, and the
		// rename to "InetOrgPerson" requires both the category and the name to be "Person".
		String profileCat = ProfileAttributeCache.getProfileCategory(objProfile);
		if (profileCat.equalsIgnoreCase("Person") && objProfile.getName().equalsIgnoreCase("Person")) {
			return new Profile(profileCat, "InetOrgPerson", objProfile.getCustomClass());
		} else {
			return new Profile(profileCat, objProfile.getName(), objProfile.getCustomClass());
		}
	}

	public static Profile getProfileByName(DistinguishedName tenantDN, String profileName) {
		ObjectProfile objProfile = ProfileLocator.getProfileByName(tenantDN, profileName);
		if (objProfile == null) {
			return null;
		}
		if (objProfile.getName().equalsIgnoreCase("Person")) {
			return new Profile(objProfile.getCategory(), "InetOrgPerson", objProfile.getCustomClass());
		} else {
			return new Profile(objProfile.getCategory(), objProfile.getName(), objProfile.getCustomClass());
		}
	}

	/**
	 * Loads a class by name, converting the checked ClassNotFoundException to
	 * an unchecked NoClassDefFoundError.
	 * 
	 * @param className
	 *            The name of a class to be loaded via Class.forName
	 * 
	 * @throws NoClassDefFoundError
	 *             Indicating that a requested resource was not found
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
