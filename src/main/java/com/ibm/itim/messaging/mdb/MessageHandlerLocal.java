/*
 * Local EJB view that gives a caller the message-handling operation of the handler bean.
 */
package com.ibm.itim.messaging.mdb;

import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessagingException;

import javax.ejb.EJBLocalObject;

/**
 * Local interface definition for Message Handler.
 * 
 */
public interface MessageHandlerLocal extends EJBLocalObject {

	
	public void handleMessage(final MessageObject mo)
		throws MessagingException;
	
}
