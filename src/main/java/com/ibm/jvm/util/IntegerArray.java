/*
 * Keeps ints in an array that doubles when full, with a flag that records whether the values are
 * known to be ascending. Adding values in order keeps the flag, put and swap clear it, and sort
 * sets it. While the flag holds, indexOf searches by halving the range; otherwise it scans from
 * the front. The sort is a heapsort that can report each swap to a listener, so a parallel array
 * ends up in the same order.
 */
package com.ibm.jvm.util;

import java.io.Serializable;

/**
 * A growable array of ints. Once sorted (and until changed) indexOf uses a binary search.
 */
public class IntegerArray implements Cloneable, Serializable {
	int[] data = new int[16];
	int size;
	boolean sorted = true;

	public void add(int value) {
		if (size == data.length) {
			int[] n = new int[data.length * 2];
			System.arraycopy(data, 0, n, 0, size);
			data = n;
		}
		// Only a value smaller than the last one breaks the order; equal values keep it, so [1, 3,
		// 3] stays sorted.
		if (size > 0 && value < data[size - 1]) {
			sorted = false;
		}
		data[size++] = value;
	}

	public int get(int index) {
		// Checks against size rather than capacity, so unused slots past size are refused; a
		// negative index fails in the array access.
		if (index >= size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return data[index];
	}

	public void put(int index, int value) {
		if (index >= size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		data[index] = value;
		sorted = false;
	}

	public int size() {
		return size;
	}

	/** index of the value, or -1 */
	public int indexOf(int value) {
		if (sorted) {
			int lo = 0;
			int hi = size - 1;
			while (lo <= hi) {
				int mid = (lo + hi) >>> 1;
				if (data[mid] < value) {
					lo = mid + 1;
				} else if (data[mid] > value) {
					hi = mid - 1;
				} else {
					return mid;
				}
			}
			return -1;
		}
		for (int i = 0; i < size; i++) {
			if (data[i] == value) {
				return i;
			}
		}
		return -1;
	}

	public void swap(int index1, int index2) {
		int t = data[index1];
		data[index1] = data[index2];
		data[index2] = t;
		sorted = false;
	}

	public int[] toArray() {
		int[] result = new int[size];
		System.arraycopy(data, 0, result, 0, size);
		return result;
	}

	public Object clone() {
		try {
			IntegerArray a = (IntegerArray) super.clone();
			// Copies the backing array so that the clone and this array do not share contents.
			a.data = data.clone();
			return a;
		} catch (CloneNotSupportedException e) {
			throw new Error(e.toString());
		}
	}

	/** sort into ascending order */
	public void sort() {
		sort((SortListener) null);
	}

	/** sort into ascending order, moving the entries of other the same way */
	public void sort(final IntegerArray other) {
		sort(new SortListener() {
			public void swap(int index1, int index2) {
				other.swap(index1, index2);
			}
		});
	}

	/** sort into ascending order, telling the listener of each swap (heapsort) */
	public void sort(SortListener listener) {
		// Builds a max-heap, starting from the last parent and working down to the root; for size
		// 5 it sifts index 1 and then index 0.
		for (int i = size / 2 - 1; i >= 0; i--) {
			siftDown(i, size, listener);
		}
		for (int end = size - 1; end > 0; end--) {
			swap(0, end, listener);
			siftDown(0, end, listener);
		}
		sorted = true;
	}

	void siftDown(int i, int end, SortListener listener) {
		for (;;) {
			int child = 2 * i + 1;
			if (child >= end) {
				return;
			}
			if (child + 1 < end && data[child + 1] > data[child]) {
				child++;
			}
			if (data[i] >= data[child]) {
				return;
			}
			swap(i, child, listener);
			i = child;
		}
	}

	void swap(int index1, int index2, SortListener listener) {
		int t = data[index1];
		data[index1] = data[index2];
		data[index2] = t;
		if (listener != null) {
			listener.swap(index1, index2);
		}
	}
}
