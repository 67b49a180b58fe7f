/*
 * A workflow-queue message destination that is its own receiver. onMessage treats every incoming
 * message as an ExtensionMessage and runs execute on it. The static initializer resolves the queue
 * names from the "enrole" properties, falling back to "workflowQueue".
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.messaging.MessageDestination;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;

public class ExtensionMessageHandler extends MessageDestination implements MessageReceiver {
	public static PDLogger ajc$interField$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$__TRC;
    
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ExtensionMessageHandler.class);

	private static final String DEFAULT_QUEUE_NAME = "workflowQueue";
    
    public static String QUEUE_NAME;
    public static String SHARED_QUEUE_NAME;

	/**
	 * Create a handler connected to the configured workflow queue. 
	 */
	public ExtensionMessageHandler() {
		// The static initializer has already set QUEUE_NAME before any constructor can run.
		super(QUEUE_NAME);
	}

    /**
     * Create a handler connected to the given destination. 
     * @param destinationName
     */
    public ExtensionMessageHandler(String destinationName) {
        super(destinationName);
    }

    public void onMessage(MessageObject mo)
    {
        ((ExtensionMessage) mo).execute();
    }


    public MessageReceiver getReceiver() throws MessagingException
    {
        // Returning itself makes the destination and its receiver one object.
        return this;
    }

    static {
        // The defaults are set first, so both names stay non-null when a lookup returns null or
        // throws.
        QUEUE_NAME = DEFAULT_QUEUE_NAME;
        SHARED_QUEUE_NAME = DEFAULT_QUEUE_NAME;
        try {
            String val = PropertiesManager.gInstance().getProperty("enrole", "enrole.messaging.workflowQueue");
            if(val != null) {
                QUEUE_NAME = val;
            }
            val = PropertiesManager.gInstance().getProperty("enrole", "enrole.messaging.sharedWorkflowQueue");
            if(val != null) {
                SHARED_QUEUE_NAME = val;
            }
        } catch (IOException ioe) {
            // The exception is logged and not rethrown, so loading the class still succeeds. Names
            // resolved before the failure keep their values. For example, if only the second
            // lookup fails, QUEUE_NAME holds the configured value and SHARED_QUEUE_NAME stays
            // "workflowQueue".
            traceLogger.exception(Level.DEBUG_MIN, ExtensionMessageHandler.class, "static", ioe, "Failed to initialize the workflow queues.");
        }
    }



}
