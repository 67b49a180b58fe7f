/*
 * Caches, per tenant, the object and service profile entries read from the directory and answers
 * lookups of a profile DN by name, by category, by custom class, or by a set of object classes.
 * getInstance keeps one ProfileTable per tenant DN in a static table and calls refresh once the
 * configured interval has passed since the last load. Each table delegates to an inner Entry that
 * holds four maps, named by the *_WS keys. read rebuilds all four maps from a one-level search
 * under the tenant's profile containers. On a miss, a name or class lookup runs a narrower search
 * and adds its first hit to the live maps.
 */
package com.ibm.itim.dataservices.profile;


import com.ibm.log.PDLogger;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapMapping;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.SystemLog;

import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

/**
 * This class is used to cache Object profiles
 */
public class ProfileTable {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$__TRC;

	/**
	 * Holds this table's cached maps and tenant DN; it is assigned once in the constructor, and
	 * refresh synchronizes on it.
	 */
	private Entry entry = null;

	/**
	 * Maps each tenant DistinguishedName to its ProfileTable; an entry is added only after the
	 * Entry constructor has finished its first directory read.
	 */
	private static Hashtable instances = new Hashtable(5);

	/**
	 * Ten minutes in milliseconds (10 * 60 * 1000), used when the configured timeout cannot be
	 * read or parsed.
	 */
	private static final long DEFAULT_INTERVAL = 600000;

	/** refresh interval in milli seconds. */
	private static long ms_refreshInterval = 0;

	/**
	 * Property read from the "enrole" properties; its value is in minutes and is converted to
	 * milliseconds in the static block.
	 */
	private static final String CACHE_TIMEOUT_KEY = "enrole.profile.timeout";

	private static final String CLASS_NAME = "com.ibm.itim.dataservices.profile.ProfileTable";

	/**
	 * @param tenantDN DistinguishedName
	 * @return ProfileTable
	 * @throws ModelIntegrityException
	 */
	public static ProfileTable getInstance(DistinguishedName tenantDN) throws ModelIntegrityException {
		// The same timestamp is used for both the first-load check and the refresh check, so a new
		// table has an elapsed time of zero.
		long ms_currentTime = System.currentTimeMillis();
		// Lookup uses DistinguishedName equality as the Hashtable key; the check and the put below
		// are not done under a common lock.
		ProfileTable t = (ProfileTable) instances.get(tenantDN);
		if (t == null) {
			t = new ProfileTable(tenantDN);
			instances.put(tenantDN, t);
			t.setLastRefreshTime(ms_currentTime);
		}

		long ms_lastRefreshTime = t.getLastRefreshTime();
		// Example: with a 600000 ms interval, a table loaded at t=1000 is refreshed by the first
		// call at t=601000 or later. If the interval is zero or negative, every call refreshes,
		// including the call that just created the table.
		if ((ms_currentTime - ms_lastRefreshTime) >= ms_refreshInterval) {
			// If refresh throws, the last refresh time is not updated, so the next call tries the
			// read again.
			t.refresh();
			t.setLastRefreshTime(ms_currentTime);
		}
		return t;
	}

	static {

		// This default is set first, so it stays in force whenever either catch below is taken.
		ms_refreshInterval = DEFAULT_INTERVAL;

		SystemLog log = SystemLog.getInstance();

		try {
			PropertiesManager propertiesManager = PropertiesManager.gInstance();
			// Example: a configured value of "5" gives 5 * 1000 * 60 = 300000 ms. Surrounding
			// spaces are trimmed, and a non-numeric value falls into the NumberFormatException
			// branch.
			String strTimeout = propertiesManager.getProperty("enrole", CACHE_TIMEOUT_KEY);
			// the configured timeout is given in minutes
			ms_refreshInterval = (Long.parseLong(strTimeout.trim())) * 1000 * 60;
		} catch (IOException e) {
			log.logWarning(CLASS_NAME, "Error reading property file (Default of 10 minutes being used): " +
					e.getMessage());
		} catch (NumberFormatException ex1) {
			log.logWarning(CLASS_NAME,
					"Error parsing the timeout value (Default of 10 minutes being used): " +
					ex1.getMessage());
		}
	}

	/**
	 *
	 * @param tenantDN DistinguishedName
	 * @throws ModelIntegrityException
	 */
	private ProfileTable(DistinguishedName tenantDN) throws ModelIntegrityException {
		// The Entry constructor performs the first full directory read, so an unreachable
		// directory fails construction with ModelIntegrityException.
		entry = new Entry(tenantDN);
	}

	public void refresh() throws ModelIntegrityException {
		// Only refreshes are serialized by this lock; lookups and on-demand loads on the same
		// Entry take no lock.
		synchronized (entry) {
			entry.refresh();
		}
	}

	/**
	 *
	 * @return long
	 */
	public long getLastRefreshTime() {
		// The time is kept on the Entry, and getInstance compares it against the refresh interval.
		return entry.getLastRefreshTime();
	}

	/**
	 *
	 * @param time long
	 */
	public void setLastRefreshTime(long time) {
		entry.setLastRefreshTime(time);
	}

	/**
	 *
	 * @param cat String
	 * @param objClasses Collection
	 * @return DistinguishedName
	 * @throws ObjectNotFoundException
	 */
	public DistinguishedName getProfile(String cat, Collection objClasses) throws ObjectNotFoundException {
		// The object-class collection may be modified: Entry.getProfile removes "top" from it
		// before its second attempt.
		return entry.getProfile(cat, objClasses);
	}

	/**
	 *
	 * @param name String
	 * @return DistinguishedName
	 * @throws ObjectNotFoundException
	 */
	public DistinguishedName getProfile(String name) throws ObjectNotFoundException {
		// Returns null rather than throwing when neither the cache nor a directory search finds
		// the name.
		return entry.getProfile(name);
	}

