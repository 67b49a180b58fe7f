package com.ibm.jvm.util;

/**
 * An enumeration of int pairs, each packed in a long with the first int in the high 32 bits and
 * the second in the low 32 bits.
 */
public interface IntPairEnumeration {

	boolean hasMoreElements();

	/**
	 * The first int is (int) (p >>> 32); the second is (int) p.
	 */
	long nextIntPair();
}
