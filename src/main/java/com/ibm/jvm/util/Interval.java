package com.ibm.jvm.util;

/**
 * An inclusive range of ints, usable as a hash key.
 */
public class Interval {
	int lower;
	int upper;

	public Interval(int lower, int upper) {
		this.lower = lower;
		this.upper = upper;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Interval)) {
			return false;
		}
		Interval i = (Interval) o;
		return i.lower == lower && i.upper == upper;
	}

	public int hashCode() {
		// Equal intervals give equal hashes; for example [2, 5] hashes to 2 * 31 + 5 = 67.
		return lower * 31 + upper;
	}
}