	/**
	 * Method to return all profile DN
	 *
	 * @return Collection
	 */
	public Collection getAllProfileDN() {
		// The result is a live view of the name map that is current at the time of the call.
		return entry.getAllProfileDN();
	}

	/**
	 * This method will return all DN's with the given category
	 * The category comes from the category attribute of the profile
	 */
	public Collection getProfileByCategory(String cat) {
		// Never returns null; an unknown category yields an empty Vector.
		return entry.getProfileByCategory(cat);
	}

	/**
	 * This method will return a DN with the given custom class
	 * The custom class comes from the custom class attribute of the profile
	 * There should only be one ObjectProfile DN with a given
	 * custom class so it returns a single DistinguishedName.
	 */
	public DistinguishedName getProfileByClass(String customClass) {
		// A cache miss triggers a directory search on the custom class before null is returned.
		return entry.getProfileByClass(customClass);
	}

	/**
	 * Inner cache for one tenant. Its workspace table maps each *_WS key to a Map. DN_WS maps a
	 * profile DN to its custom class as stored. CLASS_WS and PROFILE_NAME_WS map a lowercased
	 * class or name to the DN. CATEGORY_WS maps a lowercased category to a collection of DNs.
	 */
	private class Entry {

		private static final String PROFILE_NAME_WS = "OBJECTNAME";

		private static final String CATEGORY_WS = "OBJECTCATEGORY";

		private static final String DN_WS = "OBJECTDN";

		private static final String CLASS_WS = "OBJECTCLASS";

		/**
		 * Used for full loads; it matches every erObjectProfile entry in both the object profile
		 * container and the service profile container.
		 */
		private String profileFilter = "(objectclass=erObjectProfile)";

		/** hashtable of String key -> Map value mapping workspace name to its data. */

		private Hashtable workspace = new Hashtable();

		/**
		 * Suffix whose DIT layout locates the ObjectProfile and ServiceProfile containers searched
		 * by every load.
		 */
		private DistinguishedName tenantDN;

		/**
		 * Zero until getInstance sets it right after construction.
		 */
		private long ms_lastRefreshTime = 0;

		private static final String CLASS_NAME = "com.ibm.itim.dataservices.profile.ProfileTable";

		Entry(DistinguishedName tenantDN) throws ModelIntegrityException {
			this.tenantDN = tenantDN;
			try {
				// The NamingException is wrapped with a message key, so a failed first read leaves
				// no half-built table in the instance table.
				read(tenantDN);
			} catch (NamingException ne) {
				throw new ModelIntegrityException(
						"com.ibm.itim.dataservices.JNDI_OPERATION_ERROR",
						ne);
			}

		}

		public long getLastRefreshTime() {
			return ms_lastRefreshTime;
		}

		public void setLastRefreshTime(long time) {
			ms_lastRefreshTime = time;
		}

		/**
		 * @param cat
		 * @param objClasses
		 * @return DistinguishedName
		 * @throws ObjectNotFoundException
		 */
		public DistinguishedName getProfile(String cat, Collection objClasses) throws ObjectNotFoundException {

			SystemLog log = SystemLog.getInstance();

			int logLevel = log.getPriorityLevel(CLASS_NAME);
			// Level 7 and above is treated as debug verbosity here and in the other methods that
			// compare log levels.
			if (logLevel >= 7) {
				log.logDebug(this, "ProfileTable." + "getProfileName: " + objClasses.toString());
			}

			DistinguishedName profileDN = null;
			// Candidates are limited to the profiles cached under the requested category; custom
			// classes are then matched against objClasses.
			Collection dnCol = this.getProfileByCategory(cat);
			Map map = getWorkspace(DN_WS);
			// Returns null when no single candidate's class hierarchy covers every matching custom
			// class.
			profileDN = getProfileDN(objClasses, map, dnCol);
			if (profileDN == null) {
				// This mutates the caller's collection. Collection.remove compares exactly, so
				// only the lowercase string "top" is removed. The retry differs from the first
				// attempt only in the reduced class list.
				objClasses.remove("top");
				dnCol = this.getProfileByCategory(cat);
				map = getWorkspace(DN_WS);
				profileDN = getProfileDN(objClasses, map, dnCol);
			}
			return profileDN;
		}

		/**
		 *
		 * @param name String
		 * @return DistinguishedName
		 * @throws ObjectNotFoundException
		 */
		public DistinguishedName getProfile(String name) throws ObjectNotFoundException {
			// The lookup key is lowercased, matching how names are stored by every loader.
			Map map = getWorkspace(PROFILE_NAME_WS);
			DistinguishedName profileDN = null;
			profileDN = (DistinguishedName) map.get(name.toLowerCase());
			if (profileDN == null) {
				try {
					// The search result is put into the name workspace, which is normally the same
					// map object held in map, so the second get sees it.
					loadProfile(name);
					profileDN = (DistinguishedName) map.get(name.toLowerCase());
				} catch (ModelException me) {
					// ModelException failures from the search are logged and swallowed, and the
					// method then returns null.
					SystemLog.getInstance().logWarning(this, me.getMessage(), me);
				}
			}
			return profileDN;
		}

		/**
		 * Method to return all profile DN
		 *
		 * @return Collection
		 */
		public Collection getAllProfileDN() {
			Map map = getWorkspace(PROFILE_NAME_WS);
			// This is the values view of the current name map, not a copy. A later refresh
			// installs a new map, so a view taken earlier keeps showing the old contents.
			return map.values();
		}

