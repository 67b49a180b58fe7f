/*
 * Bounded lookup cache from string keys to DistinguishedName values, whose capacity comes from a
 * property in the enrole property set, with a default supplied by the caller. get and put keep
 * running hit, miss and over-limit counts, and logMetrics writes those counts and the current
 * entry count to the trace log. Once the map holds the configured number of entries, later puts
 * are dropped and only counted, because entries are never evicted.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class DistinguishedNameCache
{	
	private String itemName = "dn";
	
	private static final String ENROLE_PROPERTIES = "enrole";
	
	private long cacheHits = 0;
    private long cacheMisses = 0;
    /**
     * Counts puts that were rejected because the map was already at its limit.
     */
    private long cacheOverLimit = 0;
    
    private Map store = null;
    private int roleCacheSize;
    
    static Class cachedClass;
    
    private DistinguishedNameCache()
    {
    }
    
    /**
     * The limit read here also sets the HashMap's initial capacity; a limit of zero makes every
     * put count as over limit.
     */
    DistinguishedNameCache(String itemName, String cacheProp, int defaultCacheSize)
    {
       this.itemName = itemName;
       
       roleCacheSize = getCacheSize(cacheProp, defaultCacheSize);           
       store = new HashMap(roleCacheSize);
    }
    
    /**
     * A key that is absent, or mapped to null, counts as a miss and returns null.
     */
    DistinguishedName get(String roleName)
    {
    	DistinguishedName role = (DistinguishedName) store.get(roleName);
    	if (role != null)
    		cacheHits++;
    	else
    		cacheMisses++;
    		    	
    	return role;
    }

    void logMetrics()
    {
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "logMetrics", 
            "Number of " + itemName + " cached: " + store.size() + 
            (cacheOverLimit > 0? 
             "; not cached due to exceeding size limit of " + roleCacheSize + ": " + cacheOverLimit 
            : "") +
            "\nNumber of " + itemName + " cache Hits: " + cacheHits + "; cache Misses: " + cacheMisses);
    }
    
    /**
     * When the map is full, a key that is already present is not replaced either; the call only
     * increments cacheOverLimit. For example, with a limit of 2 and keys a and b stored, put(a, x)
     * keeps the old value for a.
     */
    void put(String roleName, DistinguishedName roleDN)
    {
    	// Check size before adding.
    	if (store.size() < roleCacheSize)
    		store.put (roleName, roleDN);
    	else
    		cacheOverLimit++;
    }
 
    
    /**
     * Returns the size to use for the role cache.  Attempt to retrieve 
     * it from the <i>enrole.properties</i> file.  If it doesn't exist
     * or it can't be read, use a default value.
     * 
     * @return The size to use for the role cache
     */
    private static int getCacheSize(String CACHE_SIZE_PROP, int DEFAULT_CACHE_SIZE)
    {
        int cacheSize = DEFAULT_CACHE_SIZE;
        
        try 
        {
            // Get enrole properties
            PropertiesManager enroleProps = PropertiesManager.gInstance();
            final String sizeVal = enroleProps.getProperty(ENROLE_PROPERTIES, CACHE_SIZE_PROP);        

            // An absent property keeps the default, and a non-numeric value such as "ten" goes to
            // the NumberFormatException branch, which also keeps it.
            if (sizeVal != null)
                cacheSize = Integer.parseInt(sizeVal);
        }
        catch (IOException e)
        {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getCacheSize", 
                "Error retrieving cache size property " + CACHE_SIZE_PROP + " from " 
                + ENROLE_PROPERTIES + " property set: " + e.getMessage());
        }
        catch (NumberFormatException e)
        {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getCacheSize", 
                "Invalid cache size property value for " + CACHE_SIZE_PROP + " in "
                + ENROLE_PROPERTIES + " property set");
        }
        
        return cacheSize;
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

	/**
	 * Static fields initialize in textual order, so cachedClass is still null here and
	 * classForName sets it; the next line then reuses it.
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(cachedClass == null ? (cachedClass = classForName("com.ibm.itim.remoteservices.ejb.mediation.DistinguishedNameCache")) : cachedClass);
	private static final String CLASS_NAME = (cachedClass == null ? (cachedClass = classForName("com.ibm.itim.remoteservices.ejb.mediation.DistinguishedNameCache")) : cachedClass).getName();

}
