package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.schema.AttributeConstraint;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaEntryNotFoundException;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.AttributeSyntaxIdFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Cache for join directives.  This class contains all logic to determine the implicit join directive
 * for multivalued and singlevalued attributes, as well as all the overriding directives defined by the 
 * "Define a join directive" command.
 * <p>
 * In order to enhance performance in policy enforcement, this cache initializes relatively quick and
 * grows over time at a marginal cost to Tivoli Identity Manager.
 * <p>
 * Automatic triggering of relatively expensive operations is carried out only when absolutely necessary.
 * In other words, computation of join directive attributes such as directive type and precedence sequence
 * are performed only when the user requests them via the <code>getJoinDirective</code> method.
 *
 */

public class JoinDirectiveCache {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$__TRC;
	
	private final static String CLASS_NAME = JoinDirectiveCache.class.getName();
	private final static PDLogger profileLogger = JLogUtil.getTraceLoggerByCategory("profiling." + CLASS_NAME);
	private final static PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
	private static SystemLog logger = SystemLog.getInstance();

	// singleton used internally
	private static JoinDirectiveCache m_jdc = new JoinDirectiveCache();

	//Properties files for entitlement policies
	private static final String ENROLEPOLICIES_PROPERTIES = "enrole.policy";

	//properties entries
	/**
	 * Properties entry used to get cache timeout value for default (implicit) join directives.
	 */
	private static final String DEFAULT_CACHE_TIMEOUT_PROPERTY = "provisioning.policy.join.defaultCacheTimeout";
	/**
	 * Properties entry used to get cache timeout value for overriding join directives.
	 */
	private static final String OVERRIDING_CACHE_TIMEOUT_PROPERTY = "provisioning.policy.join.overridingCacheTimeout";
	/**
	 * This value is in milliseconds: 8640000 ms is 8640 s, or 2.4 hours.
	 */
	private static final int DEFAULT_DEFAULT_CACHE_TIMEOUT = 8640000;
	/**
	 * This value is in milliseconds: 300000 ms is 5 minutes.
	 */
	private static final int DEFAULT_OVERRIDING_CACHE_TIMEOUT = 300000;

	// cache default (implicit) join directives
	private HashMap m_defaultJoinDirectivesMap = new HashMap(); //mapping tenant name to mapping attribute name to directive info
	// cache overriding join directives
	private HashMap m_overridingJoinDirectivesMap = new HashMap(); //mapping tenant name to mapping attribute name to overriding directive

	
	private long m_lastDefaultCacheRefreshTime = 0;
	private long m_lastOverridingCacheRefreshTime = 0;

	private long m_defaultCacheTimeout = DEFAULT_DEFAULT_CACHE_TIMEOUT;
	private long m_overridingCacheTimeout = DEFAULT_OVERRIDING_CACHE_TIMEOUT;

	// private constructor
	private JoinDirectiveCache() {
		// Only the default refresh time starts at construction. The overriding refresh time stays
		// 0, so the first getInstance call finds the override timeout elapsed and loads overrides
		// at once. The default cache clears only after one full default timeout has passed.
		m_lastDefaultCacheRefreshTime = Calendar.getInstance()
				.getTime().getTime();
	}

	/**
	 * Retrieve the single instance of this class
	 *
	 * @return Single instance of JoinDirectiveCache
	 */
	public static JoinDirectiveCache getInstance() {
	    // Every getInstance call rereads both timeout properties and may clear or reload the
	    // caches while it holds the singleton's lock. A caller that keeps the returned instance
	    // skips these checks until it calls getInstance again.
	    synchronized (m_jdc) {
	        m_jdc.checkTimeouts();
	    }
		return m_jdc;
	}

