package com.ibm.jvm.util;

import java.util.Enumeration;

/**
 * An enumeration of ints that can be restarted from its first element.
 */
public interface IntEnumeration extends Enumeration {

	/** the next element as an int */
	int nextInt();

	/** start again from the first element */
	void reset();
}
