package com.ibm.itim.workflow.engine;

import java.util.Map;

/**
 * An implementation of the strategy pattern for a cache. It allows for
 * hooking before and after a {@link Map#put(java.lang.Object, java.lang.Object)} or
 * {@link Map#get(java.lang.Object)} call. Also, a hook is provided for determining if the 
 * size threshold for removing the eldest entry has been reached.
 * 
 */
public interface ICacheStrategyHandler {

    /**
     * Invoked before the put operation is performed.
     * 
     * @param key - the key to perform a put operation on
     * @param value - the new value to be placed into the cache
     * @return Object the value to put
     */
    public abstract Object beforePut(Object key, Object value);

    /**
     * Invoked after the put operation is performed.
     * 
     * @param key - the key to perform a put operation on
     * @param newValue - the new value to be placed into the cache
     * @param oldValue the old value (null if not found)
     * @return Object
     */
    public abstract Object afterPut(Object key, Object newValue, Object oldValue);

    /**
     * Invoked after the get operation is performed.
     * @param key - the key used for the get operation
     * @param value - the value found
     */
    public abstract Object afterGet(Object key, Object value);
    
    /**
     * Provides a determination of when to remove the eldest entry in the cache.
     * 
     * @param cache
     * @param eldest
     * @return boolean - returns true when the cache should remove the eldest element, false otherwise
     */
    public boolean removeEldestEntry(StrategyCache cache, Map.Entry eldest);
    
    /**
     * Performs the put operation on the {@link StrategyCache}. 
     * 
     * @param cache
     * @param key
     * @param newValue
     */
    public abstract Object put(StrategyCache cache, Object key, Object newValue);
    
    /**
     * Performs the remove operation on the {@link StrategyCache}
     * @param cache
     * @param key
     * @return the removed value
     */
    public abstract Object remove(StrategyCache cache, Object key);
}