	/**
	 * Retrieves the join directive for a specified attribute in a specified tenant
	 *
	 * @param tenantDN
	 * @param attributeName
	 * @return provisioning policy representing the correct join directive provided known information
	 * @throws ModelCommunicationException
	 * @throws SchemaEntryNotFoundException
	 * @throws SchemaException
	 */
	public JoinDirectiveInfo getJoinDirective(final String tenantDN,
			final String attributeName) throws ModelCommunicationException,
			SchemaEntryNotFoundException, SchemaException {
		// use lower case:
		final String tenantDNLC = tenantDN.toLowerCase();
		// Both keys are lowercased so lookups are case-insensitive. A null tenantDN or
		// attributeName causes a NullPointerException here.
		final String attributeNameLC = attributeName.toLowerCase();

		// attempt to get overriding the join directive:
		JoinDirective overriding = null;
		// The override map is reloaded in checkTimeouts. This method reads it while holding the
		// singleton's lock.
		synchronized (this) {
			Map overridenJoinDirectives = (Map) m_overridingJoinDirectivesMap
					.get(tenantDNLC);
			if (overridenJoinDirectives != null) {
				overriding = (JoinDirective) overridenJoinDirectives.get(attributeNameLC);
			}
		}
		JoinDirectiveInfo overridingInfo = null;
		if (overriding != null) {
			overridingInfo = this.convertToInfo(overriding);
		}

		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, this, "getJoinDirective",
					"attributeName: " + attributeNameLC
							+ ", overridingInfo: " + overridingInfo);
		}
		final ProfilingEvent pe = new ProfilingEvent(this,
				"getJoinDirective(resolveJoinDirective)");
		pe.start();
		final JoinDirectiveInfo jdi = resolveJoinDirective(tenantDNLC, attributeNameLC,
				overridingInfo);
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, this, "getJoinDirective", "jdi: "
					+ jdi);
		}
		if(profileLogger.isLoggable(Level.DEBUG_MAX)) {
			profileLogger.text(Level.DEBUG_MAX, this, "getJoinDirective", pe.end().toString());
		}
		return jdi;
	}

	/**
	 * Converts a newly queried join directive into it's JoinDirectiveInfo equivalent.
	 *
	 * @param overridingInfo a newly queried join directive
	 * @return the equivalent JoinDirectiveInfo
	 */
	private JoinDirectiveInfo convertToInfo(final JoinDirective overridingInfo) {
		final JoinDirectiveInfo jdi = new JoinDirectiveInfo(
				overridingInfo.getTenantDN().toString(),
				overridingInfo.getAttributeName(),
				"",//attributeType: don't care, this is an overriding join directive only match on tenantDN/attributeName
				"",//attributeSchemaType: don't care, this is an overriding join directive only match on tenantDN/attributeName
				"",//serviceProfileName: don't care, this is an overriding join directive only match on tenantDN/attributeName
				overridingInfo.getDescription(),
				overridingInfo.getDirectiveType(),
				overridingInfo.getPrecedenceSequence(),
				overridingInfo.getCustomData());
		// The distinguished name is carried over so refreshInfo can copy it onto the default.
		jdi.setDN(overridingInfo.getDistinguishedName());
		return jdi;
	}

	/**
	 * Resolves the correct join directive from the default cache and the overriding cache,
	 * queries and initializes new directives.
	 *
	 * @param tenantDN
	 * @param attributeName
	 * @param overridingInfo overriding join (provisioning) policy (null if no overriding join policy has been defined).
	 * @return best default join policy for specified attribute.
	 * @throws SchemaException 
	 * @throws SchemaEntryNotFoundException 
	 */
	private JoinDirectiveInfo resolveJoinDirective(final String tenantDN,
			final String attributeName, final JoinDirectiveInfo overridingInfo) throws SchemaException, SchemaEntryNotFoundException {
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, this, "resolveJoinDirective",
					"using lower case tenantDN: " + tenantDN);
		}
		JoinDirectiveInfo defaultInfo = null;

		// attempt to get default from implicit administration model:
		Map all;
		// The get and the put run under the singleton's lock, which checkTimeouts holds while it
		// clears the map, so one tenant map is created and kept.
		synchronized (this) {
			all = (Map) m_defaultJoinDirectivesMap.get(tenantDN);
			if (all == null) {
				// no default directives for this tenant have been cached
				// instantiate cache:
				all = new HashMap(); //Map of attribute names to direectives
				m_defaultJoinDirectivesMap.put(tenantDN, all);
			}
		}
		Object cachedInfo;
		synchronized (all) {
			cachedInfo = all.get(attributeName);
		}
		if (cachedInfo != null) {
			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger.text(Level.DEBUG_MAX, this, "resolveJoinDirective",
						"Default directive found for: " + attributeName + " in tenant: "
								+ tenantDN);
			}
			// this default directive has been used before, so we have it
			// stored in the cache
			defaultInfo = (JoinDirectiveInfo) cachedInfo;
		} else {
			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger.text(Level.DEBUG_MAX, this, "resolveJoinDirective",
						"No default directive found for: " + attributeName + " in tenant: "
								+ tenantDN);
			}
			// retrieve default from the implicit administration model:
			defaultInfo = getNewJoinDirectiveInfo(tenantDN, attributeName);
			// A cache miss queries the schema every time it occurs. Concurrent misses for the same
			// attribute each compute and store a fresh object, and the last put wins.
			synchronized (all) {
                all.put(attributeName, defaultInfo);
            }
		}
		// refreshInfo writes the override into a fresh default object, so the cached entry keeps
		// the implicit values.
		if (overridingInfo != null) {
			// refresh defaultInfo with overridingInfo if applicable:
			defaultInfo = getNewJoinDirectiveInfo(tenantDN, attributeName);
			refreshInfo(defaultInfo, overridingInfo);
		}
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, this, "resolveJoinDirective",
					"directive info is:\n" + defaultInfo.toString());
		}
		return defaultInfo;
	}

	// get all tenants in this domain
	private Collection getTenants() {
		Collection tenantNames = new ArrayList();

		try { 
		    final DirectorySystemSearch dss = new DirectorySystemSearch();

			final Collection tenants = dss.getAll();
			final Iterator iter = tenants.iterator();
			while (iter.hasNext()) {
				final DirectorySystemEntity dse = (DirectorySystemEntity) iter.next(); 
				tenantNames.add(dse.getDistinguishedName().getAsString());
			}
		} catch (ObjectNotFoundException onfe) {
			traceLogger.exception(Level.DEBUG_MIN, this, "gettenants", onfe,
			    "Problem refreshing cache containing join directives");
			// A lookup failure is rethrown as the unchecked cache exception, carrying only the
			// message.
			throw new JoinDirectiveCacheException(onfe.getMessage());
		} catch (ModelCommunicationException mce) {
			traceLogger.exception(Level.DEBUG_MIN, this, "gettenants", mce,
				"Problem refreshing cache containing join directives");
			throw new JoinDirectiveCacheException(mce.getMessage());
		}   

		return tenantNames;
	}

	/**
	 * Assuming that given serviceProfileName and schema attribute sa are valid parameters,
	 * returns the corresponding JoinDirectiveInfo.
	 *
	 * @param tenantName
	 * @param serviceProfileName
	 * @param sa
	 * @return JoinDirectiveInfo for given tenantName/serviceProfileName/schema attribute
	 */
	private JoinDirectiveInfo getJoinDirectiveInfo(final String tenantName,
			final String serviceProfileName, final SchemaAttribute sa) {

		final AttributeConstraint constraint = sa.getConstraint();
		final String attributeName = sa.getName();
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, this, "getJoinDirectiveInfo",
					"attributeName: " + attributeName);
		}
		boolean bSingleValued = sa.isSingleValued();
  
        String attributeSyntax = "";
		// A constraint's data type takes precedence over the schema syntax when choosing the
		// default directive.
		if (constraint != null) {
			attributeSyntax = constraint.getDataType();
		} else {
			attributeSyntax = sa.getSyntax();
		}
		final JoinDirectiveInfo joinInfo  = getDefaultJoinDirectiveInfo(tenantName, attributeName, attributeSyntax, 
          serviceProfileName, bSingleValued);
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, this, "getJoinDirectiveInfo", "DirectiveType: " + joinInfo.getDirectiveType());
		}                                    
		return joinInfo;
	}


	/**
	 * Retrieves an implicit (default) join directive for an attribute in a specified tenant
	 *
	 * @param tenantDN
	 * @param attributeName
	 * @return default join directive for specified tenant.attribute combination
	 * @throws SchemaException 
	 * @throws SchemaEntryNotFoundException 
	 */
	private JoinDirectiveInfo getNewJoinDirectiveInfo(final String tenantDN, final String attributeName) throws SchemaEntryNotFoundException, SchemaException {
		final ProfilingEvent pe = new ProfilingEvent(this,"getNewJoinDirectiveInfo(\"LDAPSchema.getAttributeSchema\")");
		pe.start();
        LDAPSchema schema = new LDAPSchema();
		SchemaAttribute sa = schema.getAttributeSchema(attributeName);

		// The service profile name is empty because the default is resolved per tenant and
		// attribute only.
		final JoinDirectiveInfo jdi = getJoinDirectiveInfo(tenantDN,"", sa);
		if (profileLogger.isLoggable(Level.DEBUG_MAX)) {
			profileLogger.text(Level.DEBUG_MAX, this, "getNewJoinDirectiveInfo", pe.end().toString());
		}
		return jdi;
	}

	private JoinDirectiveInfo getDefaultJoinDirectiveInfo(String tenant, String attributeName,
			String attributeSyntax, String serviceProfileName, boolean bSingleValued) {
		// the schema type and the first allowed join type are chosen by the attribute syntax id

		String attributeSchemaType = null;
		int directiveType = -1;

		// A multivalued attribute always gets MULTIVALUED, whatever its syntax. A single-valued
		// attribute with an unlisted syntax id falls to the string case.
		if(bSingleValued) {
			switch (AttributeSyntaxIdFactory.getSyntaxId(attributeSyntax)) {
				case AttributeSyntaxIdFactory.BIT_STRING_SYNTAX_ID :
					attributeSchemaType = "SINGLEVALUED_BITSTRING";
					// The first element of each allowed-types list is used as the implicit
					// directive type, so reordering a list changes the default.
					directiveType = ((Integer) JoinDirectiveInfo.SINGLEVALUED_JOIN_TYPES_BITSTRING.get(0)).intValue();
					break;
				case AttributeSyntaxIdFactory.BOOLEAN_SYNTAX_ID :
					attributeSchemaType = "SINGLEVALUED_BOOLEAN";
					directiveType = ((Integer) JoinDirectiveInfo.SINGLEVALUED_JOIN_TYPES_BOOLEAN.get(0)).intValue();
					break;
				// Ids 7 and 14 share the numeric-string types.
				case AttributeSyntaxIdFactory.GENERALIZED_TIME_SYNTAX_ID : // fall-through is deliberate
				case AttributeSyntaxIdFactory.NUMERIC_STRING_SYNTAX_ID :
					attributeSchemaType = "SINGLEVALUED_NUMERIC_STRING";
					directiveType = ((Integer) JoinDirectiveInfo.SINGLEVALUED_JOIN_TYPES_NUMERIC_STRING.get(0)).intValue();
					break;
				case AttributeSyntaxIdFactory.INTEGER_SYNTAX_ID :
					attributeSchemaType = "SINGLEVALUED_NUMERIC";
					directiveType = ((Integer) JoinDirectiveInfo.SINGLEVALUED_JOIN_TYPES_NUMERIC.get(0)).intValue();
					break;
				default:
					attributeSchemaType = "SINGLEVALUED_STRING";
					directiveType = ((Integer) JoinDirectiveInfo.SINGLEVALUED_JOIN_TYPES_STRING.get(0)).intValue();
			}
		} else {
			attributeSchemaType = "MULTIVALUED";
			directiveType = ((Integer) JoinDirectiveInfo.MULTIVALUED_JOIN_TYPES.get(0)).intValue();
		}

		final JoinDirectiveInfo info = new JoinDirectiveInfo(tenant, attributeName, 
				attributeSyntax, attributeSchemaType, serviceProfileName,
				null, directiveType, null, null);
		return info;
	}

	// "paste" the values of one JoinDirectiveInfo into another
	private void refreshInfo(final JoinDirectiveInfo oldInfo, 
				final JoinDirectiveInfo newInfo) {
		// refresh oldInfo with newInfo:
		oldInfo.setDescription(newInfo.getDescription());
		oldInfo.setCustomData(newInfo.getCustomData());
		// The precedence sequence is copied into a new list, so the cached entry does not share a
		// list with the override's info object.
		oldInfo.setPrecedenceSequence(new ArrayList(newInfo.getPrecedenceSequence()));
		oldInfo.setDirectiveType(newInfo.getDirectiveType());
		oldInfo.setDN(newInfo.getDN());
	}

	
	/*
	 * returns number of milliseconds for default join directive cache timeout
	 */
	private long getDefaultCacheTimeout() {
		long timeout = DEFAULT_DEFAULT_CACHE_TIMEOUT;
		try {
		    final PropertiesManager propertiesManager = PropertiesManager.gInstance();
			String strTimeout = propertiesManager.getProperty(
					ENROLEPOLICIES_PROPERTIES, DEFAULT_CACHE_TIMEOUT_PROPERTY);
			// The property value is in seconds and is converted to milliseconds, so "300" gives
			// 300000. A missing value or one that does not parse keeps the built-in constant,
			// which is already in milliseconds.
			timeout = Long.parseLong(strTimeout) * 1000L;
		} catch (Exception e) {
			// catch: NullPointerException NumberFormatException
			if (traceLogger.isLoggable(Level.DEBUG_MID)) {
				traceLogger.text(Level.DEBUG_MID, this, "getDefaultCacheTimeout", 
						"Error reading default join directive cache timeout property: " + e.getMessage());
			}
		} 
		return timeout;
	}

	/*
	 * returns number of milliseconds for overriding join directive cache timeout
	 */
	private long getOverridingCacheTimeout() {
		long timeout = DEFAULT_OVERRIDING_CACHE_TIMEOUT;
		try {
		    final PropertiesManager propertiesManager = PropertiesManager.gInstance();
			String strTimeout = propertiesManager.getProperty(
					ENROLEPOLICIES_PROPERTIES, OVERRIDING_CACHE_TIMEOUT_PROPERTY);
			timeout = Long.parseLong(strTimeout) * 1000L;
		} catch (Exception e) {
			// catch NullPointerException, NumberFormatException
			if (traceLogger.isLoggable(Level.DEBUG_MID)) {
				traceLogger.text(Level.DEBUG_MID, this, "getOverridingCacheTimeout", 
						"Error reading overriding join directive cache timeout property: " + e.getMessage());
			}
		}
		return timeout;
	}

	/*
	 * checks timeout values for default and overriding join directives
	 * resets cache if necessary.
	 */
	private void checkTimeouts() {
		long currentTime = System.currentTimeMillis();
		
		m_defaultCacheTimeout = getDefaultCacheTimeout();
		
		// The test uses >=, so a timeout of 0 clears the default cache on every getInstance call.
		// Clearing drops all tenants, and resolveJoinDirective repopulates them lazily.
		if (currentTime - m_lastDefaultCacheRefreshTime >= m_defaultCacheTimeout) {
			m_defaultJoinDirectivesMap.clear();
			m_lastDefaultCacheRefreshTime = currentTime;
			logger.logInformation("com.ibm.itim.policy.join.JoinDirectiveCache", "Cache was reset.");			
		}
		
		m_overridingCacheTimeout = getOverridingCacheTimeout();
		
		if (currentTime - m_lastOverridingCacheRefreshTime >= m_overridingCacheTimeout) {			
			// The map is cleared and the refresh time advanced before the reload runs. If the
			// reload throws, the map holds only the tenants loaded so far, and it is not reloaded
			// until the next timeout.
			m_overridingJoinDirectivesMap.clear();
			m_lastOverridingCacheRefreshTime = currentTime;
			try {
				refreshOverridingJoinDirectivesMap();
			} catch (ObjectNotFoundException onfe) {
				traceLogger.exception(Level.DEBUG_MIN, this, "checkTimeouts", onfe,
				    "Problem refreshing cache containing join directives");
				// JoinDirectiveCacheException is thrown without a throws clause, so the failure
				// reaches getInstance callers as an unchecked exception.
				throw new JoinDirectiveCacheException(onfe.getMessage());
			}  catch (ModelCommunicationException mce) {
				traceLogger.exception(Level.DEBUG_MIN, this, "checkTimeouts", mce,
					"Problem refreshing cache containing join directives");
				throw new JoinDirectiveCacheException(mce.getMessage());
			} catch (PartialResultsException pre) {
				traceLogger.exception(Level.DEBUG_MIN, this, "checkTimeouts", pre,
					"Problem refreshing cache containing join directives");
			    throw new JoinDirectiveCacheException(pre.getMessage());
			}  
		}				
	}
     
	/**
	 * Refresh cache containing join directives.
	 *
	 */
	private void refreshOverridingJoinDirectivesMap() throws ModelCommunicationException, ObjectNotFoundException, PartialResultsException {
        boolean debugMax = traceLogger.isLoggable(Level.DEBUG_MAX);

		final DirectorySystemSearch dss = new DirectorySystemSearch();
		// The tenant list is read again on every refresh, so tenants added later are included.
		final Collection tenants = dss.getAll(); 
		JoinDirectiveEntity jdEnt;  
		JoinDirective overriding;
		Map overridenJoinDirectives;
		String attributeName;
		final Iterator iter = tenants.iterator();
		while (iter.hasNext()) {
			final DirectorySystemEntity dse = (DirectorySystemEntity) iter.next();  
			// The tenant DN is lowercased so the key matches the lowercase lookup in
			// getJoinDirective.
			final String tenantDN = dse.getDistinguishedName().getAsString().toLowerCase();  
			overridenJoinDirectives = (Map) m_overridingJoinDirectivesMap.get(tenantDN);
			SearchResults sr = null;
			try {
				JoinDirectiveSearch jds = new JoinDirectiveSearch();
				SearchParameters sp = new SearchParameters();
				// The empty filter string is passed so the search returns every join directive
				// under the tenant.
				sr = jds.searchByFilter(new CompoundDN(new DistinguishedName(tenantDN)), "", sp);
				SearchResultsIterator directiveIter = sr.iterator();
				while (directiveIter.hasNext()) {
				    jdEnt = (JoinDirectiveEntity) directiveIter.next();
                    overriding = (JoinDirective) jdEnt.getDirectoryObject();
                    // The attribute name is lowercased for the same reason. If a tenant has two
                    // directives whose names differ only by case, the later one replaces the
                    // earlier.
                    attributeName = overriding.getAttributeName().toLowerCase();
                    if (debugMax) {
                        traceLogger.text(Level.DEBUG_MAX, this, "checkTimeouts",
                            "Overriding directive found for: " + attributeName + " [" + overriding.getDirectiveType()  
                                + "]" + " in tenant: " + tenantDN);
                    }
                    // A tenant's map is created only when it has at least one directive. Tenants
                    // without directives stay absent, and getJoinDirective treats that as no
                    // override.
                    if (overridenJoinDirectives == null) {
                        overridenJoinDirectives = new HashMap();
                        m_overridingJoinDirectivesMap.put(tenantDN, overridenJoinDirectives);
                    }
                    overridenJoinDirectives.put(attributeName, overriding);
				}
			} catch (ObjectNotFoundException onfe) {
				// ignored, the tenant is skipped
			} finally {
                // The search results are closed whether the loop finishes or throws.
                if (sr != null) sr.close();
            }    	   
		}
	}                             
    

}