		/**
		 * This method will return all DN's with the given category
		 * The category comes from the category attribute of the profile
		 */
		public Collection getProfileByCategory(String cat) {
			SystemLog.getInstance().logDebug(this, "ProfileTable." +
					"getProfileByCategory: " + cat);
			Collection profileDNs = null;
			Map map = getWorkspace(CATEGORY_WS);
			if (map != null) {
				// The stored collection itself is returned, so a caller that adds or removes DNs
				// changes the cached category list.
				profileDNs = (Collection) map.get(cat.toLowerCase());
			}
			if (profileDNs == null) {
				// A fresh empty Vector is returned for an unknown category so callers can iterate
				// without a null check.
				return new Vector();
			}
			return profileDNs;
		}

		/**
		 * This method will return a DN with the given custom class
		 * The custom class comes from the custom class attribute of the profile
		 * There should only be one ObjectProfile DN with a given
		 * custom class so it returns a single DistinguishedName.
		 */
		public DistinguishedName getProfileByClass(String customClass) {
			SystemLog.getInstance().logDebug(this, "ProfileTable." +
					"getProfileByClass: " + customClass);
			DistinguishedName profileDN = null;
			// Keys are lowercased custom classes; each load overwrites an earlier DN stored for
			// the same class.
			Map map = getWorkspace(CLASS_WS);
			if (map != null) {
				profileDN = (DistinguishedName) map.get(customClass.toLowerCase());
			}
			if (profileDN == null) {
				Collection oc = new Vector(1);
				oc.add(customClass);
				try {
					// A one-element collection makes getCustomClassSearchFilter produce a plain
					// equality filter, with no OR wrapper.
					loadProfile(oc);
					profileDN = (DistinguishedName) map.get(customClass.toLowerCase());
				} catch (ModelException me) {
					SystemLog.getInstance().logWarning(this, me.getMessage(), me);
				}
			}
			return profileDN;
		}

		/**
		 * Searches the tenant's ObjectProfile container, then the ServiceProfile container only if
		 * that search is empty. It caches the first hit in all four maps and returns its DN, or
		 * null when nothing matches.
		 */
		private DistinguishedName loadProfile(String name) throws ModelCommunicationException,
				ObjectNotFoundException {

			SystemLog log = SystemLog.getInstance();

			int logLevel = log.getPriorityLevel(CLASS_NAME);
			if (logLevel >= 7) {
				log.logDebug(this, "ProfileTable." +
						"loadProfileName: " + name);
			}

			DistinguishedName profileDN = null;

			// Example: name "a(b)" gives "(" + attribute + "=a\28b\29)" once escaped, so the value
			// cannot change the filter's structure.
			StringBuffer sb = new StringBuffer("(" + ObjectProfile.OBJ_PROFILE_ATTR_NAME);
			sb.append("=" + escapeFilterValue(name));
			sb.append(")");

			String filter = sb.toString();
			Collection col = null;

			LdapDao ldapDao = null;

			CompoundDN searchContext = new CompoundDN(tenantDN);
			DITLayout layout = DITLayoutManager.getInstance().getLayout();
			// Both bases come from the DIT layout for the tenant, so the search is confined to
			// that tenant's containers.
			DistinguishedName objProfileBase = layout.getPhysicalContext(searchContext, "ObjectProfile");
			DistinguishedName srvProfileBase = layout.getPhysicalContext(searchContext, "ServiceProfile");
			// One-level scope searches only the direct children of each container.
			SearchControls ctls = SearchControlFactory.create(SearchControls.ONELEVEL_SCOPE);

			// Missing workspaces are created before the search, so the writes below always have a
			// map to go into.
			Map dnWS = getWorkspace(DN_WS);

			if (dnWS == null) {
				dnWS = createWorkspace(DN_WS);
			}

			Map classWS = getWorkspace(CLASS_WS);
			if (classWS == null) {
				classWS = createWorkspace(CLASS_WS);
			}

			Map nameWS = getWorkspace(PROFILE_NAME_WS);
			if (nameWS == null) {
				nameWS = createWorkspace(PROFILE_NAME_WS);
			}

			Map catWS = getWorkspace(CATEGORY_WS);

			if (catWS == null) {
				catWS = createWorkspace(CATEGORY_WS);
			}
			try {
				ldapDao = new LdapDao();

				// service profiles are only searched when no object profile matches
				Collection srvCol = new Vector(0);
				// A name found among object profiles keeps service profiles out of the result, so
				// an object profile wins over a service profile with the same name.
				Collection objCol = ldapDao.search(objProfileBase.toString(), filter, ctls);
				if (objCol.isEmpty()) {
					srvCol = ldapDao.search(srvProfileBase.toString(), filter, ctls);
				}

				// The combined size is used only as the initial capacity of the merged list.
				col = new Vector(objCol.size() + srvCol.size());
				col.addAll(objCol);
				col.addAll(srvCol);

				// More than one entry with the same name is reported at warning level (3 or above)
				// as tenant DN, "$", then the name. Processing goes on with the first entry.
				if (col.size() > 1) {
					if (logLevel >= 3) {
						log.logWarning(this, "Possible Duplicate Profile Name " +
								tenantDN.getAsString() + "$"
								+ name);
					}
				}

				if (col != null && col.size() < 1) {
					log.logDebug(this, "No Object Profiles Found");
				}
				Iterator e = col.iterator();

				// only the first match is cached
				if (e.hasNext()) {
					// Search order decides which of several same-named entries gets cached.
					LDAPObject dirObj = (LDAPObject) e.next();

					String profileName;
					String customClass;
					String category;

					// Each of the three attributes is read and dereferenced without a null check,
					// so each cached entry is expected to carry all of them.
					profileName = dirObj.getAttribute(ObjectProfile.OBJ_PROFILE_ATTR_NAME).getString();
					customClass = dirObj.getAttribute(
							ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS).getString();
					category = dirObj.getAttribute(ObjectProfile.OBJ_PROFILE_ATTR_CATEGORY).getString();
					profileDN = new DistinguishedName(dirObj.getDN());
					if (logLevel >= 7) {
						log.logDebug(this,
								"Cache Class: [" + customClass.toLowerCase() + ":" + profileDN.toString() + "]");
						log.logDebug(this,
								"Cache Name: [" + profileName.toLowerCase() + ":" + profileDN.toString() + "]");
					}
					// The DN map keeps the custom class in its original case, and getProfileDN
					// later compares it without regard to case.
					dnWS.put(profileDN, customClass);
					// A put overwrites any DN cached earlier under the same lowercased name.
					nameWS.put(profileName.toLowerCase(), profileDN);
					classWS.put(customClass.toLowerCase(), profileDN);
					// The category list is created with the first DN in the category, and later
					// DNs are appended to the same Vector.
					Collection dnCol = (Collection) catWS.get(category.toLowerCase());
					if (dnCol == null) {
						Collection tmpCol = new Vector(5);
						tmpCol.add(profileDN);
						catWS.put(category.toLowerCase(), tmpCol);
					} else {
						dnCol.add(profileDN);
						catWS.put(category.toLowerCase(), dnCol);
					}
				}
			} catch (NamingException ne) {
				// Directory naming errors surface as ObjectNotFoundException, and server errors as
				// ModelCommunicationException.
				throw new ObjectNotFoundException(ne.getMessage(), ne);
			} catch (LDAPServerException se) {
				throw new ModelCommunicationException(se.getMessage(), se);
			} finally {
				// A failure while closing is ignored, so it cannot replace the exception or the
				// result from the try block.
				try {
					if (ldapDao != null) {
						ldapDao.close();
					}
				} catch (Exception ex) {
					// nothing yet
				}
			}

			return profileDN;

		}

