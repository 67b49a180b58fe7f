/*
 * Receives abort messages from the workflow queue and runs each one; the queue name is read once,
 * when the class loads.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.log.PDLogger;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.messaging.MessageDestination;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.messaging.MessagingException;

import java.io.IOException;

/**
 * Handles asynchronous abort messages.
 */
public class AbortMessageHandler extends MessageDestination implements MessageReceiver {
	public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$__TRC;

	private static final String DEFAULT_QUEUE_NAME = "workflowQueue";
	
	private static String QUEUE_NAME = null;
	static {
		// retrieve the queue name
		try {
			// Falls back to workflowQueue when the enrole property is missing or the properties
			// cannot be read.
			QUEUE_NAME = PropertiesManager.gInstance().getProperty("enrole","enrole.messaging.workflowQueue");
			if (QUEUE_NAME == null) 
				QUEUE_NAME = DEFAULT_QUEUE_NAME;
		} catch (IOException e) {
			QUEUE_NAME = DEFAULT_QUEUE_NAME;
		}
	}
	
	public AbortMessageHandler() {
		// Every handler names the same queue, including the one that each AbortMessage creates for
		// itself.
		super(QUEUE_NAME);
	}
	
    /**
     * Handles a message object by executing it as an AbortMessage.
     */
    public void onMessage(MessageObject mo) {
		((AbortMessage) mo).execute();
    }

	/**
	 * @see MessageReceiver#getReceiver()
	 */
	public MessageReceiver getReceiver() throws MessagingException {
		// The handler acts as its own receiver, so onMessage is what runs when a message arrives.
		return this;
	}

}
