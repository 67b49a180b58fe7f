/*
 * Reads a tenant's identity-exclusion entries from LDAP once, in the constructor, and keeps them
 * as a map from lower-cased service profile name to a set of lower-cased excluded account IDs.
 * isIdentityExcluded then answers case-insensitive lookups from that map without going back to the
 * directory. Entries that lack a profile name, lack ID values or have an empty ID set add nothing
 * to the map. Directory errors surface as ObjectNotFoundException or ModelCommunicationException,
 * and the DAO is closed on every path.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapMapping;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

public class IdentityExclusionList {
	static final String EXCLUSION_FOLDER = "ou=excludeAccounts";
	static final String ID_EXCLUSION_ENROLE_CLASS = "erIdentityExclusion";
	static final String SERVICE_PROFILE_NAME = "erObjectProfileName";
	static final String EXCLUSIVE_ACCOUNT = "erAccountID";

	// a table contains the identity exclusion for all profiles in one tenant
	// key : lower-case profile name ; value: hashset of lower-case Exclusive ID
	private Map userIDTable = null;

	/*
	 * user table initialization
	 */
	public IdentityExclusionList(DistinguishedName tenantDN)
	throws ModelCommunicationException, ObjectNotFoundException
	{

		String filter = FilterFactory
		.create("objectclass",ID_EXCLUSION_ENROLE_CLASS);
		LdapDao ldapDao = null;

		try
		{
			ldapDao = new LdapDao();
			SearchControls cons = new SearchControls();
			cons.setDerefLinkFlag(false);
			// For a tenant DN "o=t1", the base becomes "ou=excludeAccounts," + ENROLE_ROOT +
			// ",o=t1".
			String searchBase = 
				new StringBuffer().append(EXCLUSION_FOLDER)
					.append(',').append(LdapMapping.ENROLE_ROOT)
						.append(',').append(tenantDN.toString()).toString();
			
			final Collection ldapCol = 
				ldapDao.search(searchBase, filter, cons);

			// Null keys never reach the Hashtable, because entries without a profile name are
			// skipped below.
			userIDTable = new Hashtable(ldapCol.size());

			AttributeValue attr = null;
			String profileName = null;

			for (final Iterator it = ldapCol.iterator(); it.hasNext();)
			{
				final LDAPObject ldapObj = (LDAPObject) it.next();

				attr = ldapObj.getAttribute(SERVICE_PROFILE_NAME);
				profileName = (attr == null) ? null : attr.getString();

				// skip if it has no associated service profile name
				if (profileName != null)
				{
					// skip if it has no exclusive ID attribute
					attr = ldapObj.getAttribute(EXCLUSIVE_ACCOUNT);
					if (attr != null)
					{
						// Lower-casing the key lets isIdentityExcluded match "UnixProfile" and
						// "unixprofile" alike.
						final String key = profileName.toLowerCase();

						final Collection ids = attr.getValues();
						// change case to lower
						final Collection newids = new HashSet(ids.size());
						// Each value is cast to String, so a non-String value throws
						// ClassCastException. IDs that differ only in case, such as "Bob" and
						// "bob", collapse into one set element.
						for (final Iterator ite = ids.iterator(); ite.hasNext();)
						{
							final String id = (String)ite.next();
							newids.add(id.toLowerCase());
						}
						if (!newids.isEmpty()){
							// If two entries share a profile name, the later put replaces the
							// earlier set rather than merging with it.
							userIDTable.put(key, newids);
						}
							
						SystemLog.getInstance().logDebug(
							this,
							new StringBuffer()
								.append("IdentityExclusionList() [")
									.append(key).append("]")
										.append("  ").append(ids)
											.toString());
					}
				}
			}
		} 
		catch (final NameNotFoundException nef)
		{
			// NameNotFoundException is caught before the general NamingException, so a missing
			// search base gets the object-not-found message.
			throw new ObjectNotFoundException(
				"com.ibm.itim.dataservices.OBJECT_NOT_FOUND", nef);
		}
		catch (final LDAPServerException se)
		{
			throw new ModelCommunicationException(
				"com.ibm.itim.dataservices.ldap.SERVER_NOT_AVAILABLE", se);
		}
		catch (final NamingException ne)
		{
			throw new ObjectNotFoundException(
				"com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
		}
		finally
		{
			// Close failures are only logged, so they neither hide an exception from the search
			// nor fail a load that succeeded.
			try
			{
				if (ldapDao != null)
				{
					ldapDao.close();
				}
			}
			catch (final NamingException fex)
			{
				SystemLog.getInstance().logError(
					this, fex.getMessage(), fex);
			}
		}
	}// end of constructor

	// check if a given identity is excluded

	public boolean isIdentityExcluded(final String serviceProfileName,
		final String identity)
	{
		SystemLog.getInstance().logDebug(this,
			new StringBuffer()
				.append("isIdentityExcluded().. ID:  ")
					.append(identity)
						.toString());
		// serviceProfileName must be non-null because it is lower-cased here. A profile with no
		// entry, or a null identity, yields false.
		final Collection ids =
			(Collection) userIDTable.get(serviceProfileName.toLowerCase());
		if (ids == null)
			return false;
		// stored IDs are lower case
		return identity != null && ids.contains(identity.toLowerCase());
	}
}
