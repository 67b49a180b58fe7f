package com.ibm.jvm.util;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A map from int keys to int values; get answers -1 for a key that is not there.
 */
public class IntegerMap {
	HashMap map = new HashMap();

	public int get(int key) {
		Integer v = (Integer) map.get(new Integer(key));
		// A stored -1 reads the same as a missing key.
		return v == null ? -1 : v.intValue();
	}

	public void put(int key, int value) {
		map.put(new Integer(key), new Integer(value));
	}

	public int size() {
		return map.size();
	}

	public IntEnumeration getKeys() {
		// A snapshot: later puts do not show. The order is the HashMap's, not sorted.
		final Object[] keys = map.keySet().toArray();
		return new IntEnumeration() {
			int i;

			public boolean hasMoreElements() {
				return i < keys.length;
			}

			public Object nextElement() {
				return keys[i++];
			}

			public int nextInt() {
				return ((Integer) keys[i++]).intValue();
			}

			public void reset() {
				i = 0;
			}
		};
	}
}
