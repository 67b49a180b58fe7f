package com.ibm.itim.messaging.mdb;

import com.ibm.itim.messaging.MessageCompletionListener;

import javax.ejb.EJBLocalObject;

/**
 * Local interface definition for Completion Listener Registry.
 * 
 */
public interface CompletionListenerRegistryLocal extends EJBLocalObject {

	/**
	 * The listener is notified when the caller's transaction completes. A null listener is
	 * ignored.
	 */
	public void registerListener(MessageCompletionListener listener);
	
}
