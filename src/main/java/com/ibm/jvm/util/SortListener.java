package com.ibm.jvm.util;

/**
 * Told of every swap a sort makes, so that arrays kept in parallel can follow the sorted one.
 */
public interface SortListener {

	/**
	 * Given the two indexes whose elements the sort exchanges, so a parallel array can exchange
	 * the same two.
	 */
	void swap(int index1, int index2);
}