		/**
		 * Finds profiles whose custom class equals any of the given classes. Unlike the name
		 * lookup, it always searches both containers, and it caches only the first hit without
		 * returning it.
		 */
		private void loadProfile(Collection objClasses) throws ModelCommunicationException,
				ObjectNotFoundException {
			SystemLog log = SystemLog.getInstance();

			int logLevel = log.getPriorityLevel(CLASS_NAME);

			// Built before anything else so it can be logged together with the class list at debug
			// level.
			String filter = getCustomClassSearchFilter(objClasses);

			if (logLevel >= 7) {
				log.logDebug(this, "ProfileTable." +
						"loadProfileName: " + objClasses.toString());
				log.logDebug(this, "ProfileTable." +
						"loadProfile: " + filter);
			}

			Collection col = null;

			LdapDao ldapDao = null;

			CompoundDN searchContext = new CompoundDN(tenantDN);
			DITLayout layout = DITLayoutManager.getInstance().getLayout();
			DistinguishedName objProfileBase = layout.getPhysicalContext(searchContext, "ObjectProfile");
			DistinguishedName srvProfileBase = layout.getPhysicalContext(searchContext, "ServiceProfile");
			SearchControls ctls = SearchControlFactory.create(SearchControls.ONELEVEL_SCOPE);
			Map dnWS = getWorkspace(DN_WS);

			if (dnWS == null) {
				dnWS = createWorkspace(DN_WS);
			}

			Map classWS = getWorkspace(CLASS_WS);
			if (classWS == null) {
				classWS = createWorkspace(CLASS_WS);
			}

			Map nameWS = getWorkspace(PROFILE_NAME_WS);
			if (nameWS == null) {
				nameWS = createWorkspace(PROFILE_NAME_WS);
			}

			Map catWS = getWorkspace(CATEGORY_WS);

			if (catWS == null) {
				catWS = createWorkspace(CATEGORY_WS);
			}
			try {
				ldapDao = new LdapDao();

				// Both containers are searched every time, and object profile hits come first in
				// the merged list.
				Collection objCol = ldapDao.search(objProfileBase.toString(), filter, ctls);
				Collection srvCol = ldapDao.search(srvProfileBase.toString(), filter, ctls);

				col = new Vector(objCol.size() + srvCol.size());
				col.addAll(objCol);
				col.addAll(srvCol);

				if (col != null && col.size() < 1) {
					log.logDebug(this, "No Object Profiles Found");
				}
				// The first hit may match any of the requested classes, not a particular one.
				Iterator e = col.iterator();

				// only the first match is cached
				if (e.hasNext()) {

					LDAPObject dirObj = (LDAPObject) e.next();

					String profileName;
					String customClass;
					String category;

					profileName = dirObj.getAttribute(ObjectProfile.OBJ_PROFILE_ATTR_NAME).getString();
					customClass = dirObj.getAttribute(
							ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS).getString();
					category = dirObj.getAttribute(ObjectProfile.OBJ_PROFILE_ATTR_CATEGORY).getString();
					DistinguishedName profileDN = new DistinguishedName(dirObj.getDN());
					if (logLevel >= 7) {
						log.logDebug(this,
								"Cache Class: [" + customClass.toLowerCase() + ":" + profileDN.toString() + "]");
						log.logDebug(this,
								"Cache Name: [" + profileName.toLowerCase() + ":" + profileDN.toString() + "]");
					}
					// The same four-map update as the name lookup, so either loader leaves the
					// maps consistent with each other.
					dnWS.put(profileDN, customClass);
					nameWS.put(profileName.toLowerCase(), profileDN);
					classWS.put(customClass.toLowerCase(), profileDN);
					Collection dnCol = (Collection) catWS.get(category.toLowerCase());
					if (dnCol == null) {
						Collection tmpCol = new Vector(5);
						tmpCol.add(profileDN);
						catWS.put(category.toLowerCase(), tmpCol);
					} else {
						dnCol.add(profileDN);
						catWS.put(category.toLowerCase(), dnCol);
					}
				}
			} catch (NamingException ne) {
				// Mapped the same way as in the name lookup, and handled the same way by
				// getProfileByClass, which catches ModelException.
				throw new ObjectNotFoundException(ne.getMessage(), ne);
			} catch (LDAPServerException se) {
				throw new ModelCommunicationException(se.getMessage(), se);
			} finally {
				try {
					if (ldapDao != null) {
						ldapDao.close();
					}
				} catch (Exception ex) {
					// nothing yet
				}
			}

		}

