package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.util.LRUHashMap;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Process-wide LRU cache of entitlement lists, keyed by the collection of entitlement strings.
 */
class EntitlementCache
{
    private static final int DEFAULT_CACHE_SIZE_LIMIT = 20;
    
    /**
     * The literal string is interned and therefore shared JVM-wide; all access to the cache
     * synchronizes on it.
     */
    private static final String CACHE_LOCK = "CACHE_LOCK";

    private static EntitlementCache instance = null;
    
    /**
     * Limit for the cache size.
     */
    private int cacheSizeLimit = DEFAULT_CACHE_SIZE_LIMIT;
    
    /**
     * Entitlement cache.
     * Keyed by the collection of entitlement strings, value = list of entitlements.
     */
    private LRUHashMap cache = null;

    /**
     * Default constructor.
     * 
     * Creates the cache with the default size limit.
     */
    private EntitlementCache ()
    {
		//Create cache
		this.cache = new LRUHashMap(cacheSizeLimit, 0.75f);
    }

    /**
     * Synchronized so that only one instance is ever created lazily.
     */
    static synchronized EntitlementCache getInstance()
    {
        if (instance == null) instance = new EntitlementCache();
        return instance;
    }

    /**
     * Returns null on a miss. A key collection that is modified after put will no longer match on
     * lookup.
     */
    ArrayList getEntitlements(Collection entitlementStrs)
    {
    	ArrayList cacheEntry = null;
    	synchronized(CACHE_LOCK)
    	{
    		cacheEntry = (ArrayList)this.cache.get(entitlementStrs);
    	}
    	
        return cacheEntry;
    }

    /**
     * Caller and cache share the same list, since it is stored without a copy.
     */
    void putEntitlements(Collection entitlementStrs, ArrayList entList)
    {
    	synchronized(CACHE_LOCK)
    	{
			this.cache.put(entitlementStrs, entList);
    	}
    }
}
