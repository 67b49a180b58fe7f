/*
 * Keeps GlobalCacheVOWrapper values in an access-ordered LinkedHashMap that evicts its eldest
 * entry once the size reaches the configured maximum. put first unloads the category-6 fields of
 * the incoming value. If the key already holds a wrapper, put merges the two by comparing their
 * load and update times and stores whichever wrapper the merge picks. get turns loading back on
 * for the helper of the returned value. Values must be GlobalCacheVOWrapper instances wrapping an
 * OptimisticVO, or the casts throw ClassCastException.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.workflow.model.type.OptimisticVO;
import com.ibm.itim.workflow.model.type.OptimisticVOHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A global cache manager
 */
public class GlobalCache extends LinkedHashMap {
    ICacheStrategyHandler handler;
    /**
     * Eviction threshold checked by removeEldestEntry after an insertion; with a maximum of 4,
     * adding the fourth key makes the size 4, so the eldest is dropped and 3 entries remain.
     */
    final int MAX_CACHE_SIZE;
    
    public GlobalCache(int maxCacheSize) {
        // The initial capacity is half the maximum (integer division, so 5 gives 2), and true
        // selects access order, so each hit moves its key to the most-recently-used end and
        // eviction removes the least recently used entry.
        super(maxCacheSize/2, .75F, true);
        MAX_CACHE_SIZE = maxCacheSize;
    }
    
    /* (non-Javadoc)
     * @see java.util.LinkedHashMap#get(java.lang.Object)
     */
    public Object get(Object key) {
        // Returns the wrapper itself rather than the wrapped item, or null when absent; the lookup
        // also refreshes the entry's access order.
        GlobalCacheVOWrapper wrapper = (GlobalCacheVOWrapper)super.get(key);
        if(wrapper != null) {
            OptimisticVO vo = (OptimisticVO)wrapper.getItem();
            // Loading is switched on for the wrapped object's helper on each hit; a miss leaves
            // nothing to change.
            vo.getVOHelper().setLoadEnabled(true);
        }
        return wrapper;
    }
    
    /* (non-Javadoc)
     * @see java.util.LinkedHashMap#put(java.lang.Object, java.lang.Object)
     */
    public Object put(Object key, Object value) {
        GlobalCacheVOWrapper cache = (GlobalCacheVOWrapper)value;
        
        // The incoming value is stripped before either branch runs, even when the merge ends by
        // keeping the cached wrapper and discarding this one.
        prepareForCache(cache);
        
        // Calls super.get so this write does not re-enable loading on the old value the way the
        // overridden get would; the lookup still updates access order.
        GlobalCacheVOWrapper previousValue = (GlobalCacheVOWrapper)super.get(key);
        
        if(previousValue==null) {
            return super.put(key, cache);
        }
        else{
            //cache exists, need to merge
            cache = mergeCachedWithNewValue(previousValue, cache);
            // Stores the merge result, which may be the old wrapper itself; in both branches the
            // value returned is the previous wrapper.
            return super.put(key, cache);
        }
    }
    
    /* (non-Javadoc)
     * @see java.util.LinkedHashMap#remove(java.lang.Object)
     */
    public Object remove(Object key) {
        return super.remove(key);
    }
    
    /* (non-Javadoc)
     * @see java.util.LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
     */
    public boolean removeEldestEntry(Map.Entry eldest) {
        // Compares with >=, so the map never keeps MAX_CACHE_SIZE entries after a new key is
        // inserted.
        return size() >= MAX_CACHE_SIZE;
    }

    /**
     * Picks between the cached and incoming wrappers by their times. For example, with cached load
     * 10 and update 20 and new load 5 and update 8, cached load 10 exceeds new update 8, so the
     * cached wrapper is kept. With new load 30 and update 40 instead, cached update 20 is below
     * new load 30, so the new wrapper wins untouched. Every other path returns the new wrapper
     * after reconciling its fields with the cached helper.
     */
    private GlobalCacheVOWrapper mergeCachedWithNewValue(GlobalCacheVOWrapper cachedValue, GlobalCacheVOWrapper newValue) {
        
        //figure out which load time is older
        if (cachedValue.getLoadTime() == newValue.getLoadTime()) {
            // With equal load times, a cached update time of 0 returns the new value as is,
            // without any field merging.
            if (cachedValue.getUpdateTime() == 0) {
                // the cached object never had an update so return the new value
                return newValue;
            }
            // The result carries the times of whichever side has the later update; for equal
            // loads, a cached update of 9 against a new update of 7 stamps the cached times onto
            // the new wrapper.
            if (cachedValue.getUpdateTime() > newValue.getUpdateTime()) {
                /* the cached value has the more recent update:
                    .1 merge the unmodified fields of the cached value into the newValue
                    .2 replace the previous cached value with new merged object */

                replaceFieldsUnloadModified(newValue, cachedValue, cachedValue.getLoadTime(), cachedValue.getUpdateTime());
                return newValue;
            } else {
                // newValue is more recent than the cached value.
                replaceFieldsKeepModified(newValue, cachedValue, newValue.getLoadTime(), newValue.getUpdateTime());                
                return newValue;
            }
            
        }else if (cachedValue.getLoadTime() > newValue.getLoadTime()) {
            
                if (cachedValue.getLoadTime() > newValue.getUpdateTime()) {
                    // newValue is older than what we have in cache
                    return cachedValue;
                } else if (cachedValue.getUpdateTime() > newValue.getUpdateTime()) {
                    replaceFieldsUnloadModified(newValue, cachedValue, cachedValue.getLoadTime(), cachedValue.getUpdateTime());
                    return newValue;
                } else {
                    // newValue is more recent than cached
                    replaceFieldsKeepModified(newValue, cachedValue, newValue.getLoadTime(), newValue.getUpdateTime());
                    return newValue;
                }
            
        } else if (cachedValue.getUpdateTime() < newValue.getLoadTime()){
            // newValue.load & updateTime are both newer than cached won't care whats modified
            return newValue;
        } else {
            // cached load < newValue.loadtime
            if (cachedValue.getUpdateTime() > newValue.getUpdateTime()) {
                // Here the new wrapper keeps its own load time but takes the cached, later update
                // time, and it is reconciled with unloadNotEqual instead of a field copy.
                replaceFieldsUnloadNotEqual(newValue, cachedValue, newValue.getLoadTime(), cachedValue.getUpdateTime());
                return newValue;
            } else {
                // The new update is at least the cached one, so the new times stay and the fields
                // are reconciled with unloadNotModifiedNotEqual.
                replaceFieldsUnloadNotEqualKeepModified(newValue, cachedValue, newValue.getLoadTime(), newValue.getUpdateTime());
                return newValue;
            }
        }
    }
    