		/**
		 *
		 * @throws ModelIntegrityException
		 */
		public void refresh() throws ModelIntegrityException {
			// Runs a full read into new maps; the cached maps are replaced only if every search
			// succeeds.
			SystemLog.getInstance().logDebug(this, "ProfileTable." +
					"refresh(): ");

			try {
				read(tenantDN);
			} catch (NamingException e) {
				SystemLog.getInstance().logWarning(
						this, e.getMessage(), e);
				// The warning is logged before the wrap, so the cause appears in the log even if
				// the caller drops the exception.
				throw new ModelIntegrityException(e.getMessage(), e);
			}
		}

		/**
		 *
		 * @param objClasses Collection
		 * @param map Map
		 * @param dnCol Collection
		 * @return DistinguishedName
		 */
		private DistinguishedName getProfileDN(Collection objClasses, Map map, Collection dnCol) {
			// Keyed by lowercased custom class, so two candidate DNs with the same class collapse
			// to the last one iterated.
			Hashtable ht = new Hashtable();
			DistinguishedName profileDN = null;
			SystemLog log = SystemLog.getInstance();
			int logLevel = log.getPriorityLevel(CLASS_NAME);

			// Iterates over a copy, so the category list can grow during the loop without a
			// ConcurrentModificationException.
			Iterator dnIt = new Vector(dnCol).iterator();
			while (dnIt.hasNext()) {
				DistinguishedName dn = (DistinguishedName) dnIt.next();
				// DNs missing from the DN map or carrying an empty custom class are skipped.
				String customClass = (String) map.get(dn);
				if (customClass != null) {
					if (customClass.length() > 0) {
						// Example: objClasses {"top", "erPersonItem"} and a candidate class
						// "ErPersonItem" match, because the comparison ignores case.
						if (LdapUtil.containsIgnoreCase(objClasses, customClass)) {
							ht.put(customClass.toLowerCase(), dn);
						}
					}
				}
			}

			// The matched classes, in Hashtable key order, which is unspecified; this order
			// decides the winner when several candidates qualify.
			Vector keyVector = new Vector(ht.keySet());

			if (logLevel >= 7) {
				log.logDebug(this, "[ProfileTable Found: " + keyVector.toString());
			}

			// pick the matched class whose parent classes cover all other matches
			try {
				for (int i = 0; i < keyVector.size(); i++) {
					// The schema helper supplies the class hierarchy for each matched class, and a
					// null result skips that class.
					Collection tmpCol = LDAPSchemaHelper.getParentClasses((String) keyVector.elementAt(i));
					if (tmpCol != null) {
						if (logLevel >= 7) {
							log.logDebug(this, "[ProfileTable Classes: " + tmpCol.toString());
						}
						// Lowercased so it can be compared against the lowercased keys.
						tmpCol = this.convertToLowerCase(tmpCol);
						// Example: matched keys {"a", "b"}. If b's parent list lowercases to
						// {"top", "a", "b"}, it contains both keys, so b's DN is returned. Since
						// every key must be present, a winner's list has to include its own name.
						if (tmpCol.containsAll(keyVector)) {
							profileDN = (DistinguishedName) ht.get(keyVector.elementAt(i));
							return profileDN;
						}
					}
				}
			} catch (NamingException e) {
				// A schema lookup failure ends the search for a winner, and null is returned if no
				// class qualified before it.
				log.logWarning(this, e.getMessage(), e);
			}
			return profileDN;
		}

		/**
		 *
		 * @param pk
		 * @throws NamingException
		 */
		private void read(DistinguishedName pk) throws NamingException {
			SystemLog.getInstance().logDebug(this, "ProfileTable." +
					"read(): " + pk.toString());
			// The four maps are filled off to the side and installed only after the loads succeed,
			// so a failed read leaves the previous cache in place.
			Map newWS = new Hashtable();
			Map dnWS = new Hashtable();
			Map classWS = new Hashtable();
			Map nameWS = new Hashtable();
			Map catWS = new Hashtable();
			newWS.put(DN_WS, dnWS);
			newWS.put(CLASS_WS, classWS);
			newWS.put(PROFILE_NAME_WS, nameWS);
			newWS.put(CATEGORY_WS, catWS);

			DistinguishedName baseDN = pk;
			String base = baseDN.getAsString();

			// For the root suffix, only service profiles are loaded.
			if (base.equalsIgnoreCase(LdapMapping.ROOT_DN)) {
				loadServiceProfiles(newWS, base);
			} else {
				loadObjectProfiles(newWS, base);
				loadServiceProfiles(newWS, base);
			}

			// Each installed map replaces the current one with a separate put, and maps handed out
			// earlier keep their old contents.
			dnWS = (Map) newWS.get(DN_WS);
			workspace.put(DN_WS, dnWS);
			classWS = (Map) newWS.get(CLASS_WS);
			workspace.put(CLASS_WS, classWS);
			nameWS = (Map) newWS.get(PROFILE_NAME_WS);
			workspace.put(PROFILE_NAME_WS, nameWS);
			catWS = (Map) newWS.get(CATEGORY_WS);
			workspace.put(CATEGORY_WS, catWS);

		}

