package com.ibm.itim.mail;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

/**
 * Factory that creates custom email notification instances from the configuration file.
 */
public class NotificationManager
{
	/**
	 * Email notifications are sent synchronously.
	 */
	public static final String NOTIFY_SYNC = "SYNC";

	/**
	 * Email notifications are sent asynchronously.
	 */
	public static final String NOTIFY_ASYNC = "ASYNC";

	// The notification mode. Can only be one of NOTIFY_SYNC or NOTIFY_ASYNC.
	private static String notifyMode = NOTIFY_SYNC;

	private final static PDLogger traceLogger = JLogUtil.getTraceLogger(NotificationManager.class);

	/*
	 * Constructor that should not be called by the client. Clients use the static notify methods instead.
	 */
	NotificationManager()
	{
	}

	/*
	 * Static initialization block.
	 */
	static {
		// This runs once, when the class loads. Changes to enrole.mail.notify after that are not
		// seen.
		try {
			// Check the enrole.mail.notify property to determine the mode
			// that we are going to use.
			PropertiesManager pm = PropertiesManager.gInstance();
			String value = pm.getProperty("enrole", "enrole.mail.notify");

			// Only overwrite the default mode (SYNC) if we were given a good value.
			if (value != null && value.length() > 0) {
				// Any non-empty value is stored as it is. The check in notify is case-insensitive,
				// so any value other than ASYNC sends synchronously.
				notifyMode = value;
			}
		} catch (IOException except) {
			// On a read failure the mode stays SYNC.
			traceLogger.text(Level.DEBUG_MIN, NotificationManager.class.getName(), "static",
				"Failed to retrieve configuration from enrole.properties file");
		}

		traceLogger.text(Level.DEBUG_MAX, NotificationManager.class.getName(), "static",
			"Email notification is " + notifyMode);
	}

	/**
	 * Wrapper static method to call the other notify method with asynch set to whatever mode is in enrole.mail.notify.
	 *
	 * @param notificationCategory Name of the category we need to get email info for.
	 * @param context Context information used to create the notification.
	 */
	public static final void notify(String notificationCategory, Object context)
	{
		// Every exception is caught and traced here, so the caller is never told that a
		// notification failed.
		try {
			// Send the notification in the configured mode.
			notify(notificationCategory, context, notifyMode.equalsIgnoreCase(NOTIFY_ASYNC));
		} catch (Exception except) {
			traceLogger.exception(Level.DEBUG_MIN, NotificationManager.class.getName(), "notify",
				except, "Failed to create email notification class for "
				+ notificationCategory + ".");
		}
	}

	/**
	 * Create a notification for a given category. This method expects that the <code>notificationCategory</code>
	 * parameter names a property whose value is the fully qualified class name of a class implementing the
	 * {@link NotificationFactory} interface. The property is read from the enRole configuration file under the
	 * enrole section. An example of an entry is the following:
	 * <code>enrole.mail.changePassword=com.foo.mail.ChangePasswordEmail</code>
	 *
	 * This method will instantiate the corresponding class and obtain the NotificationMessage objects from it, which
	 * it will use to send the email messages.
	 *
	 * @param notificationCategory Name of the category we need to get email info for.
	 * @param context Context information used to create the notification.
	 * @param asynch true to send the messages asynchronously.
	 */
	public static final void notify(String notificationCategory, Object context, boolean asynch) throws Exception
	{
		PropertiesManager pm = PropertiesManager.gInstance();
		// The category is itself the property name. If the property is absent, Class.forName gets
		// null and throws, and the exception goes to the caller.
		String className = pm.getProperty("enrole", notificationCategory);

		// load and instantiate the configured factory class.
		Class clazz = Class.forName(className);
		// The class needs an accessible no-argument constructor. A class that does not implement
		// NotificationFactory fails here with a ClassCastException.
		NotificationFactory notifyImpl = (NotificationFactory) clazz.newInstance();

		// call the factory's method
		Collection col = notifyImpl.getNotification(context);

		// send all the messages
		for (Iterator e = col.iterator(); e.hasNext();) {
			// Each element must be a NotificationMessage. A wrong element throws and stops the
			// loop, but messages already handed to MailManager are not withdrawn.
			NotificationMessage msg = (NotificationMessage) e.next();

			if (asynch) {
				MailManager.notifyAsync(msg);
			} else {
				MailManager.notify(msg);
			}
		}
	}

	/**
	 * Gets the notification mode. See the values of <code>NOTIFY_SYNC</code> and <code>NOTIFY_ASYNC</code>.
	 *
	 * @return The mode which the mail notifier will use.
	 */
	public static final String getNotifyMode()
	{
		return notifyMode;
	}
}
