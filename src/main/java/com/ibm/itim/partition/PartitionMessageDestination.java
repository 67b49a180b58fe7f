package com.ibm.itim.partition;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessageDestination;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.workflow.engine.WorkflowMessageDestination;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;

/**
 * Defines the destination (e.g., a queue or topic).
 * 
 */
public class PartitionMessageDestination extends MessageDestination {
	/** The Trace Logger instance used to log debug statements from this class. */
	private static final PDLogger trace = JLogUtil.getTraceLogger(PartitionMessageDestination.class);
	
	/** Property key holding the name of the partitioning queue. */
	private final static String PARTITIONING_QUEUE_KEY = "enrole.messaging.partitioningServiceQueue";

	/** Default partitioning queue name used by the partitioning system. */
	private static String PARTITIONING_QUEUE = "partitioningServiceQueue";
        
    static {
        // The lookup runs once per class load; every destination created afterwards uses the same
        // queue name.
        try {
            PARTITIONING_QUEUE = PropertiesManager.gInstance().getProperty("enrole",PARTITIONING_QUEUE_KEY);
        }
        catch (IOException ioe) {
            // On an IOException the default queue name "partitioningServiceQueue" is kept, so
            // messages still go to a queue instead of the class failing to load.
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN,PartitionMessageDestination.class,"static_initializer",ioe, "Could not lookup name of the partitioning queue");                                                        
            }
            SystemLog.getInstance().logError(WorkflowMessageDestination.class.getName(),
                    "Failed to initialize the partitioning queues", ioe);            
        }
    }

	/**
	 * The queue name is fixed at class load, so a property change takes effect only after the
	 * class is loaded again.
	 */
	public PartitionMessageDestination() {
		super(PARTITIONING_QUEUE);
	}
	/**
	 * A new receiver is created on every call.
	 */
	public MessageReceiver getReceiver() 
		throws MessagingException {
		return new PartitionMessageReceiver();
	}
	
}
