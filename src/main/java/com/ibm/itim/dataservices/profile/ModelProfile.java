package com.ibm.itim.dataservices.profile;


import com.ibm.log.PDLogger;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.LifecycleRule;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileOperation;
import com.ibm.itim.dataservices.model.ObjectProfileOperationFactory;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.util.MapAttributeParser;
import com.ibm.itim.logging.SystemLog;

import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Caches the object profiles read from the directory.
 *
 */


public class ModelProfile {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$__TRC;


	// singleton instance of this class	
	private static ModelProfile gInstance              = null;	
	
	// lookup table: key = profile DN, value = profile 
	private Hashtable profiles                         = new Hashtable();

	// key for looking up cache timeout value
	private static final String CACHE_TIMEOUT_KEY      = "enrole.profile.timeout";

	// class name
	private static final String CLASS_NAME             = "com.ibm.itim.dataservices.profile.ModelProfile";
	
	private static final String EQUALS                 = "=";
	
	// the time the model cache was last refreshed
	private long ms_lastRefreshTime                    = 0;
	
	// profile refresh interval in milliseconds
	private static long ms_refreshInterval             = 0;
	
	// default refresh interval
	private static final long DEFAULT_INTERVAL         = 10 * (1000 * 60);
	

	static {
		
		// Set first so the default still holds when the property file cannot be read.
		ms_refreshInterval = DEFAULT_INTERVAL;

		SystemLog log = SystemLog.getInstance();

		try {

			// get the property manager
			PropertiesManager pm = PropertiesManager.gInstance();


			/* 	get the enrole.profile.timeout value in minutes
				convert to milliseconds */
			String strTimeout = pm.getProperty("enrole", ModelProfile.CACHE_TIMEOUT_KEY);
			// A value of "30" gives 30 * 1000 * 60 = 1,800,000 ms. An absent or non-numeric value
			// throws NumberFormatException, which is caught below so the default interval stays.
			ms_refreshInterval = Long.parseLong(strTimeout) * 1000 * 60;

		} catch (IOException ioe) {
			log.logWarning(ModelProfile.CLASS_NAME, "Error reading property file (Default of 10 minutes being used): " + ioe.getMessage());				
		} catch (NumberFormatException nfe) {
			log.logWarning(ModelProfile.CLASS_NAME, "Invalid profile timeout value (Default of 10 minutes being used): " + nfe.getMessage());
		}
	}

		
	// This is a singleton class. A private constructor is used
	private ModelProfile() {
	}

	/** 
	* Get instance of the ModelProfile.
	* @return ModelProfile
	* @throws ModelCommunicationException
	* @throws ModelIntegrityException
	*/
	public static ModelProfile getInstance() throws ModelCommunicationException, ModelIntegrityException {
        
          long now = System.currentTimeMillis();        
          
          // This check and the refresh below are not synchronized, so two threads arriving
          // together can each create an instance or each run refresh.
          if(gInstance == null) {
                  gInstance = new ModelProfile();
                  gInstance.setLastRefreshTime(now);
          }       
                  
          long lWait = now -  gInstance.getLastRefreshTime();
                  
          // The first call only stamps the time, so no refresh happens until a full interval has
          // passed; with the default interval, a call 10 minutes or more after the last refresh
          // rereads every cached profile.
          if(lWait >= ms_refreshInterval) {    
        	  gInstance.refresh();
        	  gInstance.setLastRefreshTime(now);
          }
          
          return gInstance;
	}
	
	/**
	 * Gets the last time the model was refreshed
	 * 
	 * @return time in milliseconds
	 */
	public long getLastRefreshTime() {
          
		return ms_lastRefreshTime;
	}

	/**
	 * Sets the last time the model was refreshed
	 * 
	 * @param time in milliseconds
	 */
	public void setLastRefreshTime(long time) {
          
		ms_lastRefreshTime = time;
	}
	
	/**
	* Reads an object profile (read from cache)
	* @exception ModelCommunicationException
	* @exception ModelIntegrityException 
	* @return com.ibm.itim.dataservices.model.ObjectProfile
	*/
	public ObjectProfile getProfile(DistinguishedName profileDN) throws ModelCommunicationException, ModelIntegrityException {
	
		ObjectProfile p = (ObjectProfile)profiles.get(profileDN);
		
		// A miss loads the profile from the directory into the cache; if read throws, nothing is
		// cached and the exception reaches the caller.
		if (p == null) {
			read(profileDN);
			p = (ObjectProfile)profiles.get(profileDN);
		}
	
		return p;
	}