		/**
		 *
		 * @param pTable
		 * @param suffix
		 * @throws NamingException
		 */
		private void loadObjectProfiles(Map pTable, String suffix) throws NamingException {

			LdapDao ldapDao = null;

			SystemLog log = SystemLog.getInstance();
			int logLevel = log.getPriorityLevel(CLASS_NAME);

			// The suffix string is parsed back into a DN to build the layout context for this
			// load.
			CompoundDN searchContext = new CompoundDN(new DistinguishedName(suffix));
			DITLayout layout = DITLayoutManager.getInstance().getLayout();
			DistinguishedName objProfileBase = layout.getPhysicalContext(searchContext, "ObjectProfile");
			SearchControls ctls = SearchControlFactory.create(SearchControls.ONELEVEL_SCOPE);

			// Writes go into the maps passed in by read, not into the live workspace.
			Map dnWS = (Map) pTable.get(DN_WS);
			Map classWS = (Map) pTable.get(CLASS_WS);
			Map nameWS = (Map) pTable.get(PROFILE_NAME_WS);
			Map catWS = (Map) pTable.get(CATEGORY_WS);

			try {
				ldapDao = new LdapDao();

				// Every profile under the container is loaded, not just one name or class.
				Collection col = ldapDao.search(objProfileBase.toString(), profileFilter, ctls);

				if (col != null && col.size() < 1) {
					log.logDebug(this, "No Object Profiles Found");
				}
				Iterator e = col.iterator();

				// search all profiles
				while (e.hasNext()) {
					LDAPObject dirObj = (LDAPObject) e.next();
					String profileName;
					String customClass;
					String category;

					profileName = dirObj.getAttribute(ObjectProfile.OBJ_PROFILE_ATTR_NAME).getString();
					customClass = dirObj.getAttribute(
							ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS).getString();
					category = dirObj.getAttribute(ObjectProfile.OBJ_PROFILE_ATTR_CATEGORY).getString();
					DistinguishedName profileDN = new DistinguishedName(
							dirObj.getDN());
					if (logLevel >= 7) {
						StringBuffer logMsg = new StringBuffer("Cache Class: [");
						logMsg.append(customClass.toLowerCase());
						logMsg.append(":");
						logMsg.append(profileDN + "]");
						log.logDebug(this, logMsg.toString());
						logMsg = null;
						logMsg = new StringBuffer("Cache Name: [");
						logMsg.append(profileName.toLowerCase());
						logMsg.append(":" + profileDN);
						logMsg.append("]");
						log.logDebug(this, logMsg);
					}

					// Service profiles are loaded after object profiles in read, so a service
					// profile with the same lowercased name or class replaces the object profile
					// in those maps.
					dnWS.put(profileDN, customClass);
					nameWS.put(profileName.toLowerCase(), profileDN);
					classWS.put(customClass.toLowerCase(), profileDN);
					Collection dnCol = (Collection) catWS.get(category.toLowerCase());
					if (dnCol == null) {
						Collection tmpCol = new Vector(5);
						tmpCol.add(profileDN);
						catWS.put(category.toLowerCase(), tmpCol);
					} else {
						dnCol.add(profileDN);
						catWS.put(category.toLowerCase(), dnCol);
					}
				}
			} catch (LDAPServerException se) {
				SystemLog.getInstance().logWarning(
						this, se.getMessage(), se);
				// The server error is turned into a NamingException so that read and its callers
				// deal with a single exception type; only the message is kept.
				throw new NamingException(se.getMessage());
			} finally {
				if (ldapDao != null) {
					ldapDao.close();
				}

			}

		}

		/**
		 *
		 * @param suffix
		 * @throws NamingException
		 */
		private void loadObjectProfiles(String suffix) throws NamingException {

			LdapDao ldapDao = null;

			SystemLog log = SystemLog.getInstance();
			int logLevel = log.getPriorityLevel(CLASS_NAME);

			// This variant updates the live workspace maps directly, creating any that are
			// missing, instead of filling maps passed in.
			CompoundDN searchContext = new CompoundDN(new DistinguishedName(suffix));
			DITLayout layout = DITLayoutManager.getInstance().getLayout();
			DistinguishedName objProfileBase = layout.getPhysicalContext(searchContext, "ObjectProfile");
			SearchControls ctls = SearchControlFactory.create(SearchControls.ONELEVEL_SCOPE);

			// Existing entries stay in place, and matching keys are overwritten as each profile is
			// processed.
			Map dnWS = getWorkspace(DN_WS);
			if (dnWS == null) {
				dnWS = createWorkspace(DN_WS);
			}
			Map classWS = getWorkspace(CLASS_WS);
			if (classWS == null) {
				classWS = createWorkspace(CLASS_WS);
			}
			Map nameWS = getWorkspace(PROFILE_NAME_WS);
			if (nameWS == null) {
				nameWS = createWorkspace(PROFILE_NAME_WS);
			}
			Map catWS = getWorkspace(CATEGORY_WS);
			if (catWS == null) {
				catWS = createWorkspace(CATEGORY_WS);
			}
			try {
				ldapDao = new LdapDao();

				Collection col = ldapDao.search(objProfileBase.toString(), profileFilter, ctls);

				if (col != null && col.size() < 1) {
					log.logDebug(this, "No Object Profiles Found");
				}
				Iterator e = col.iterator();

				// search all profiles
				while (e.hasNext()) {
					LDAPObject dirObj = (LDAPObject) e.next();
					String profileName;
					String customClass;
					String category;

					profileName = dirObj.getAttribute(ObjectProfile.OBJ_PROFILE_ATTR_NAME).getString();
					customClass = dirObj.getAttribute(
							ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS).getString();
					category = dirObj.getAttribute(ObjectProfile.OBJ_PROFILE_ATTR_CATEGORY).getString();
					DistinguishedName profileDN = new DistinguishedName(
							dirObj.getDN());
					if (logLevel >= 7) {
						StringBuffer logMsg = new StringBuffer("Cache Class: [");
						logMsg.append(customClass.toLowerCase());
						logMsg.append(":");
						logMsg.append(profileDN + "]");
						log.logDebug(this, logMsg.toString());
						logMsg = null;
						logMsg = new StringBuffer("Cache Name: [");
						logMsg.append(profileName.toLowerCase());
						logMsg.append(":" + profileDN);
						logMsg.append("]");
						log.logDebug(this, logMsg);
					}
					dnWS.put(profileDN, customClass);
					nameWS.put(profileName.toLowerCase(), profileDN);
					classWS.put(customClass.toLowerCase(), profileDN);
					Collection dnCol = (Collection) catWS.get(category.toLowerCase());
					if (dnCol == null) {
						Collection tmpCol = new Vector(5);
						tmpCol.add(profileDN);
						catWS.put(category.toLowerCase(), tmpCol);
					} else {
						dnCol.add(profileDN);
						catWS.put(category.toLowerCase(), dnCol);
					}
				}
			} catch (LDAPServerException se) {
				SystemLog.getInstance().logWarning(
						this, se.getMessage(), se);
				throw new NamingException(se.getMessage());
			} finally {
				if (ldapDao != null) {
					ldapDao.close();
				}

			}
		}

