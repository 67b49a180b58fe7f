package com.ibm.itim.workflow.reminder;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessageDestination;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;

/**
 * A reminder message destination. A message destination is a location which messages can be sent to.
 */
public class ReminderMessageDestination extends MessageDestination {

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ReminderMessageDestination.class);
	private static final String CLASS_NAME = ReminderMessageDestination.class.getName();
	private static final String DEFAULT_MAIL_QUEUE = "enrole.messaging.mailServicesQueue";
	/**
	 * This stays at the default when the property lookup fails, is null or is empty, so every
	 * destination always has a queue name.
	 */
	private static String mailQueue = DEFAULT_MAIL_QUEUE;

	// The reminder receiver to receive this message.
	private static final ReminderReceiverDestination RECEIVER = new ReminderReceiverDestination();
	
	static {
		try {
			// This runs once when the class loads. Every later ReminderMessageDestination uses the
			// queue read here.
			mailQueue = PropertiesManager.gInstance().getProperty("enrole",
                    "enrole.messaging.mailServicesQueue");

			if (mailQueue == null || mailQueue.length() == 0) {
				mailQueue = DEFAULT_MAIL_QUEUE;
			}
		} catch (IOException e) {
			// An IOException is logged but not rethrown, so class loading still succeeds with the
			// default queue.
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"Failed to initialize the mail queue because " + e.getMessage(),e);
			SystemLog.getInstance().logError(CLASS_NAME, "static", "com.ibm.itim.workflow.reminder.NO_REMINDER_SENT");
			
		}
	}
	
	/**
	 * Creates a new reminder message destination.
	 */
	public ReminderMessageDestination() {
		// The queue name is fixed by the static block before any instance can be built.
		super(mailQueue);
	}

	/**
	 * Gets the receiver associated with this message destination.
	 * @return The receiver associated with this message destination.
	 * @throws MessagingException
	 * @see com.ibm.itim.messaging.MessageDestination#getReceiver()
	 */
	public MessageReceiver getReceiver() throws MessagingException {
		// All destinations share one receiver instance.
		return RECEIVER;
	}
	
}
