package com.ibm.itim.dataservices.model;


import com.ibm.log.PDLogger;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.profile.ModelProfile;
import com.ibm.itim.dataservices.profile.ProfileTable;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.SystemLog;

import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p/> The <code>ProfileLocator</code> class is used to return <code>ObjectProfile</code> instances.
 * The <code>ObjectProfile</code> instances can come from the in-memory cache of the
 * default profiles or they can be loaded from the database.
 */

public class ProfileLocator {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$__TRC;

	/** name of the main portion of the enRole relative property file name */
	private static final String PROPERTY_FILE = "enrole";
	/** common name of the object Profile property to designate defaultTenant */
	private static final String DEFAULT_TENANT_PROPERTY = "enrole.defaulttenant.id";

	/** Default object profiles, keyed on the lower-cased name */
	private static Hashtable localProfilesByName;
	/** category - vector of object profiles */
	private static Hashtable localProfilesByCategory;
	/** the object profiles loaded locally keyed on the class */
	private static Hashtable localProfilesByClass;

	static {
		// The maps are created before the bootstrap, so they exist even when ModelMetaData throws
		// and that exception is swallowed.
		try {
			localProfilesByName = new Hashtable();
			localProfilesByCategory = new Hashtable();
			localProfilesByClass = new Hashtable();

			// bootstrap model meta data
			ModelMetaData.getInstance();
		} catch (ModelIntegrityException mie) {
			// ignore - not much we can do here anyway
		}
	}

	/**
	 * Initializes the <code>ProfileLocator</code>
	 */
	public synchronized static void create() throws ModelIntegrityException,
        ModelCommunicationException
	{
		// The schema read runs before the profile table load. loadProfiles swallows its own
		// failures, so create only fails on a SchemaException.
		try {
			loadClass();
			loadProfiles();
		} catch (SchemaException ex) {
			throw new ModelIntegrityException(ex.getMessage(), ex);
		}
	}

	/**
	 * Register a default profile to search for
	 */
	public static void registerProfile(ObjectProfile profile) {
		// A profile whose lower-cased name or class is already registered replaces the earlier one
		// in the name and class maps. The category vector keeps both.
		localProfilesByName.put(profile.getName().toLowerCase(), profile);
		localProfilesByClass.put(profile.getCustomClass().toLowerCase(),
				profile);

		Vector profiles = (Vector) localProfilesByCategory.get(profile
				.getCategory());

		if (profiles == null) {
			profiles = new Vector(1);
			localProfilesByCategory.put(profile.getCategory(), profiles);
		}
		profiles.add(profile);
	}

	/**
	 * Returns an object profile containing the default object profile for the specified object
	 * class. This method first searches the cache of local default profiles. If none is found then
	 * the method searches the database for a specific profile. If no profile is found in these two
	 * locations, then null is returned.
	 * 
	 * @param tenantDN The distinguished name of the tenant for this operation
	 * @param cat The category of the profile to retrieve
	 * @param objClasses The object classes to search for
	 * @return ObjectProfile a profile or null - if no profile could be found
	 */
	public static ObjectProfile getProfileByClass(
			DistinguishedName tenantDN, String cat, Collection objClasses) {
		SystemLog.getInstance().logDebug(ProfileLocator.class.getName(),
				"[getProfileByClass] objClasses: " + objClasses); //$NON-NLS-1$

		ObjectProfile objInfo = null;
		DistinguishedName profileDN = null;

		/*
		 * The scheme for retrieving profiles:
		 * 
		 * 1) check the in-memory profiles for the entry 2) check the DB profile object for the
		 * entry 3) fail
		 */

		// check the in memory profiles - see if any will work.
		Vector profiles = (Vector) localProfilesByCategory.get(cat);

		// The database is consulted only when no cached default matches, so a cached default
		// always shadows a database profile for the same classes.
		if (profiles != null && !profiles.isEmpty()) {
			objInfo = getProfileForClass(profiles, objClasses);
		}

		// if not found check the DB
		if (objInfo == null) {
			try {
				// A ModelException is logged and null is returned, so callers cannot tell a failed
				// lookup from a missing profile.
				ProfileTable mp = ProfileTable.getInstance(tenantDN);
				profileDN = mp.getProfile(cat, objClasses);
				if (profileDN != null) {
					ModelProfile p = ModelProfile.getInstance();
					objInfo = p.getProfile(profileDN);
				}
			} catch (ModelException e) {
				SystemLog.getInstance().logError(ProfileLocator.class.getName(), e.getMessage(), e);
			}
		}

		return objInfo;
	}

