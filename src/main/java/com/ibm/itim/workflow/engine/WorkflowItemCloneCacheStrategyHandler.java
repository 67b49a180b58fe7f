package com.ibm.itim.workflow.engine;

import com.ibm.itim.workflow.model.type.WorkflowItem;

import java.util.Map;

/**
 * a cache policy for WorkItems. 
 * This cache will clone anything getting put into it, and clone
 * things coming out again.
 */
class WorkflowItemCloneCacheStrategyHandler implements ICacheStrategyHandler {

	/* (non-Javadoc)
	 * @see com.ibm.itim.workflow.engine.ICacheStrategyHandler#afterGet(java.lang.Object, java.lang.Object)
	 */
	public Object afterGet(Object key, Object storedValue) {
		// Callers always get a copy, so changes to a fetched item do not alter the cached one; a
		// null stored value returns null.
		return cloneWorkflowItem((WorkflowItem) storedValue);
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.workflow.engine.ICacheStrategyHandler#afterPut(java.lang.Object, java.lang.Object, java.lang.Object)
	 */
	public Object afterPut(Object key, Object newItem, Object cachedItem) {
		// Returns a copy of what was cached, never the stored instance itself.
		return cloneWorkflowItem((WorkflowItem) cachedItem); 
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.workflow.engine.ICacheStrategyHandler#beforePut(java.lang.Object, java.lang.Object)
	 */
	public Object beforePut(Object key, Object newItem) {
		// The item is copied before it is stored, so the caller keeps no reference into the cache.
		return cloneWorkflowItem((WorkflowItem) newItem);
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.workflow.engine.ICacheStrategyHandler#removeEldestEntry(com.ibm.itim.workflow.engine.StrategyCache, java.util.Map.Entry)
	 */
	public boolean removeEldestEntry(
			StrategyCache cache,
			Map.Entry eldest) {
		//no size limit in cache
		return false;
	}

	/**
	 * Null in gives null out; items are only cast, so a non-WorkflowItem value fails with
	 * ClassCastException.
	 */
	private Object cloneWorkflowItem(WorkflowItem item) {
		Object ret = null;
		if(item!=null)
			ret = item.clone();
		return ret;
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.workflow.engine.ICacheStrategyHandler#put(com.ibm.itim.workflow.engine.StrategyCache, java.lang.Object, java.lang.Object)
	 */
	public Object put(StrategyCache cache, Object key, Object value) {
		// Delegates to the cache's own put and remove without extra policy; only the copying above
		// changes behavior.
		return cache.originalPut(key, value);		
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.workflow.engine.ICacheStrategyHandler#remove(com.ibm.itim.workflow.engine.StrategyCache, java.lang.Object)
	 */
	public Object remove(StrategyCache cache, Object key) {
		return cache.originalRemove(key);
	}

}
