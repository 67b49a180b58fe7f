package com.ibm.di.utils;

/**
 * Interface for an all-purpose universal object identity number (OID). This
 * OID is a 128-bit number that is unique across all machines on which this
 * interface is implemented.
 *
 */
public interface UniversalOIDGenerator {

	/** a UUID version based upon time */
	public final static int DCE_TIME_BASED_VERSION = 1;
	/** a UUID version based on security id and efficiency */
	public final static int DCE_SECURITY_VERSION = 2;

	/**
	 * Create a time-based universal OID number. This number is guaranteed to be
	 * unique across the entire network.
	 *
	 * @return a universal OID number
	 */
	public UniversalOID createOID();

	/**
	 * Rebuilds a universal OID from its string form.
	 *
	 * @param oid
	 *            the string form of an OID
	 * @return the corresponding universal OID
	 */
	public UniversalOID reInitialize(String oid);
}
