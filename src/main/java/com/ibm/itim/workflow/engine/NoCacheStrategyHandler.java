/*
 * A cache strategy that does nothing: each hook returns null, and removeEldestEntry returns false,
 * so this handler never evicts an entry and adds no behaviour to puts or removes.
 */
package com.ibm.itim.workflow.engine;

import java.util.Map;

class NoCacheStrategyHandler implements ICacheStrategyHandler {
    public Object beforePut(Object key, Object newValue) {
        // does nothing
        return null;
    }

    public Object afterPut(Object key, Object newValue, Object oldValue) {
        // does nothing
        return null;
    }

    public Object afterGet(Object key, Object value) {
        // does nothing
        return null;
    }

    public boolean removeEldestEntry(StrategyCache cache, Map.Entry eldest) {
        // does nothing
        return false;
    }

    /**
     * Returns null without touching the cache, so the key and value are not stored here.
     */
    public Object put(StrategyCache cache, Object key, Object newValue) {
        return null;
    }

    public Object remove(StrategyCache cache, Object key) {
        return null;
    }
}
