package com.ibm.jvm.findroots;

/**
 * Receives the records of a portable heap dump (.phd). Class indexes are positions in the order
 * of the stringDump calls.
 */
public interface HeapdumpListener {

	void stringDump(String s);

	/**
	 * classIndex is a position in the sequence of stringDump calls, so a listener must keep every
	 * string in arrival order.
	 */
	void objectDump(int id, int classIndex, int stackSerial, int size, int[] refs);

	void classDump(int id, int classIndex, int stackSerial, int size, int[] refs);

	void objectArrayDump(int id, int classIndex, int stackSerial, int size, int[] refs);

	void primitiveArrayDump(int id, int type, int stackSerial, int size);
}
