package com.ibm.itim.workflow.engine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Access-ordered cache whose get, put, remove and eviction behaviour is
 * delegated to an ICacheStrategyHandler.<br>
 * The original* methods access the underlying map directly, bypassing the handler.
 */
public class StrategyCache extends LinkedHashMap {

	public final ICacheStrategyHandler handler;

	/**
	 * Constructor.
	 */
	public StrategyCache(final ICacheStrategyHandler handler) {
		// Capacity 16, load factor 0.75 and access order, so the eldest entry is the least
		// recently accessed one.
		this(16, 0.75f, true, handler);
	}


	public StrategyCache(final int initialSize, final float overFlowRatio,
			final boolean useLRU, final ICacheStrategyHandler handler) {
		super(initialSize, overFlowRatio, useLRU);
		this.handler = handler;
		// Checked after super so that a null handler fails construction. Every overridden method
		// dereferences the handler.
		if (handler == null) {
			throw new IllegalArgumentException("handler may not be null");
		}
	}


	@Override
	public Object get(final Object key) {
		// super.get updates access order even if the handler replaces the result.
		return handler.afterGet(key, super.get(key));

	}


	/**
	 * Reads the map directly, bypassing the handler.
	 */
	public Object originalGet(final Object key) {
		return super.get(key);

	}


	@Override
	protected boolean removeEldestEntry(final Map.Entry eldest) {
		// LinkedHashMap calls this after each insertion. The handler decides whether the eldest
		// entry is evicted.
		return handler.removeEldestEntry(this, eldest);
	}


	@Override
	public Object put(final Object key, final Object value) {
		// delegated to the handler
		Object newVal;
		newVal = handler.beforePut(key, value);
		// The handler stores the value that beforePut returned. afterPut receives the previous
		// value that the handler's put returns.
		Object val = handler.put(this, key, newVal);
		return handler.afterPut(key, newVal, val);
	}


	/**
	 * Writes to the map directly, bypassing the handler.
	 */
	protected Object originalPut(final Object key, final Object value) {
		return super.put(key, value);
	}


	@Override
	public Object remove(final Object key) {
		// delegated to the handler
		return handler.remove(this, key);
	}


	/**
	 * Removes from the map directly, bypassing the handler.
	 */
	public Object originalRemove(final Object key) {
		return super.remove(key);
	}

}
