package com.ibm.itim.policy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Caches the provisioning policies the ProvisioningPolicyLoader finds, per policy analysis
 * session: the policies for everyone, for "others", per role and per service. A new
 * session first has the maintenance handler clear the caches of finished sessions.
 */
public class ProvisioningPolicyLoaderCache {

    /**
     * Maps a session id to its cache. Every static method and clear() guard it with the class
     * lock.
     */
    private static Map instances = new HashMap();

    private static PolicyCacheMaintenanceInterface maintenance = null;

    private String sessionId;
    private Set all = null;
    private Set others = null;
    private Map roles = new HashMap();
    private Map services = new HashMap();

    private ProvisioningPolicyLoaderCache(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Returns the cache of the session, creating it when there is none.
     */
    public static synchronized ProvisioningPolicyLoaderCache getInstance(String sessionId) {
        // The handler runs under the class lock, before the new cache is put in, so clearing
        // finished sessions cannot remove the cache being created.
        ProvisioningPolicyLoaderCache cache = (ProvisioningPolicyLoaderCache) instances.get(sessionId);
        if (cache == null) {
            if (maintenance != null) {
                maintenance.clearCache();
            }
            cache = new ProvisioningPolicyLoaderCache(sessionId);
            instances.put(sessionId, cache);
        }
        return cache;
    }

    /**
     * @return the ids of the sessions that have a cache.
     */
    public static synchronized Set getAllSessionIds() {
        // This returns a copy, so a caller can iterate it and clear sessions without holding the
        // lock.
        return new HashSet(instances.keySet());
    }

    public static synchronized void setPolicyCacheMaintenanceInterface(PolicyCacheMaintenanceInterface handler) {
        maintenance = handler;
    }

    /**
     * Null means nothing is cached yet, while an empty set is a cached answer. The put methods
     * store the given set itself, not a copy.
     */
    public synchronized Set getAll() {
        return all;
    }

    public synchronized void putAll(Set policies) {
        all = policies;
    }

    public synchronized Set getOthers() {
        return others;
    }

    public synchronized void putOthers(Set policies) {
        others = policies;
    }

    /**
     * Null means this role DN has not been cached for the session.
     */
    public synchronized Set getRole(String roleDN) {
        return (Set) roles.get(roleDN);
    }

    public synchronized void putRole(String roleDN, Set policies) {
        roles.put(roleDN, policies);
    }

    public synchronized Set getService(String serviceDN) {
        return (Set) services.get(serviceDN);
    }

    public synchronized void putService(String serviceDN, Set policies) {
        services.put(serviceDN, policies);
    }

    /**
     * Drops the cached policies and the cache of the session.
     */
    public void clear() {
        // The class lock and the instance lock are taken one after the other, never nested. Once
        // the cache is removed, the next getInstance for this id makes a new cache, and a caller
        // still holding this one sees it emptied.
        synchronized (ProvisioningPolicyLoaderCache.class) {
            instances.remove(sessionId);
        }
        synchronized (this) {
            all = null;
            others = null;
            roles.clear();
            services.clear();
        }
    }
}
