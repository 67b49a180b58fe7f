/*
 * Wraps a cached value object with a write state and with load and update times, so pending writes
 * can be told apart from values that were only read. setUpdated moves READ or WRITTEN to UPDATED.
 * setWritten moves CREATED or UPDATED to WRITTEN and stamps the update time. addWrittenValue moves
 * WRITTEN back to READ and pushes a value onto a stack.
 */
package com.ibm.itim.workflow.engine;

import java.util.Stack;

public class DeferredWriteVOWrapper {

	public static final short READ = 0;
	public static final short CREATED = 1;
	public static final short UPDATED = 2;
	public static final short WRITTEN = 3;
	
	private short state = READ;
	
	private Object value = null;
	private Stack writtenValues = null;
	
	private long loadTime = 0L;
	private long updateTime = 0L;
	
	public DeferredWriteVOWrapper(Object value, short state) {
		this.value = value;
		this.state = state;
		this.loadTime = 0L;
		this.updateTime = 0L;
	}
	
	public DeferredWriteVOWrapper(Object value, short state, long loadTime, long updateTime) {
		this.value = value;
		this.state = state;
		this.loadTime = loadTime;
		this.updateTime= updateTime;
	}
	
	boolean isWriteState() {
		// Only CREATED and UPDATED count as pending writes; WRITTEN and READ do not.
		return ( (state == CREATED) || (state == UPDATED) );
	}
	
	void setUpdated() {
		// CREATED and UPDATED are left unchanged, so a created value stays a create until it is
		// written.
		if (state == READ)
			state = UPDATED;
		else if (state == WRITTEN)
			state = UPDATED;
	}
	
	void setWritten() {
		if (state == UPDATED) {
			state = WRITTEN;
			updateTime = System.currentTimeMillis();
			loadTime = updateTime;
		}
		else if (state == CREATED) {
			state = WRITTEN;
			// A created value keeps its old load time here; the one-argument setWritten copies the
			// update time into it afterwards.
			updateTime = System.currentTimeMillis();
		}
		else
			throw new IllegalStateException ("Request to set vo wrapper state to WRITTEN when wrapper not in write state");
	}
	
	void setWritten(Object value) {
		setValue(value);
		setWritten();
		loadTime = updateTime;
	}
	
	short getState() {
		return state;
	}
	
	boolean isCreate() {
		return state == CREATED;
	}
	
	public Object getValue() {
		return value;
	}
	
	public void setValue(Object value) {
		this.value = value;
	}
	
	public void addWrittenValue(Object value) {
		if (state == WRITTEN) {
			// The stack is created on first use and grows by one value for each written cycle.
			state = READ;
			if (writtenValues == null)
				writtenValues = new Stack();
			writtenValues.push(value);
		}
		else
			throw new IllegalStateException ("Written values cannot be added in state: " + state);
	}
	
	public void setLoadTime( long loadTime) {
		this.loadTime = loadTime;
	}
	
	public long getLoadTime() {
		return loadTime;
	}
	
	public long getUpdateTime() {
		return updateTime;
	}
}
