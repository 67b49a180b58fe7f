package com.ibm.itim.workflow.engine;

import com.ibm.itim.workflow.model.type.WorkflowItem;

/**
 * An entry of the global cache: a workflow item with the times it was loaded
 * from the store and last written.
 */
public class GlobalCacheVOWrapper {
	/**
	 * The item has no setter; only the two times change.
	 */
	private WorkflowItem item;
	private long loadTime;
	private long updateTime;

	public GlobalCacheVOWrapper(WorkflowItem item, long loadTime) {
		// The update time starts at 0 until setUpdateTime is called.
		this(item, loadTime, 0L);
	}

	public GlobalCacheVOWrapper(WorkflowItem item, long loadTime, long updateTime) {
		this.item = item;
		this.loadTime = loadTime;
		this.updateTime = updateTime;
	}

	public WorkflowItem getItem() {
		return item;
	}

	public long getLoadTime() {
		return loadTime;
	}

	public void setLoadTime(long loadTime) {
		this.loadTime = loadTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
