package com.ibm.jvm.findroots;

import com.ibm.jvm.util.IntegerArray;

/**
 * All the objects of one class in a heap dump, with their total size.
 */
public class VertexClass {
	String name;
	int type;
	int instanceSize;
	int totalSize;
	IntegerArray ids = new IntegerArray();

	VertexClass(String name, int type, int size) {
		this.name = name;
		this.type = type;
		this.instanceSize = size;
	}

	void add(int id, int size) {
		ids.add(id);
		// Adds the size given for each object, not instanceSize. As an int, the total wraps past
		// 2^31 - 1 bytes.
		totalSize += size;
	}

	public String toString() {
		return name;
	}
}
