package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fill-only cache from DN to org container: there is no eviction, so once full it stays frozen at
 * its first entries. get and put are synchronized; logMetrics reads the counters without the lock.
 */
class OrgChartCache {
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(OrgChartCache.class);
    private static final String CLASS_NAME = OrgChartCache.class.getName();   
    private static final int DEFAULT_CACHE_SIZE = 1000;  // Default org chart cache size
    private static final String ENROLE_PROPERTIES = "enrole";	   // Enrole property set
    private static final String CACHE_SIZE_PROP = "enrole.reconciliation.orgChartCacheSize";

    private int orgChartCacheSize = DEFAULT_CACHE_SIZE;

    // Metrics properties
    private long cacheHits = 0;
    private long cacheMisses = 0;
    private long cacheOverLimit = 0;
    
    //Data store
    private Map store = null; // key is DN

    
    OrgChartCache() {
        //retrieve Org Chart Cache size from property or use default value
        orgChartCacheSize = getCacheSize();
        
        //create Map to store orgChart cache elements (Distinguished Name to OrganizationalContainerEntity mappings)
        //initial capacity is the cache size; put() stops adding once the cache size is reached
        store = new HashMap(orgChartCacheSize);
    }
    
    // Retrieve from the cache
    synchronized OrganizationalContainerEntity get(String dn) {

        OrganizationalContainerEntity cont = (OrganizationalContainerEntity) store.get(dn);

        // Update metrics
        if (cont != null) {
            cacheHits++;
        } else {
            // A key mapped to null also counts as a miss, the same as an absent key.
            cacheMisses++;
        }
        
        return cont;
        
    }
    
    // Put an element into the cache
    synchronized void put(String dn, OrganizationalContainerEntity oce) {
       
        // The size check runs before the put, so when full even an update of a DN already cached
        // is refused. With a limit of 1000 and 1000 entries, any put only increments
        // cacheOverLimit.
        if (store.size() < orgChartCacheSize ) {
            store.put(dn, oce);
        } else {
            cacheOverLimit++;            
        }

    }
    
    // Log cache statistics
    void logMetrics() {
        final String METHOD_NAME = "logMetrics";
    	traceLogger.text(Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, 
    			"Number of Org Containers cached: " + store.size() +
    			((cacheOverLimit > 0) ? ( "; not cached due to exceeding size limit of " + orgChartCacheSize + 
    					": " + cacheOverLimit): "") +
    			"\nNumber of Org Container cache Hits: " + cacheHits +
    			"; cache Misses: " + cacheMisses);
     }
        	

    // Retrieve orgChart cache size from Property
    private int getCacheSize() {

        int cacheSize = DEFAULT_CACHE_SIZE;
        String PROPERTY_SET_NAME = ENROLE_PROPERTIES;
        String SIZE_PROPERTY_NAME = CACHE_SIZE_PROP;
 
        final String METHOD_NAME = "getCacheSize";

    	try {
            String sizeVal =  PropertiesManager.gInstance().
                    getProperty( PROPERTY_SET_NAME, SIZE_PROPERTY_NAME );
    	   
    		if (sizeVal != null) {
       		   // A value of "0" makes every put count as over the limit. A non-numeric value falls
       		   // through to the catch and keeps the default of 1000.
       		   cacheSize = Integer.parseInt(sizeVal);
    	    } 
    	} catch (IOException e) {
        	traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME,
        	        "Error retrieving cache size property " + SIZE_PROPERTY_NAME + 
        	        " from " + PROPERTY_SET_NAME +
        	        " property set: " + e.getMessage());

  	   }catch (NumberFormatException e) {
  	      traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME,
  	              "Invalid cache size property value for " + SIZE_PROPERTY_NAME + 
  	    		      " in " + PROPERTY_SET_NAME + " property set");
   	    }   
       return cacheSize;

    }

}