	/**
	 * Returns an object profile containing the default object profile for the specified object
	 * class. This method first searches the cache of local default profiles. If none is found then
	 * the method searches the database for a specific profile. If no profile is found in these two
	 * locations, then null is returned.
	 * 
	 * @param tenantDN The distinguished name of the tenant for this operation
	 * @param customClass the custom class for which a profile is being sought.
	 * @return ObjectProfile a profile or null - if no profile could be found
	 */
	public static ObjectProfile getProfileByClass(
			DistinguishedName tenantDN, String customClass) {
		SystemLog.getInstance().logDebug(ProfileLocator.class.getName(),
				"[getProfileByClass] customClass: " + customClass); //$NON-NLS-1$

		// The cache lookup is case-insensitive, but the database lookup receives customClass in
		// its original case. A null customClass throws NullPointerException.
		ObjectProfile objInfo = null;
		DistinguishedName profileDN = null;

		// first check for the supplied class
		objInfo = (ObjectProfile) localProfilesByClass.get(customClass
				.toLowerCase());

		// nothing cached. Try reading one from the database
		if (objInfo == null) {
			// try to find the profile based on the class - in the mapping
			// table
			try {
				ProfileTable mp = ProfileTable.getInstance(tenantDN);
				profileDN = mp.getProfileByClass(customClass);
				if (profileDN != null) {
					// found the profile in the mapping table
					ModelProfile p = ModelProfile.getInstance();
					objInfo = p.getProfile(profileDN);
				}
			} catch (ModelException e) {

				SystemLog.getInstance().logError(ProfileLocator.class.getName(), e.getMessage(), e);
			}
		}

		return objInfo;
	}

	/**
	 * Retrieves the default Object Profiles of the specified category.
	 * 
	 * @param tenantDN The ldap name of the tenant for this operation
	 * @param cat The category of the profile to retrieve
	 * @return Collection containing the default Object Profiles
	 */
	public static Collection getProfileByCategory(DistinguishedName tenantDN,
            String cat) {
		Collection objInfo = null;
		Collection objCol = null;

		// Check for cache first.
		Vector profiles = (Vector) localProfilesByCategory.get(cat);
		if (profiles != null) {
			// Copy the cached vector so that adding database profiles below never grows the shared
			// category cache.
			objInfo = new Vector(profiles);
		} else {
			objInfo = new Vector(5);
		}

		// Check for profile stored in DB
		try {
			ProfileTable mp = ProfileTable.getInstance(tenantDN);
			objCol = mp.getProfileByCategory(cat);
			// Cached defaults are listed before database profiles. A failed database read still
			// returns the defaults.
			if (!objCol.isEmpty()) {
				Iterator it = objCol.iterator();
				DistinguishedName profileDN = null;
				ModelProfile p = null;
				while (it.hasNext()) {
					profileDN = (DistinguishedName) it.next();
					p = ModelProfile.getInstance();
					objInfo.add(p.getProfile(profileDN));
				}
			}
		} catch (ModelException e) {
			SystemLog.getInstance().logError(ProfileLocator.class.getName(), e.getMessage(), e);
		}

		return objInfo;
	}

	/**
	 * Returns an object profile containing the default object profile for the specified name. If no
	 * such default exists then the appropriate DB profile is looked for. If neither are found
	 * returns null.
	 * 
	 * @param tenantDN The ldap name of the tenant for this operation
	 * @param name The name of the profile to retrieve
	 * @return ObjectProfile a profile or null - if no profile could be found
	 */
	public static ObjectProfile getProfileByName(DistinguishedName tenantDN,
            String name) {
		ObjectProfile objInfo = null;
		DistinguishedName profileDN = null;

		// check the in memory profiles - see if any will work.
		objInfo = getDefaultProfileByName(name);

		// no in memory profiles - Try reading one from the database
		if (objInfo == null) {
			// try to find the profile based on the name - in the mapping
			// table
			try {
				ProfileTable mp = ProfileTable.getInstance(tenantDN);
				profileDN = mp.getProfile(name);
				if (profileDN != null) {
					// found the profile in the mapping table
					ModelProfile p = ModelProfile.getInstance();
					objInfo = p.getProfile(profileDN);
				}
			} catch (ModelException e) {
				SystemLog.getInstance().logError(ProfileLocator.class.getName(), e.getMessage(), e);
			}
		}

		return objInfo;
	}

	/**
	 * Loads a profile based on the DN of the supplied profile. If the supplied profile has no DN
	 * it is returned unchanged; otherwise the returned profile may differ from the one supplied.
	 * 
	 * @param profile the profile with a set DN
	 * @return the new profile - the incoming profile will not be changed.
	 */
	public static ObjectProfile loadProfile(ObjectProfile profile) {
		ObjectProfile objInfo = null;
		// A null profile throws NullPointerException. A DN whose string form is empty is treated
		// the same as no DN.
		DistinguishedName objDN = profile.getDistinguishedName();

		// check DN
		if (objDN != null && objDN.getAsString().length() != 0) {
			// now locate the profile
			try {
				ModelProfile p = ModelProfile.getInstance();
				objInfo = p.loadProfile(objDN);
			} catch (ModelException e) {
				SystemLog.getInstance().logError(ProfileLocator.class.getName(), e.getMessage(), e);
				// On failure this returns null rather than falling back to the incoming profile.
				objInfo = null;
			}
		} else {
			// just copy the incoming profile as the default is what is returned
			objInfo = profile;
		}
		return objInfo;
	}

