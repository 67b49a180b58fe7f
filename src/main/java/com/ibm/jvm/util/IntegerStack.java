package com.ibm.jvm.util;

/**
 * A stack of ints.
 */
public class IntegerStack {
	int[] data = new int[16];
	int top;

	public void push(int value) {
		// Capacity doubles from 16 and never shrinks.
		if (top == data.length) {
			int[] n = new int[data.length * 2];
			System.arraycopy(data, 0, n, 0, top);
			data = n;
		}
		data[top++] = value;
	}

	public int pop() {
		if (top == 0) {
			throw new java.util.EmptyStackException();
		}
		return data[--top];
	}

	public int peek() {
		if (top == 0) {
			throw new java.util.EmptyStackException();
		}
		return data[top - 1];
	}

	/** replace the value on top of the stack */
	public void put(int value) {
		if (top == 0) {
			throw new java.util.EmptyStackException();
		}
		// Replaces the top value without changing the size; an empty stack throws like pop().
		data[top - 1] = value;
	}

	public boolean empty() {
		return top == 0;
	}

	public int size() {
		return top;
	}

	/** number of entries on the stack, the depth of the next push */
	public int depth() {
		// The same as size(): the index the next pushed value takes, 0 on an empty stack.
		return top;
	}
}
