/*
 * Names the context keys for the service and the entry.
 */
package com.ibm.itim.fesiextensions;

public interface IdentityFeedRuntimeContext {

	/*
	 * Context Key Constants
	 */
	public static final String SERVICE = "service";
	public static final String ENTRY = "entry";
	
}
