package com.ibm.jvm.findroots;

/**
 * Receives the objects found by a heap parser, with class names as strings.
 */
public interface HeapdumpContentHandler {

	void instanceDump(int address, String type, int[] refs, int size);

	void classDump(int address, String type, int[] refs, int size);

	void objectArrayDump(int address, String type, int[] refs, int size);

	/**
	 * Unlike the other three, primitive arrays carry a numeric type and no references.
	 */
	void primitiveArrayDump(int address, int type, int size);

	void addEdge(int a, int b);

	void error(String s);
}