	/** 
	* Refreshes the cache 
	* @exception ModelCommunicationException
	* @exception ModelIntegrityException 
	* @return void
	*/
	public void refresh() throws ModelCommunicationException, ModelIntegrityException {
	
		// Each cached profile is read again under this lock; since read() also locks profiles to
		// store its result, the put only replaces an existing key, so this iteration stays valid.
		synchronized (profiles) {
			Collection keys = profiles.keySet();
			Iterator    it  = keys.iterator();

			while (it.hasNext()) {
				DistinguishedName profileDN = (DistinguishedName) it.next();
				try {
					read(profileDN);		
				} catch (ModelIntegrityException ex) {
					// A profile that has been removed from the directory since it was cached stays
					// cached with its old value and does not stop the refresh of the rest; any
					// other integrity error stops the whole refresh.
					if (!ex.getMessageId().equals("com.ibm.itim.dataservices.OBJECT_NOT_FOUND")) {
						throw ex;
					}
				}
			}
		}
	}

	/**
	* Loads an object profile (read directly from LDAP)
	* @exception ModelCommunicationException
	* @exception ModelIntegrityException 
	* @return com.ibm.itim.dataservices.model.ObjectProfile
	*/
	public ObjectProfile loadProfile(DistinguishedName profileDN) throws ModelCommunicationException, ModelIntegrityException {

		/* get a fresh copy of the profile */
		read(profileDN);

		return (ObjectProfile)profiles.get(profileDN);
	}

