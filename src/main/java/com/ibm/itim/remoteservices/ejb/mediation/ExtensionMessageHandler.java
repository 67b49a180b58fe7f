package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.messaging.MessageDestination;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.messaging.MessagingException;

import java.io.IOException;

/**
 * Callback which routes Communication messages to the propper processor.
 */
public class ExtensionMessageHandler extends MessageDestination implements
		MessageReceiver
{

	/**
	 * Extension queue name
	 */
	private static String QUEUE_NAME = null;

	/**
	 * Default extension queue name
	 */
	private static final String DEFAULT_QUEUE_NAME = "remotePendingQueue";

	//
	// Initialize the queue name:
	//
	static
	{
		// Use the queue name from the enrole properties if it is set,
		// otherwise use the default extension queue name.
		//
		try
		{
			// Read once when the class loads, so changing the property affects only classes loaded
			// afterwards. A missing property or an IOException falls back to the default queue.
			QUEUE_NAME = PropertiesManager.gInstance().getProperty("enrole",
					"enrole.messaging.remotePendingQueue");
			if (QUEUE_NAME == null)
			{
				QUEUE_NAME = DEFAULT_QUEUE_NAME;
			}
		}
		catch (IOException e)
		{
			QUEUE_NAME = DEFAULT_QUEUE_NAME;
		}
	}

	/**
	 * Informs the Channel implementation of the destination to which its
	 * concrete subclasses are bound.
	 */
	public ExtensionMessageHandler()
	{
		// Every handler, and so every ExtensionMessage, is bound to the queue name chosen at class
		// load.
		super(QUEUE_NAME);
	}

	/**
	 * Invoked when this receiver receives a message from its destination queue.
	 * @see com.ibm.itim.messaging.MessageReceiver#onMessage(com.ibm.itim.messaging.MessageObject)
	 */
	public void onMessage(MessageObject message)
	{
		((ExtensionMessage) message).execute();
	}

	/**
	 * Get a reference to the receiver of this message
	 * @see com.ibm.itim.messaging.MessageDestination#getReceiver()
	 */
	public MessageReceiver getReceiver() throws MessagingException
	{
		// The handler acts as its own receiver, so incoming messages go to onMessage, which runs
		// the message's execute.
		return this;
	}
}