		/**
		 *
		 * @param pTable
		 * @param suffix
		 * @throws NamingException
		 */
		private void loadServiceProfiles(Map pTable, String suffix) throws NamingException {

			LdapDao ldapDao = null;

			SystemLog log = SystemLog.getInstance();
			int logLevel = log.getPriorityLevel(CLASS_NAME);

			// The ServiceProfile container is found through the same layout lookup as the object
			// profile container.
			CompoundDN searchContext = new CompoundDN(new DistinguishedName(suffix));
			DITLayout layout = DITLayoutManager.getInstance().getLayout();
			DistinguishedName srvProfileBase = layout.getPhysicalContext(searchContext, "ServiceProfile");
			SearchControls ctls = SearchControlFactory.create(SearchControls.ONELEVEL_SCOPE);
			// Asks the search to return the bound objects along with the attributes, which the
			// object profile loaders do not request.
			ctls.setReturningObjFlag(true);

			Map dnWS = (Map) pTable.get(DN_WS);
			Map classWS = (Map) pTable.get(CLASS_WS);
			Map nameWS = (Map) pTable.get(PROFILE_NAME_WS);
			Map catWS = (Map) pTable.get(CATEGORY_WS);

			try {
				ldapDao = new LdapDao();

				Collection col = ldapDao.search(srvProfileBase.toString(), profileFilter, ctls);

				if (col != null && col.size() < 1) {
					log.logDebug(this, "No Service/Account Profiles Found");
				}
				Iterator e = col.iterator();

				// search all profiles
				while (e.hasNext()) {
					LDAPObject dirObj = (LDAPObject) e.next();
					String profileName;
					String customClass;
					String category;

					profileName = dirObj.getAttribute(ObjectProfile.OBJ_PROFILE_ATTR_NAME).getString();
					customClass = dirObj.getAttribute(
							ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS).getString();
					category = dirObj.getAttribute(ObjectProfile.OBJ_PROFILE_ATTR_CATEGORY).getString();

					DistinguishedName profileDN = new DistinguishedName(
							dirObj.getDN());
					if (logLevel >= 7) {
						StringBuffer logMsg = new StringBuffer("Cache Class: [");
						logMsg.append(customClass.toLowerCase());
						logMsg.append(":");
						logMsg.append(profileDN + "]");
						log.logDebug(this, logMsg.toString());
						logMsg = null;
						logMsg = new StringBuffer("Cache Name: [");
						logMsg.append(profileName.toLowerCase());
						logMsg.append(":" + profileDN);
						logMsg.append("]");
						log.logDebug(this, logMsg);
					}
					// The same four-map update as the object profile loader, into the maps
					// supplied by read.
					dnWS.put(profileDN, customClass);
					nameWS.put(profileName.toLowerCase(), profileDN);
					classWS.put(customClass.toLowerCase(), profileDN);
					Collection dnCol = (Collection) catWS.get(category.toLowerCase());
					if (dnCol == null) {
						Collection tmpCol = new Vector();
						tmpCol.add(profileDN);
						catWS.put(category.toLowerCase(), tmpCol);
					} else {
						dnCol.add(profileDN);
						catWS.put(category.toLowerCase(), dnCol);
					}
				}
			} catch (LDAPServerException se) {
				SystemLog.getInstance().logWarning(
						this, se.getMessage(), se);
				throw new NamingException(se.getMessage());
			} finally {
				if (ldapDao != null) {
					ldapDao.close();
				}

			}
		}
		/**
		 *
		 * @param suffix
		 * @throws NamingException
		 */
		private void loadServiceProfiles(String suffix) throws NamingException {

			LdapDao ldapDao = null;

			SystemLog log = SystemLog.getInstance();
			int logLevel = log.getPriorityLevel(CLASS_NAME);

			// Like the map-taking variant, except that it writes straight into the live workspace.
			CompoundDN searchContext = new CompoundDN(new DistinguishedName(suffix));
			DITLayout layout = DITLayoutManager.getInstance().getLayout();
			DistinguishedName srvProfileBase = layout.getPhysicalContext(searchContext, "ServiceProfile");
			SearchControls ctls = SearchControlFactory.create(SearchControls.ONELEVEL_SCOPE);
			ctls.setReturningObjFlag(true);

			// Any missing map is created and registered first, so the loop's puts always reach the
			// workspace.
			Map dnWS = getWorkspace(DN_WS);
			if (dnWS == null) {
				dnWS = createWorkspace(DN_WS);
			}
			Map classWS = getWorkspace(CLASS_WS);
			if (classWS == null) {
				classWS = createWorkspace(CLASS_WS);
			}
			Map nameWS = getWorkspace(PROFILE_NAME_WS);
			if (nameWS == null) {
				nameWS = createWorkspace(PROFILE_NAME_WS);
			}
			Map catWS = getWorkspace(CATEGORY_WS);
			if (catWS == null) {
				catWS = createWorkspace(CATEGORY_WS);
			}
			try {
				ldapDao = new LdapDao();

				Collection col = ldapDao.search(srvProfileBase.toString(), profileFilter, ctls);

				if (col != null && col.size() < 1) {
					log.logDebug(this, "No Service/Account Profiles Found");
				}
				Iterator e = col.iterator();

				// search all profiles
				while (e.hasNext()) {
					LDAPObject dirObj = (LDAPObject) e.next();
					String profileName;
					String customClass;
					String category;

					profileName = dirObj.getAttribute(ObjectProfile.OBJ_PROFILE_ATTR_NAME).getString();
					customClass = dirObj.getAttribute(
							ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS).getString();
					category = dirObj.getAttribute(ObjectProfile.OBJ_PROFILE_ATTR_CATEGORY).getString();

					DistinguishedName profileDN = new DistinguishedName(
							dirObj.getDN());
					if (logLevel >= 7) {
						StringBuffer logMsg = new StringBuffer("Cache Class: [");
						logMsg.append(customClass.toLowerCase());
						logMsg.append(":");
						logMsg.append(profileDN + "]");
						log.logDebug(this, logMsg.toString());
						logMsg = null;
						logMsg = new StringBuffer("Cache Name: [");
						logMsg.append(profileName.toLowerCase());
						logMsg.append(":" + profileDN);
						logMsg.append("]");
						log.logDebug(this, logMsg);
					}
					dnWS.put(profileDN, customClass);
					nameWS.put(profileName.toLowerCase(), profileDN);
					classWS.put(customClass.toLowerCase(), profileDN);
					Collection dnCol = (Collection) catWS.get(category.toLowerCase());
					if (dnCol == null) {
						Collection tmpCol = new Vector();
						tmpCol.add(profileDN);
						catWS.put(category.toLowerCase(), tmpCol);
					} else {
						dnCol.add(profileDN);
						catWS.put(category.toLowerCase(), dnCol);
					}
				}
			} catch (LDAPServerException se) {
				SystemLog.getInstance().logWarning(
						this, se.getMessage(), se);
				throw new NamingException(se.getMessage());
			} finally {
				if (ldapDao != null) {
					ldapDao.close();
				}

			}
		}

