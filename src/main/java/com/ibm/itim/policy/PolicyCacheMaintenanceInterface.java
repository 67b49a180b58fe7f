package com.ibm.itim.policy;

/**
 * The purpose of the PolicyCacheMaintenanceInterface is to be inherited by classes that have a
 * cache they wish to clear.
 */
public interface PolicyCacheMaintenanceInterface
{

    /**
     * Evicts all cache entries to empty the cache.
     */
    public void clearCache();

}
