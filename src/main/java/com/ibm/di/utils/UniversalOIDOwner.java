package com.ibm.di.utils;

/**
 * Interface to be implemented by any object that can be uniquely identified
 * with an OID.
 *
 */
public interface UniversalOIDOwner {

	/**
	 * Gets the universal OID of this object.
	 *
	 * @return the OID
	 */
	public UniversalOID getOID();
}