		/**
		 * @param name
		 * @return Map
		 */
		private Map createWorkspace(String name) {
			// Replaces any map already registered under this name, and returns the stored instance
			// by reading it back.
			Map newWS = new Hashtable();
			workspace.put(name, newWS);
			return this.getWorkspace(name);
		}

		/**
		 * @param name
		 * @return Map
		 */
		private Map getWorkspace(String name) {
			// Returns null for a name that has not been created or loaded yet.
			return (Map) workspace.get(name);
		}

		/**
		 *
		 * @param col
		 * @return Collection
		 */
		private Collection convertToLowerCase(Collection col) {
			// Each element is cast to String, so the collection must hold only strings.
			Iterator it = col.iterator();
			Collection rtnCol = new Vector(col.size());
			while (it.hasNext()) {
				String className = (String) it.next();
				rtnCol.add(className.toLowerCase());
			}
			return rtnCol;
		}

		/**
		 *
		 * @param objSearchClasses
		 * @return the LDAP filter matching any of the given custom classes
		 */
		private String getCustomClassSearchFilter(Collection objSearchClasses) {
			// Builds a filter that matches any of the given classes. An empty collection yields an
			// empty string.
			Iterator e = objSearchClasses.iterator();
			StringBuffer filter = new StringBuffer();
			boolean isFirst = true;

			while (e.hasNext()) {
				StringBuffer tmpFilter = new StringBuffer("(" + ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS);
				tmpFilter.append("=" + escapeFilterValue((String) e.next()));
				tmpFilter.append(")");

				// The first class becomes a bare equality term. Each later class wraps the whole
				// filter built so far in a new two-way OR.
				if (isFirst) {
					filter.append(tmpFilter.toString());
					isFirst = false;
				} else {
					// Example: classes A, B, C give "(attr=A)", then "(|(attr=A)(attr=B))", then
					// "(|(|(attr=A)(attr=B))(attr=C))".
					String previous = filter.toString();
					filter.setLength(0);
					filter.append("(|");
					filter.append(previous);
					filter.append(tmpFilter.toString());
					filter.append(")");

				}
			}

			return filter.toString();
		}

		/**
		 * Escapes the characters that are special in an LDAP filter value.
		 *
		 * @param value
		 * @return the escaped value, or null for null
		 */
		private String escapeFilterValue(String value) {
			// A null value is passed through, so the caller's concatenation would insert the text
			// "null".
			if (value == null) {
				return null;
			}
			StringBuffer escaped = new StringBuffer(value.length());
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				// Each special character becomes a backslash followed by its two-digit hex code.
				// Every input character is examined only once, so an escaped backslash is never
				// escaped again: "a*\" becomes "a\2a\5c".
				switch (c) {
				case '\\':
					escaped.append("\\5c");
					break;
				case '*':
					escaped.append("\\2a");
					break;
				case '(':
					escaped.append("\\28");
					break;
				case ')':
					escaped.append("\\29");
					break;
				case '\0':
					escaped.append("\\00");
					break;
				default:
					escaped.append(c);
				}
			}
			return escaped.toString();
		}
	}
}
