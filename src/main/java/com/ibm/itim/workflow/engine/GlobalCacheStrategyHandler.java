/*
 * Decorates another ICacheStrategyHandler. afterGet turns loading on for the value before
 * delegating, beforePut delegates first and then unloads category-6 fields of the result, and
 * afterPut delegates unchanged. put and remove keep an ActivityInfo reachable under both its
 * ActivityKey and its ActivityNaturalKey by writing or deleting the second key whenever one of
 * them is given. Eviction is allowed once the StrategyCache size reaches MAX_CACHE_SIZE. An array
 * of lock objects, picked by key hash, guards the check-then-put step in put.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.OptimisticVO;

import java.util.Map;

/**
 * This class manages the caching of {@link ActivityInfo} objects under two
 * keys: the {@link ActivityKey} and the {@link ActivityNaturalKey}.
 * It also controls the loading/unloading of fields on the cached values
 * as necessary.
 * 
 */
public class GlobalCacheStrategyHandler implements ICacheStrategyHandler {
    
    final int MAX_CACHE_SIZE;
    final int NUM_LOCKS;
    /**
     * Striped locks: keys whose hash codes give the same index modulo NUM_LOCKS share one lock
     * object.
     */
    final Object[] LOCKS;
    
    ICacheStrategyHandler handler;
    
    public GlobalCacheStrategyHandler(int maxCacheSize, int numLocks, ICacheStrategyHandler handler) {
        this.handler = handler;
        if(handler==null) throw new IllegalArgumentException("handler can not be null"); //$NON-NLS-1$
        
        MAX_CACHE_SIZE = maxCacheSize;
        // numLocks must be positive: zero makes getLock throw ArithmeticException on the modulo,
        // and a negative value makes the array allocation throw NegativeArraySizeException.
        NUM_LOCKS = numLocks;
        LOCKS = new Object[NUM_LOCKS];
        for(int i=0;i<NUM_LOCKS;i++) {
            LOCKS[i] = new Object();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.ICacheStrategyHandler#afterGet(java.lang.Object, java.lang.Object)
     */
    public Object afterGet(Object key, Object value) {
        // The cast runs before the null check, so null passes through and a value that is not an
        // OptimisticVO throws ClassCastException.
        OptimisticVO newValue = (OptimisticVO)value;
        if(newValue != null) {
            OptimisticVO vo = newValue;
            vo.getVOHelper().setLoadEnabled(true);
        }
        return handler.afterGet(key, value);
    }

    /* (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.ICacheStrategyHandler#afterPut(java.lang.Object, java.lang.Object, java.lang.Object)
     */
    public Object afterPut(Object key, Object newValue, Object oldValue) {
        return handler.afterPut(key, newValue, oldValue);
    }

    /* (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.ICacheStrategyHandler#beforePut(java.lang.Object, java.lang.Object)
     */
    public Object beforePut(Object key, Object value) {
        // Delegates first, so the category-6 unload applies to whatever value the wrapped handler
        // returns; a null result from it leads to a NullPointerException on the next line.
        OptimisticVO newValue = (OptimisticVO)handler.beforePut(key, value);
        
        OptimisticVO vo = newValue;
        vo.getVOHelper().unloadByCategory(6);
        
        return newValue;
    }

    /* (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.ICacheStrategyHandler#removeEldestEntry(com.ibm.itim.workflow.engine.StrategyCache, java.util.Map.Entry)
     */
    public boolean removeEldestEntry(StrategyCache cache, Map.Entry eldest) {
        // Returns true once the size equals or exceeds the maximum; 100 entries against a maximum
        // of 100 gives true.
        return cache.size() >= MAX_CACHE_SIZE;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.ICacheStrategyHandler#put(com.ibm.itim.workflow.engine.StrategyCache, java.lang.Object, java.lang.Object)
     */
    public Object put(StrategyCache cache, Object key, Object newValue) {
        
        // Under the key's lock, cache.put runs only when originalGet finds nothing under that key.
        synchronized (getLock(key)) {
            //verify cache
            Object cachedValue = cache.originalGet(key);
            if (cachedValue == null) {
                cache.put(key, newValue);
            }
        }
        
        // After the lock is released, the value is written again with originalPut whether or not
        // the check above found one, together with its second key.
        Object retPutValue = null;
        if(key instanceof ActivityKey) {
            retPutValue = cache.originalPut(key,newValue);
            // An ActivityKey put also stores the same value under a natural key built from its
            // process id, design id and index.
            cache.originalPut(getActivityNaturalKey((ActivityInfo)newValue), newValue);
            
        }else if(key instanceof ActivityNaturalKey) {
            retPutValue = cache.originalPut(key,newValue);
            // A natural-key put also stores the value under an ActivityKey built from its id.
            cache.originalPut(getActivityKey((ActivityInfo)newValue), newValue);
            
        }else {
            retPutValue = cache.originalPut(key,newValue);
        }

        
        // Only the previous value for the given key is returned; any value replaced under the
        // second key is not reported.
        return retPutValue;
    }
    
    ActivityKey getActivityKey(ActivityInfo activityInfo) {
        return new ActivityKey(activityInfo.getId());
    }
    
    ActivityNaturalKey getActivityNaturalKey(ActivityInfo activityInfo) {
        return new ActivityNaturalKey(activityInfo.getProcessId(),
                activityInfo.getDesignId(),
                activityInfo.getIndex() );
    }
    
    /* (non-Javadoc)
     * @see com.ibm.itim.workflow.engine.ICacheStrategyHandler#remove(com.ibm.itim.workflow.engine.StrategyCache, java.lang.Object)
     */
    public Object remove(StrategyCache cache, Object key) {
        
        Object removedValue = null;
        if(key instanceof ActivityKey) {
            removedValue = cache.originalRemove(key);
            // The second key is derived from the removed value, so nothing further is removed when
            // the given key was absent.
            if(removedValue!=null) {
                cache.originalRemove(getActivityNaturalKey((ActivityInfo)removedValue));
            }
            
        }else if(key instanceof ActivityNaturalKey) {
            removedValue = cache.originalRemove(key);
            if(removedValue!=null) {
                cache.originalRemove(getActivityKey((ActivityInfo)removedValue));
            }
            
        }else {
            removedValue = cache.originalRemove(key);
        }

        
        return removedValue;
    }
    
    /**
     * Picks one of the lock objects by the hash code of the key.
     */
    Object getLock(Object key) {
        // Math.abs runs after the modulo, so a negative hash still gives a valid index: a hash of
        // -7 with 4 locks gives -3, then index 3.
        return LOCKS[Math.abs(key.hashCode() % NUM_LOCKS)];
    }
}
