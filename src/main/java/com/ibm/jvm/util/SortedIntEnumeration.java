package com.ibm.jvm.util;

/**
 * Ints each given with a count, enumerated from the highest count to the lowest once sorted.
 */
public class SortedIntEnumeration implements IntEnumeration {
	IntegerArray values = new IntegerArray();
	IntegerArray counts = new IntegerArray();
	int next;

	public void add(int value, int count) {
		values.add(value);
		// negated so that the ascending sort puts the highest count first
		counts.add(-count);
	}

	public void sort() {
		// values is passed so it is reordered with counts and each value keeps its count;
		// enumeration restarts at the highest count.
		counts.sort(values);
		next = 0;
	}

	public boolean hasMoreElements() {
		return next < values.size();
	}

	public Object nextElement() {
		return new Integer(nextInt());
	}

	public int nextInt() {
		// Call only while hasMoreElements is true.
		return values.get(next++);
	}

	public void reset() {
		next = 0;
	}
}
