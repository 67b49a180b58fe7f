package com.ibm.itim.messaging.mdb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local Home interface definition for Completion Listener Registry.
 * 
 */
public interface CompletionListenerRegistryLocalHome extends EJBLocalHome {

	/**
	 * This is the component-environment JNDI name used to look up this home.
	 */
	public static final String NAME = "java:comp/env/ejb/CompletionListenerRegistryLocalHome";
	
	CompletionListenerRegistryLocal create() throws CreateException;
}
