package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Singleton cache of privilege rules per tenant. Rules are keyed by lower-cased attribute name
 * inside each tenant's map, and the whole cache is reloaded from the directory once the timeout
 * has elapsed.
 */
public class PrivilegeRuleCache {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$__TRC;

	/**
	 * the properties file name
	 */
	private final static String ENROLEPOLICIES_PROPERTIES = "enrole.policy";

	/**
	 * the property used to generate the default cache timeout
	 */
	private final static String DEFAULT_CACHE_TIMEOUT_PROPERTY = "provisioning.policy.join.defaultCacheTimeout";

	/**
	 * the fallback cache timeout in milliseconds, used when the property
	 * cannot be read
	 */
	private static final int DEFAULT_CACHE_TIMEOUT = 24 * 60 * 60 * 100;

	/**
	 * defaultCacheTimeout value in milliseconds
	 */
	private long defaultCacheTimeout = DEFAULT_CACHE_TIMEOUT;

	/**
	 * the last cache refresh time
	 */
	private long lastCacheRefreshTime = 0;

	/**
	 * Created eagerly, so getInstance() always has an object to lock on and never returns null.
	 */
	private static PrivilegeRuleCache instance = new PrivilegeRuleCache();

	private Hashtable privilegeRuleTable = null;

	/**
	 * The table that maps tenant dn to the privilege rule table
	 * Maps <p/>
	 * {@link DistinguishedName} keys to Map
	 */
	private Hashtable tenantTable = null;

	private PDLogger trace;


	private PrivilegeRuleCache() {
		privilegeRuleTable = new Hashtable();
		tenantTable = new Hashtable();
		trace = JLogUtil.getTraceLogger(this);
		// Starts the timeout clock at construction, so the first refresh happens one full timeout
		// after the cache is created.
		lastCacheRefreshTime = Calendar.getInstance().getTime().getTime();
	}

	/**
	 * Always returns an entity: a default rule is built when neither the cache nor the directory
	 * has one. attributeName must be non-null, because it is lower-cased before any lookup.
	 */
	public PrivilegeRuleEntity lookup(DistinguishedName tenantDN, String attributeName) throws ModelCommunicationException {
		PrivilegeRuleEntity privdRuleEntity = null;

		PrivilegeRule privdRule = null;

		if (trace.isLoggable(Level.DEBUG_MAX)) {
			trace.text(Level.DEBUG_MAX, this, "lookup()", "attribute: " + attributeName);
		}

		// Cache keys are stored lower-cased, so lookups must match, e.g. "Mail" and "mail" hit the
		// same entry.
		attributeName = attributeName.toLowerCase();

		Map privileges = (Map) tenantTable.get(tenantDN);
		if (privileges == null) {
			//no map found for the tenant. load privrules table for the tenant
			privileges = loadPrivilegeRules(tenantDN);

			// An empty or missing result is not cached, so a tenant with no rules is searched
			// again on every lookup.
			if (privileges == null || privileges.isEmpty()) {
				privileges = null;
			} else {
				tenantTable.put(tenantDN, privileges);
			}
		}
		if (privileges != null) {
			//the privilegeTable is the map which holds the data for the particular tenant
			privdRule = (PrivilegeRule) privileges.get(attributeName);
			// The tenant map may lack an attribute that was added to the directory after the
			// tenant was loaded, or that was dropped during a refresh.
			if (privdRule == null) {
				//rule for this attribute not cached yet; look it up in the directory
				privdRule = loadPrivilegeRule(tenantDN, attributeName);
				if (privdRule != null) {
					privileges.put(attributeName, privdRule);
				}
			}
		}

		// Default rules are never put in the cache, so a later directory rule for the attribute is
		// still found.
		if (privdRule == null) {
			if (trace.isLoggable(Level.DEBUG_MAX)) {
				trace.text(Level.DEBUG_MAX, this, "lookup()", "no privilege rule found. Construct default");
			}
			//fall back to a default rule for the attribute
			privdRule = new PrivilegeRule(attributeName);

		}

		privdRuleEntity = new PrivilegeRuleEntity(privdRule);

		return privdRuleEntity;
	}

	/**
	 * Each call checks the timeout while holding the instance lock, so only one caller refreshes
	 * at a time. lookup() itself is not run under this lock.
	 */
	public static PrivilegeRuleCache getInstance() {
		synchronized (instance) {
			instance.checkTimeouts();
		}
		return instance;
	}

	/**
	 * check for expired objects and reload them from repository.
	 */
	private void checkTimeouts() {
		// Re-reads the timeout on every check, so a property change takes effect without a
		// restart.
		long now = Calendar.getInstance().getTime().getTime();
		defaultCacheTimeout = getDefaultCacheTimeout();
		// A refresh resets the clock even when there is no tenant to reload.
		if ((now - lastCacheRefreshTime) >= defaultCacheTimeout) {
			lastCacheRefreshTime = now;

			if (!tenantTable.isEmpty()) {
				refreshPrivilegeRules();
			}
		}

	}