	/**
	 * Get all the profiles from the database followed by the cached default profiles
	 * 
	 * @return a Collection of profiles
	 */
	public static Collection getAllProfiles(DistinguishedName tenantDN) {
		// This is a live view of the name map. It is copied by addAll below, so the returned
		// Vector does not change when profiles are registered later.
		Collection allProfiles = localProfilesByName.values();
		Vector cachedProfiles = new Vector();
		Collection profileDNs = null;
		Iterator it = null;
		DistinguishedName profileDN = null;
		ModelProfile p = null;

		try {
			// get all profile from db table
			ProfileTable mp = ProfileTable.getInstance(tenantDN);
			profileDNs = mp.getAllProfileDN();
			it = profileDNs.iterator();
			p = ModelProfile.getInstance();
			while (it.hasNext()) {
				profileDN = (DistinguishedName) it.next();
				cachedProfiles.add(p.getProfile(profileDN));
			}
		} catch (ModelException e) {
			SystemLog.getInstance().logError(ProfileLocator.class.getName(), e.getMessage(), e);
			// do nothing, let cache profiles return 
		}

		// Database profiles come first and cached defaults after. Duplicates are not removed, so a
		// profile present in both places appears twice. If the database read fails partway, the
		// profiles read so far are still returned with the defaults.
		cachedProfiles.addAll(allProfiles);
		return cachedProfiles;

	}

	/**
	 * Loads an LDAP schema class.
	 * 
	 * @throws SchemaException
	 */
	private static void loadClass() throws SchemaException {
		// Only the read itself matters and the returned class schema is discarded. A failure
		// propagates to create as SchemaException.
		LDAPSchema ldapSchema = new LDAPSchema();
		// trigger a schema class read.
		ldapSchema.getClassSchema("erSystemUser"); //$NON-NLS-1$
	}

	/**
	 * Loads the profile table of the default tenant.
	 */
	private static void loadProfiles() {
		String id = null;

		try {
			PropertiesManager propertiesManager = PropertiesManager.gInstance();
			// If the property is missing or the file cannot be read, id stays null and no tenant
			// table is preloaded.
			id = propertiesManager.getProperty(PROPERTY_FILE, DEFAULT_TENANT_PROPERTY);
		} catch (IOException ioex) {
			// this is ok, id will remain null
		}

		if (id != null) {
			try {
				DirectorySystemSearch dsSearch = new DirectorySystemSearch();
				DirectorySystemEntity dsEntity = dsSearch.searchById(id);
				// The instance is fetched only so the default tenant's table is built now.
				// Failures are logged at debug level and do not stop create.
				ProfileTable.getInstance(dsEntity.getDistinguishedName());
			} catch (ModelException e) {
				SystemLog.getInstance().logDebug(ProfileLocator.class.getName(),
						"Load default profiles fail: " + e.getMessage(), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Get all the names for the default profiles for a category.
	 * 
	 * @param category The category of the default profiles to retrieve
	 * @return Collection containing the names of all the default profiles for a category
	 */
	public static Collection getDefaultProfileNames(String category) {
		Vector profileNames = null;

		Vector profiles = (Vector) localProfilesByCategory.get(category);
		if (profiles != null) {
			// Names follow registration order. An unknown category gives an empty collection,
			// never null.
			profileNames = new Vector(profiles.size());
			for (Iterator iter = profiles.iterator(); iter.hasNext();) {
				profileNames.add(((ObjectProfile) iter.next()).getName());
			}
		} else {
			profileNames = new Vector();
		}
		return profileNames;
	}

	/**
	 * Returns a profile containing the default Object Profile of the specified name from the cache
	 * of default profiles.
	 * 
	 * @param profileName The name of the profile to retrieve
	 * @return ObjectProfile containing the default object profile or null
	 */
	private static ObjectProfile getDefaultProfileByName(String profileName) {
		// Keys are lower-cased at registration, so lookup ignores case. A null name throws
		// NullPointerException.
		return (ObjectProfile) localProfilesByName.get(profileName.toLowerCase());
	}

	// returns the first profile whose custom class is among the given object classes
	private static ObjectProfile getProfileForClass(Collection profiles,
			Collection objClasses) {
		ObjectProfile returnProfile = null;

		for (Iterator iter = profiles.iterator(); iter.hasNext();) {
			ObjectProfile profile = (ObjectProfile) iter.next();
			// The match is case-sensitive and uses the custom class exactly as the profile returns
			// it, unlike localProfilesByClass, which is keyed in lower case. The first match in
			// registration order wins.
			if (objClasses.contains(profile.getCustomClass())) {
				returnProfile = profile;
				break;
			}
		}
		return returnProfile;
	}
}
