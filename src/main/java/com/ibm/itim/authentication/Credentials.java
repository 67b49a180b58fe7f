package com.ibm.itim.authentication;

import java.util.Hashtable;

/**
 * Credentials are kept in a Hashtable, so a null key or null value throws NullPointerException.
 */
public class Credentials extends Hashtable {
	
	/*
	* Get a credential based on the key
	* @param key key for credential
	* @return credential value
	*/
	public Object getCredential(String key) {
		return this.get(key);
	}

	/**
	* Set a credential with a key and value
	* @param key key to store with
	* @param value value to set
	* @return previous value stored with the key, or null
	*/
	public Object setCredential(String key, Object value) {
		return this.put(key, value);
	}
}