	/**
	 * This method returns the default cache timeout value, read from the
	 * policy properties (in seconds) each time it is called.
	 * 
	 * @return <code>long</code> value for cache timeout in milliseconds
	 */
	private long getDefaultCacheTimeout() {
		// The fallback is 24*60*60*100 = 8,640,000 ms. It is kept when the property is missing or
		// not a number.
		long result = DEFAULT_CACHE_TIMEOUT;

		try {
			// The property is in seconds: "3600" becomes 3,600,000 ms.
			PropertiesManager propMgr = PropertiesManager.gInstance();
			String timeoutValueStr = propMgr.getProperty(ENROLEPOLICIES_PROPERTIES, DEFAULT_CACHE_TIMEOUT_PROPERTY);
			// convert to millis
			result = 1000L * Long.parseLong(timeoutValueStr);
		} catch (Exception e) {
			trace.exception(Level.DEBUG_MIN, this, "getDefaultCacheTimeout()", e, "Error in loading timeout value.");
		}

		return result;
	}

	/**
	 * search for all priv rules for the tenant
	 * 
	 * @param tenantDN the tenant to search in
	 * @return map of lower-cased attribute name to rule, or null if none found
	 */
	private Map loadPrivilegeRules(DistinguishedName tenantDN) {
		Map privileges = null;

		SearchResults sr = null;
		try {
			PrivilegeRuleSearch privilegeSearch = new PrivilegeRuleSearch();
			CompoundDN searchContext = new CompoundDN(tenantDN);

			SearchParameters searchParms = new SearchParameters();

			// An empty filter returns every rule under the tenant context.
			sr = privilegeSearch.searchByFilter(searchContext, "", searchParms);
			Collection col = sr.toCollection();
			if (col.size() > 0) {
				privileges = new Hashtable();
				Iterator iterator = col.iterator();
				while (iterator.hasNext()) {
					PrivilegeRuleEntity privilegeRuleEntity = (PrivilegeRuleEntity) iterator.next();
					PrivilegeRule privilegeRule = (PrivilegeRule) privilegeRuleEntity.getDirectoryObject();
					String atrName = privilegeRule.getAttributeName();
					// Keys are lower-cased to match the lower-cased names used by lookup().
					privileges.put(atrName.toLowerCase(), privilegeRule);
				}
			}
		} catch (ObjectNotFoundException onf) {
			trace.exception(Level.DEBUG_MIN, this, "loadPrivilegeRules()", onf);
		} catch (ModelCommunicationException mce) {
			trace.exception(Level.DEBUG_MIN, this, "loadPrivilegeRules()", mce);
		} catch (PartialResultsException pre) {
			trace.exception(Level.DEBUG_MIN, this, "loadPrivilegeRules()", pre);
		} finally {
			// Closes the results on every path, including the exception paths that only log and
			// return null.
			if (sr != null)
				sr.close();
		}

		return privileges;
	}

	/*
	 * load priv rule from directory for a particular tenant.attributeName
	 */
	private PrivilegeRule loadPrivilegeRule(DistinguishedName tenantDN, String attributeName) {
		PrivilegeRule privRule = null;
		try {
			CompoundDN searchContext = new CompoundDN(tenantDN);

			PrivilegeRuleSearch privSearch = new PrivilegeRuleSearch();
			PrivilegeRuleEntity privRuleEntity = privSearch.lookup(searchContext, attributeName);

			if (privRuleEntity != null) {
				privRule = (PrivilegeRule) privRuleEntity.getDirectoryObject();
			}
		} catch (ModelCommunicationException mce) {
			trace.exception(Level.DEBUG_MIN, this, "loadPrivilegeRule()", mce);
		}

		return privRule;
	}

	/**
	 * Refresh all cache entries.
	 */
	private void refreshPrivilegeRules() {
		Set keys = tenantTable.keySet();
		Iterator iterator = new ArrayList(keys).iterator();
		while (iterator.hasNext()) {
			DistinguishedName tenantDN = (DistinguishedName) iterator.next();
			Map privileges = (Map) tenantTable.get(tenantDN);
			// Iterates a copy of each tenant's keys and updates the map in place, so entries
			// added by concurrent lookups do not disturb the iteration.
			Set privKeys = privileges.keySet();
			Iterator iter = new ArrayList(privKeys).iterator();
			while (iter.hasNext()) {
				String attributeName = (String) iter.next();
				PrivilegeRule privRule = (PrivilegeRule) privileges.get(attributeName);
				DistinguishedName privDN = privRule.getDistinguishedName();
				privRule = loadRule(privDN);
				// A rule that can no longer be loaded by its DN is dropped. Later lookups will
				// search for it by name again.
				if (privRule == null) {
					//rule was deleted. Remove it
					//from cache
					privileges.remove(attributeName);
				} else {
					privileges.put(attributeName, privRule);
				}

			}
			tenantTable.put(tenantDN, privileges);
		}
	}

	/**
	 * Load a rule from the directory, given its DN.
	 * 
	 * @param ruleDN DN of the rule
	 * @return the directory rule object, or null if it could not be loaded
	 */
	private PrivilegeRule loadRule(DistinguishedName ruleDN) {
		PrivilegeRule rule = null;
		PrivilegeRuleSearch privSearch;
		try {
			privSearch = new PrivilegeRuleSearch();
			PrivilegeRuleEntity privRuleEntity = privSearch.lookup(ruleDN);
			// Any lookup failure that throws one of the caught exceptions leaves rule null, which
			// the refresh treats as deleted.
			rule = (PrivilegeRule) privRuleEntity.getDirectoryObject();
		} catch (ObjectNotFoundException onf) {
			trace.exception(Level.DEBUG_MIN, this, "loadRule()", onf);
		} catch (ModelCommunicationException mce) {
			trace.exception(Level.DEBUG_MIN, this, "loadRule()", mce);
		}

		return rule;
	}
}
