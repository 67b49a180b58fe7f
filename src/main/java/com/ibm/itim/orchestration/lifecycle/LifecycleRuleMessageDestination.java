package com.ibm.itim.orchestration.lifecycle;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.messaging.MessageDestination;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * Instances of this subclass represent the messaging destinations that
 * <p>
 * a JMS message may be sent to or received from and have a built in receiver to
 * handle the incoming messages.
 * <p>
 */
public class LifecycleRuleMessageDestination extends MessageDestination
{
	// Trace logger
	private static final PDLogger TRC = JLogUtil.getTraceLogger(LifecycleRuleMessageDestination.class);

	private static final String WORKFLOW_QUEUE_KEY = "enrole.messaging.workflowQueue";

	private static final String WORKFLOW_SHARED_QUEUE_KEY = "enrole.messaging.sharedWorkflowQueue";

	/**
	 * The queue name used if no queue property is specified.
	 */
	private static final String DEFAULT_QUEUE_NAME = "workflowQueue";

	/**
	 * The built-in receiver for lifecycle rule messages.
	 */
	private static final LifecycleRuleMessageReceiver LIFECYCLERULE_MESSAGE_RECEIVER = new LifecycleRuleMessageReceiver();

	/**
	 * The name of the shared queue to be used by the lifecycle rule engine.
	 *
	 * <b> The queue name will be taken from the configuration file at startup, the default queue is workflowQueue
	 * </b>
	 */
	public static String LIFECYCLERULE_SHARED_MESSAGE_MANAGER = DEFAULT_QUEUE_NAME;

	/**
	 * The name of the queue to be used by the lifecycle rule engine.
	 *
	 * <b> The queue name will be taken from the configuration file at startup. The
	 * default queue is workflowQueue
	 * </b>
	 */
	public static String LIFECYCLERULE_MESSAGE_MANAGER = DEFAULT_QUEUE_NAME;

	/**
	 * Runs once at class load. A missing property leaves the workflowQueue default, and any
	 * exception is only traced, so both names keep whatever values were set before the failure.
	 */
	static
	{
		try
		{
			/* initialize the queue names from properties */
			String workflowQueue = PropertiesManager.gInstance().getProperty("enrole", WORKFLOW_QUEUE_KEY);

			if (workflowQueue != null)
			{
				LIFECYCLERULE_MESSAGE_MANAGER = workflowQueue;
			}

			String sharedQueue = PropertiesManager.gInstance().getProperty("enrole", WORKFLOW_SHARED_QUEUE_KEY);

			if (sharedQueue != null)
			{
				LIFECYCLERULE_SHARED_MESSAGE_MANAGER = sharedQueue;
			}
		}
		catch (Exception e)
		{
			// No exception escapes this block, so a configuration error can never stop the class
			// from loading.
			TRC.exception(Level.DEBUG_MIN, LifecycleRuleMessageDestination.class.getName(), "", 
					e,
					"Failed to initialize the Lifecycle Rule message queues.");
		}
	}

	/**
	 * Constructor
	 *
	 * @param destination
	 *            LifecycleRuleMessageManager name
	 */
	public LifecycleRuleMessageDestination(String destination)
	{
		super(destination);
	}

	/**
	 * Constructs a MessageDestination instance for creating and sending messages to the
	 * LIFECYCLERULE_MESSAGE_MANAGER queue.
	 */
	public LifecycleRuleMessageDestination()
	{
		// Uses the value read at class load; a later change to LIFECYCLERULE_MESSAGE_MANAGER
		// affects only instances created after that change.
		super(LIFECYCLERULE_MESSAGE_MANAGER);
	}

	/**
	 * Returns the built-in receiver that processes the lifecycle rule messages.
	 *
	 * @return MessageReceiver
	 * @throws MessagingException
	 */
	public MessageReceiver getReceiver() throws MessagingException
	{
		// Every destination returns the same static receiver instance.
		return LIFECYCLERULE_MESSAGE_RECEIVER;
	}
}
