package com.ibm.itim.workflow.engine;

import com.ibm.itim.workflow.model.type.ActivityInfo;

import java.util.Map;

/**
 * Applies a delegate cache strategy to the values inside DeferredWriteVOWrapper entries, while the
 * cache itself stores the wrappers.
 */
class DeferredWriteVOWrapperCacheStrategyHandler implements
		ICacheStrategyHandler {

	ICacheStrategyHandler handler = null;
	
	/**
	 * Constructor is passed the cache strategy handler that processes the values held by the wrappers.
	 * 
	 * @param handler the handler to delegate to; must not be null
	 */
	public DeferredWriteVOWrapperCacheStrategyHandler(ICacheStrategyHandler handler) {
		// The field is assigned before the null check, but the constructor still throws, so no
		// instance ever holds a null handler.
		this.handler = handler;
		if ( handler == null)
			throw new IllegalArgumentException("handler can not be null");
	}
	
	/**
	 * afterGet is called after a get from the cache to allow for processing of the value prior to it being retrieved
	 * on behalf of the callee.  A null value is returned unchanged.
	 * 
	 */
	public Object afterGet(Object key, Object value) {
		DeferredWriteVOWrapper wrapper = (DeferredWriteVOWrapper) value;
		if ( wrapper != null )
			wrapper.setValue(handler.afterGet(key, wrapper.getValue()));
		return wrapper;
	}

	public Object afterPut(Object key, Object newValue, Object oldValue) {
		// A null old value means there was no previous entry, so the delegate is not called and
		// null is returned; the new value is assumed to be a non-null wrapper.
		DeferredWriteVOWrapper wrapper = (DeferredWriteVOWrapper) oldValue;
		if ( wrapper != null )
			wrapper.setValue(handler.afterPut(key, ((DeferredWriteVOWrapper) newValue).getValue(), wrapper.getValue()));
		return wrapper;
	}

	/**
	 * beforePut is called before the put to the Cache is invoked by the callee.  
	 * 
	 */
	public Object beforePut(Object key, Object value) {
		DeferredWriteVOWrapper wrapper = (DeferredWriteVOWrapper) value;
		// Unlike afterGet, a null value is not checked and throws NullPointerException.
		wrapper.setValue(handler.beforePut(key, wrapper.getValue()));
		return wrapper;
	}
	
	/**
	 * removeEldestEntry is used when the map is trimmed, it delegates the request to the handler to register or deny
	 * the request.
	 */
	public boolean removeEldestEntry(StrategyCache map, Map.Entry eldest) {
		return handler.removeEldestEntry(map, eldest);
	}

	/**
	 * put defines the functionality of the put for this strategy.  Activities keyed by ActivityKey or
	 * ActivityNaturalKey are stored under both keys.
	 */
	public Object put(StrategyCache map, Object key, Object value) {
		Object oldValue = null;	
		// Activities are stored under both the id key and the natural key (process id, design id,
		// index), pointing to the same wrapper, so either key finds it. The return value is the
		// old value under the given key only.
		if (key instanceof ActivityKey) {
			oldValue = map.originalPut(key, value);
			map.originalPut(getActivityNaturalKey(((ActivityInfo) ((DeferredWriteVOWrapper) value).getValue())), value);
		}
		else if (key instanceof ActivityNaturalKey) {
			oldValue = map.originalPut(key, value);
			map.originalPut(getActivityKey(((ActivityInfo) ((DeferredWriteVOWrapper) value).getValue())), value);
		}
		else
			oldValue = map.originalPut(key, value);
		return oldValue;
	}

	/**
	 * remove defines the functionality of the remove for the cache strategy.  The original remove is called
	 * for the key and, for Activities keyed by ActivityKey or ActivityNaturalKey, for the alternate key as well.
	 * 
	 */
	public Object remove(StrategyCache map, Object key) {
		Object value = null;
		if (key instanceof ActivityKey) {
			// Removal also drops the alternate key derived from the removed activity, so the two
			// mappings stay paired; when nothing was stored under the key, nothing else is
			// removed.
			value = map.originalRemove(key);
			//
			// Clean up the ActivityNaturalKey mapping as well
			//
			if ( value != null )
				map.originalRemove(getActivityNaturalKey((ActivityInfo) ((DeferredWriteVOWrapper) value).getValue()));
		}
		else if (key instanceof ActivityNaturalKey) {
			value = map.originalRemove(key);
			//
			// Clean up the ActivityKey mapping as well
			//
			if ( value != null )
				map.originalRemove(getActivityKey((ActivityInfo) ((DeferredWriteVOWrapper) value).getValue()));
		}
		else
			value = map.originalRemove(key);
		
		return value;
	}

	ActivityKey getActivityKey(ActivityInfo activityInfo) {
		return new ActivityKey(activityInfo.getId());
	}
	
	ActivityNaturalKey getActivityNaturalKey(ActivityInfo activityInfo) {
		return new ActivityNaturalKey(activityInfo.getProcessId(),activityInfo.getDesignId(),activityInfo.getIndex());
	}

}
