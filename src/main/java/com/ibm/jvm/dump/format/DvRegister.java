package com.ibm.jvm.dump.format;

/**
 * The registers of a thread.
 */
public abstract class DvRegister {

	/** the registers as printable text */
	public abstract String getStringValue();
}