    /**
     * Stamps the given times on woCacheVO, copies unmodified fields from cacheVO's helper, then
     * calls unloadByModified(true) on the target helper.
     */
    void replaceFieldsUnloadModified(GlobalCacheVOWrapper woCacheVO, GlobalCacheVOWrapper cacheVO, long loadTimeToSet, long updateTimeToSet) {
        woCacheVO.setLoadTime(loadTimeToSet);
        woCacheVO.setUpdateTime(updateTimeToSet);
        OptimisticVOHelper woHelper = ((OptimisticVO)woCacheVO.getItem()).getVOHelper();
        OptimisticVOHelper helper = ((OptimisticVO)cacheVO.getItem()).getVOHelper();
        woHelper.replaceUnmodifiedFields(helper);
        woHelper.unloadByModified(true);
    }

    /**
     * Like replaceFieldsUnloadModified but without the final unload, so the copied fields stay
     * loaded.
     */
    void replaceFieldsKeepModified(GlobalCacheVOWrapper woCacheVO, GlobalCacheVOWrapper cacheVO, long loadTimeToSet, long updateTimeToSet) {
        woCacheVO.setLoadTime(loadTimeToSet);
        woCacheVO.setUpdateTime(updateTimeToSet);
        OptimisticVOHelper woHelper = ((OptimisticVO)woCacheVO.getItem()).getVOHelper();
        OptimisticVOHelper helper = ((OptimisticVO)cacheVO.getItem()).getVOHelper();
        woHelper.replaceUnmodifiedFields(helper);
    }

    void replaceFieldsKeepModifiedOnly(GlobalCacheVOWrapper woCacheVO, GlobalCacheVOWrapper cacheVO, long loadTimeToSet, long updateTimeToSet) {
        woCacheVO.setLoadTime(loadTimeToSet);
        woCacheVO.setUpdateTime(updateTimeToSet);
        OptimisticVOHelper woHelper = ((OptimisticVO)woCacheVO.getItem()).getVOHelper();
        woHelper.unloadByModified(false);
    }
    
    /**
     * Stamps the times on woCacheVO, then lets its helper unload against cacheVO's helper using
     * unloadNotEqual.
     */
    void replaceFieldsUnloadNotEqual(GlobalCacheVOWrapper woCacheVO, GlobalCacheVOWrapper cacheVO, long loadTimeToSet, long updateTimeToSet) {
        woCacheVO.setLoadTime(loadTimeToSet);
        woCacheVO.setUpdateTime(updateTimeToSet);
        OptimisticVOHelper woHelper = ((OptimisticVO)woCacheVO.getItem()).getVOHelper();
        OptimisticVOHelper helper = ((OptimisticVO)cacheVO.getItem()).getVOHelper();
        woHelper.unloadNotEqual(helper);
    }

    /**
     * Same as replaceFieldsUnloadNotEqual except that the helper call is
     * unloadNotModifiedNotEqual.
     */
    void replaceFieldsUnloadNotEqualKeepModified(GlobalCacheVOWrapper woCacheVO, GlobalCacheVOWrapper cacheVO, long loadTimeToSet, long updateTimeToSet) {
        woCacheVO.setLoadTime(loadTimeToSet);
        woCacheVO.setUpdateTime(updateTimeToSet);
        OptimisticVOHelper woHelper = ((OptimisticVO)woCacheVO.getItem()).getVOHelper();
        OptimisticVOHelper helper = ((OptimisticVO)cacheVO.getItem()).getVOHelper();
        woHelper.unloadNotModifiedNotEqual(helper);
    }

    
    void prepareForCache(GlobalCacheVOWrapper wrapper) {
        // unload the fields of category 6 before the item goes into the cache
        OptimisticVO vo = (OptimisticVO)wrapper.getItem();
        OptimisticVOHelper helper = vo.getVOHelper();
        helper.unloadByCategory(6);
    }
}
