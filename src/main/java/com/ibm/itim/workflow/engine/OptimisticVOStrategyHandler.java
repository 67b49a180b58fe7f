/*
 * Decorates another cache strategy handler for caches of optimistic activity objects. It
 * re-enables loading on values read from the cache, and it unloads category 6 from values being
 * stored after the next handler's beforePut has run. It also keeps each activity reachable under
 * both its id key and its natural key of process id, design id and index.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.OptimisticVO;

import java.util.Map;

public class OptimisticVOStrategyHandler implements ICacheStrategyHandler{
	
	final int MAX_CACHE_SIZE;
	ICacheStrategyHandler handler;
	
	/**
	 *  
	 * @param maxSize max size of the cache; the eldest entry is removed once it is reached
	 * 
	 * @param handler next cache strategy handler 
	 */
	public OptimisticVOStrategyHandler(int maxSize, ICacheStrategyHandler handler){
		  this.handler = handler;
		  // A null next handler is rejected, because every get and put hook delegates to it.
		  if(handler == null){
			  throw new IllegalArgumentException("handler can not be null");
		  }
		  MAX_CACHE_SIZE = maxSize;
	}
	
	public Object afterGet(Object key, Object value) {
		OptimisticVO newValue = (OptimisticVO)value;
		if(newValue != null){
			// make loadable for cached optimistic objects
			newValue.getVOHelper().setLoadEnabled(true);
		}
		return handler.afterGet(key, value);
	}

	public Object afterPut(Object key, Object newValue, Object oldValue) {
		return handler.afterPut(key, newValue, oldValue);
	}

	public Object beforePut(Object key, Object value) {
		OptimisticVO newValue = (OptimisticVO)handler.beforePut(key,value);
		newValue.getVOHelper().unloadByCategory(6);
		return newValue;
	}

	public boolean removeEldestEntry(StrategyCache strategyCache, Map.Entry eldest) {
		// Eviction starts once the cache holds as many entries as the limit: with a limit of 100,
		// the eldest entry goes when size reaches 100. An activity stored under either key takes
		// two entries, so the limit counts both aliases.
		return strategyCache.size() >= MAX_CACHE_SIZE;
	}

	public Object put(StrategyCache strategyCache, Object key, Object value) {

		Object retPutValue = null;

		// Storing under one key type also stores the value under the other key, which is derived
		// from the value itself. Only the previous value under the caller's key is returned.
		if(key instanceof ActivityKey){
			retPutValue = strategyCache.originalPut(key,value);
			strategyCache.originalPut(getActivityNaturalKey(((ActivityInfo)value)), value);
		}else if(key instanceof ActivityNaturalKey){
			retPutValue = strategyCache.originalPut(key,value);
			strategyCache.originalPut(getActivityKey(((ActivityInfo)value)), value);
		}else{
			retPutValue = strategyCache.originalPut(key,value);
		}

		return retPutValue;
	}

	ActivityKey getActivityKey(ActivityInfo activityInfo){
		return new ActivityKey(activityInfo.getId());
	}
	
	ActivityNaturalKey getActivityNaturalKey(ActivityInfo activityInfo){
		return new ActivityNaturalKey(activityInfo.getProcessId(), activityInfo.getDesignId(), activityInfo.getIndex());
	}
	
	public Object remove(StrategyCache sc, Object key) {
		Object removedValue = null;
		// Removing by either key also drops the alias entry, which is found from the removed
		// value. Nothing else is touched when the key was absent.
		if(key instanceof ActivityKey){
			removedValue = sc.originalRemove(key);
			if(removedValue != null){
				sc.originalRemove(getActivityNaturalKey(((ActivityInfo)removedValue)));
			}
		}else if(key instanceof ActivityNaturalKey){
			removedValue = sc.originalRemove(key);
			if(removedValue != null){
				sc.originalRemove(getActivityKey(((ActivityInfo)removedValue)));
			}
		}else{
			removedValue = sc.originalRemove(key);
		}
		return removedValue;
	}

}
