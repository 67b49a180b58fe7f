package com.ibm.itim.workflow.engine;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.messaging.MessageDestination;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * A destination for messages that are to be routed to the Workflow Queue.
 */
public class WorkflowMessageDestination extends MessageDestination
{
	/**
	 * Every destination built by the no-argument constructor uses WORKFLOW_MESSAGE_MANAGER as it
	 * stands at construction time. The static initializer below runs before any constructor, so a
	 * configured name is already in place.
	 */
	private static final String CLASS_NAME = WorkflowMessageDestination.class
			.getName();
	private static final PDLogger TRACE = JLogUtil
			.getTraceLogger(WorkflowMessageDestination.class);

	/**
	 * The default Workflow Queue name, used when the enrole properties do not
	 * set the queue names.
	 */
	private static final String DEFAULT_QUEUE_NAME = "workflowQueue";

	/**
	 * The message router instance that is used by all the workflow queues.
	 */
	private static final MessageRouter MESSAGE_ROUTER = new MessageRouter();

	/** The workflow queue property key */
	public static final String WORKFLOW_QUEUE_KEY = "enrole.messaging.workflowQueue";
	/** The shared workflow queue property key */
	public static final String WORKFLOW_SHARED_QUEUE_KEY = "enrole.messaging.sharedWorkflowQueue";

	/**
	 * The names of the workflow queue and of the shared workflow queue. These
	 * names are determined at runtime by inspecting the enrole properties for
	 * the queues. If those are not set, then they default to the
	 * DEFAULT_QUEUE_NAME definition above.
	 */
	public static String WORKFLOW_MESSAGE_MANAGER = DEFAULT_QUEUE_NAME;
	public static String WORKFLOW_SHARED_MESSAGE_MANAGER = DEFAULT_QUEUE_NAME;

	/**
	 * Initialise the workflow queue names.
	 */
	static
	{
		// A failure reading the properties is only traced at DEBUG_MIN, so class loading still
		// succeeds with the defaults. If the first lookup throws, the shared key is never read and
		// keeps the default.
		try
		{
			// query for the queue name property
			String value = PropertiesManager.gInstance().getProperty("enrole",
					WORKFLOW_QUEUE_KEY);
			// A property that is not set (null) keeps the default queue name.
			if (value != null)
			{
				WORKFLOW_MESSAGE_MANAGER = value;
			}
			value = PropertiesManager.gInstance().getProperty("enrole",
					WORKFLOW_SHARED_QUEUE_KEY);
			if (value != null)
			{
				WORKFLOW_SHARED_MESSAGE_MANAGER = value;
			}
		}
		catch (Exception e)
		{
			TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "", e,
					"Failed to initialize the workflow queues.");
		}
	}

	/**
	 * Construct a workflow message destination. This is a destination for
	 * messages that are to be routed to the given queue.
	 * 
	 * @param manager
	 *            the manager name for the queue
	 */
	public WorkflowMessageDestination(String manager)
	{
		super(manager);
	}

	/**
	 * Construct a workflow message destination. This is a destination for
	 * messages that are to be routed to the workflow queue.
	 */
	public WorkflowMessageDestination()
	{
		super(WORKFLOW_MESSAGE_MANAGER);
	}

	/**
	 * Retrieve the message receiver for this destination.
	 * 
	 * @return the message receiver for this destination
	 * @throws MessagingException
	 *             if there is an error retrieving the message receiver.
	 */
	public MessageReceiver getReceiver() throws MessagingException
	{
		// Every destination returns the same shared router, whatever manager name it was built
		// with.
		return MESSAGE_ROUTER;
	}

}