	/**
	* Reads an object profile.
	* @exception ModelCommunicationException
	* @exception ModelIntegrityException 
	* @return void
	*/
	private void read(DistinguishedName profileDN) throws ModelCommunicationException, ModelIntegrityException {
		
		LdapDao dao                 = null;
		SystemLog log               = SystemLog.getInstance();
		LDAPObject obj;
		DistinguishedName dn;
		
		// profile attributes
		String cat                  = "";
		String name                 = "";
		String customClass          = "";
		String nameAttr             = "";
		String searchAttr           = "";		
		AttributeValue attr;

		// operations
		Map operationMap            = new Hashtable();
		
		// collection of LifecycleRule objects
		Collection rules			= new Vector();

		// mapping attributes		
		Collection mapCol           = null;		
		Map mapAttrs                = null;
		AttributeValue attrTmp;
		String xml;
		
		try {
			dao = new LdapDao();

			// perform lookup
			obj = dao.read(profileDN.getAsString());
			
			dn        = new DistinguishedName(obj.getDN());

			// get the category profile
			attr = obj.getAttribute(ObjectProfile.OBJ_PROFILE_ATTR_CATEGORY);
			// Category is optional; an empty category produces a plain ObjectProfile below.
			cat  = (attr == null) ? "" : attr.getString();
			
			// get the name profile
			name  = obj.getAttribute(ObjectProfile.OBJ_PROFILE_ATTR_NAME).getString();
			
			// get the custom class profile
			customClass = obj.getAttribute(ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS).getString();
			
			// get the naming attribute profile
			nameAttr = obj.getAttribute(ObjectProfile.OBJ_PROFILE_ATTR_RDN).getString();

			// deal with map attributes: parse the values
			// into a map of mapping attributes
			attrTmp    = obj.getAttribute(ObjectProfile.OBJ_PROFILE_ATTR_MAP);
			// Reset so a profile without map attributes is built with null mapAttrs instead of an
			// empty map.
			mapCol     = null;
			mapAttrs   = null;
			
			if (attrTmp != null) {
				mapCol     = attrTmp.getValues();
				MapAttributeParser parser = new MapAttributeParser(mapCol);
				mapAttrs = parser.parse();
			}

			// get the Seach by attributes profile
			attr = obj.getAttribute(ObjectProfile.OBJ_PROFILE_ATTR_SEARCH);
			searchAttr  = (attr == null) ? "" : attr.getString();
			
			// retrieve operations from DIT and load into a collection
			operationMap = new Hashtable();
			AttributeValue av = obj.getAttribute(ObjectProfile.ER_XML);
			if (av != null) {
				Collection c = av.getValues();
				Iterator itr = c.iterator();

				// for each operation create an ObjectProfileOperation object
				while (itr.hasNext()) {
					xml       = (String)itr.next();
					ObjectProfileOperation pop = ObjectProfileOperationFactory.create(xml);
					// Operations are keyed by name, so when two values share a name only the last
					// one is kept.
					operationMap.put(pop.getName(), pop);
				}
			}

			// retrieve lifecycle rules from DIT and load into a collection
			rules = new Vector();

			attr = obj.getAttribute("erlifecyclerule");
			if (attr != null) {
				Collection c = attr.getValues();
				Iterator it = c.iterator();
				while (it.hasNext()) {
					xml = (String) it.next();
					LifecycleRule rule = new LifecycleRule(xml);
					rules.add(rule);
				}
			}
			
			// The comparison is case-sensitive; only the exact category "Service" produces a
			// ServiceProfile.
			if (cat.equals("Service")) {
				/*-- start of ServiceProfile only attributes --*/

				// get the Account Class profile
				attr = obj.getAttribute(ServiceProfile.ACCOUNTCLASS);
				String actClass = (attr == null) ? "" : attr.getString();

				// get the Account Profile name
				attr = obj.getAttribute(ServiceProfile.ACCOUNT_PROFILE);
				String actProfileName = (attr == null) ? "" : attr.getString();

				// get the Service Provider Factory class name
				attr = obj.getAttribute(ServiceProfile.SERVICE_PROVIDER_FACTORY);
				String serviceProviderFactory  = (attr == null) ? null : attr.getString();

				// get the Service properties
				attr        = obj.getAttribute(ServiceProfile.PROPERTIES);
				Collection propCol = (attr == null) ? null : attr.getValues();
			
				Properties properties = new Properties();
				if (propCol != null) {
					Iterator it = propCol.iterator();
					while (it.hasNext()) {
						String prop       = (String) it.next();
						String propName   = null;
						String propValue  = "";
						// Only the first '=' splits the value, so "a=b=c" stores name "a" with
						// value "b=c"; a value with no '=' stores the whole string with an empty
						// value, and a leading '=' gives an empty name, which is skipped.
						int eqIndex     = prop.indexOf('=');

						if (eqIndex == -1) {
							propName = prop;
						} else {
							propName  = prop.substring(0, eqIndex);
							propValue = prop.substring(eqIndex+1);
						}

						if (propName.length() > 0) {
							properties.put(propName, propValue);
						}
					}
				}
				
				// get the Service Protocol Mappings
				attr  = obj.getAttribute(ServiceProfile.PROTOCOL_MAPPINGS);
				Collection mappingsCol = (attr == null) ? null : attr.getValues();

				Properties protocolMappings = new Properties();
				if (mappingsCol != null) {
					Iterator it = mappingsCol.iterator();
					while (it.hasNext()) {
						String prop       = (String) it.next();
						// The tokenizer, unlike the property parsing above, skips empty tokens and
						// keeps only the second one: "=x" becomes name "x" with an empty value,
						// and "a=b=c" stores "a" with value "b", dropping "c".
						StringTokenizer st = new StringTokenizer(prop, ModelProfile.EQUALS);
						if (st.hasMoreTokens() == true) {
							String propName   = st.nextToken();
							String propValue  = "";
							if (st.hasMoreTokens() == true) {
								propValue = st.nextToken();
							}
							protocolMappings.put(propName, propValue);
						}
					}					
				}				
				
				// get the XForm script
				attr = obj.getAttribute(ServiceProfile.TRANSFORMS);
				String xforms = (attr == null) ? null : attr.getString();
				/*-- end of ServiceProfile only attributes --*/

				// construct a service profile
				ServiceProfile srv = new ServiceProfile(dn, name, customClass,  
					nameAttr, mapAttrs, searchAttr, 
					actClass, actProfileName, 
					serviceProviderFactory, properties, protocolMappings, xforms,
					operationMap.values(),
					rules);
				
				// put the service profile into cache
				synchronized(profiles) {
					// This replaces any earlier entry for the DN, which is how a refresh or
					// loadProfile takes effect. The key is the DN that was requested, not the DN
					// the directory returned.
					profiles.put(profileDN, srv);
				}
			} else {
				// construct the object profile object
				ObjectProfile profile = new ObjectProfile(dn, cat, name, customClass, nameAttr, 
						mapAttrs, searchAttr, 
						operationMap.values(),
						rules);
			
				synchronized(profiles) {
					// put object profile into cache
					profiles.put(profileDN, profile);
				}
			
			}
		} catch (NameNotFoundException nf) {
			// if cannot find object profile
			throw new ModelIntegrityException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", nf);
		} catch (NamingException e) {
			throw new ModelIntegrityException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", e);
		} catch (LDAPServerException se) {
			throw new ModelCommunicationException("com.ibm.itim.dataservices.ldap.SERVER_NOT_AVAILABLE", se);
		} finally {
			 // A failure while closing is only logged, so it never hides an exception thrown from
			 // the try block.
			 try {
			   	if (dao != null) {
			   	dao.close();
			   	}
		   } catch (Exception ex) {
			   log.logWarning(ModelProfile.CLASS_NAME, ex.getMessage());
		   }

		}
	}


}
