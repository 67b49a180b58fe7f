package com.ibm.itim.logging;

import com.ibm.itim.common.properties.PropertiesManager;

/**
 * This class exposes a set of convenience methods for writing log entries. Each log entry belongs to a logging category
 * and one of the following types: Debug, Information, Warning, Error, and Fatal error.
 */
public class SystemLog {
	// High-level logging categories
	public static final String ENROLE_BASE_CATEGORY = "com.ibm.itim"; //$NON-NLS-1$

	/**
	 * The value is "com.ibm.itim.security", a child of the base category.
	 */
	public static final String ENROLE_SECURITY_CATEGORY = ENROLE_BASE_CATEGORY + ".security"; //$NON-NLS-1$

	// Predefined priorities
	public static final int FATAL_ERROR = 1;

	public static final int NON_FATAL_ERROR = 2;

	/**
	 * ERROR is an alias with value 2, so entries logged as ERROR and as NON_FATAL_ERROR cannot be
	 * told apart.
	 */
	public static final int ERROR = NON_FATAL_ERROR;

	public static final int WARNING = 3;

	public static final int INFO = 4;

	/**
	 * Lower numbers are more severe, from 1 for fatal to 7 for debug. Values 5 and 6 have no named
	 * constant here.
	 */
	public static final int DEBUG_INFO = 7;

	/**
	 * This is set once by getInstance and never reset.
	 */
	private static volatile SystemLog theInstance = null;

	/**
	 * This defaults to true. In this class only setTraceExceptions and getTraceExceptions read or
	 * write it.
	 */
	private boolean traceExceptions = true;

	// Log provider instance
	private LogProvider logProvider = null;

	// Hidden constructor
	private SystemLog() {
		// Get log provider for this session
		try {
			// Access the log provider
			String className = PropertiesManager.gInstance().getProperty("enrole",
				"enrole.logging.provider");

			// A missing or empty property selects JLogProvider by class name, so configuration is
			// optional.
			if (className == null || className.length() == 0) {
				className = "com.ibm.itim.logging.JLogProvider";
			}

			// Create log provider instance
			logProvider = (LogProvider) Class.forName(className).newInstance();
		} catch (ClassNotFoundException except) {
			// Fall back to the JLog provider when the configured class cannot be found
			System.err.println("Invalid setting for enrole.logging.provider in enRole.properties."
					+ " JLOG toolkit will be used for logging.");
			// Only a class that cannot be found prints a notice to stderr. The explicit
			// JLogProvider here keeps logProvider non-null.
			logProvider = new JLogProvider();
		} catch (Exception except) {
			// Any other failure falls back to JLogProvider without a notice. This includes an
			// instantiation or access error, a ClassCastException when the class does not
			// implement LogProvider, and a failure to read the properties.
			logProvider = new JLogProvider();
		}
	}

	/**
	 * Obtain reference to active SystemLog object
	 *
	 * @return Reference to active SystemLog
	 */
	public static SystemLog getInstance() {
		// The instance is created lazily on first call. Two threads that both see null here create
		// only one SystemLog, because the second one checks again while holding the lock.
		if (theInstance == null) {
			// Allocate new SystemLog object
			synchronized ((systemLogClass == null) ? (systemLogClass = classForName("com.ibm.itim.logging.SystemLog")) : systemLogClass) {
				// This second check is what stops a thread that waited for the lock from replacing
				// the instance the first thread already built.
				if (theInstance == null) {
					// If the constructor fails to load the configured provider, it falls back to
					// JLogProvider, so the stored instance always has a provider.
					theInstance = new SystemLog();
				}
			}
		}
		return theInstance;
	}

	/**
	 * Write debug message to system log for specified object. This method predefines the category to the given source
	 * object's class name.
	 *
	 * @param sourceObject The object posting the message. It is used to determine the logging category and is
	 * written to the log.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 */

	public void logDebug(Object sourceObject, Object messageObject) {
		// This delegates with a null throwable, so nothing is traced.
		logDebug(sourceObject, messageObject, null);
	}

	/**
	 * Write debug message to system log for specified object. This method predefines the category to the given source
	 * object's class name.
	 *
	 * @param sourceObject The object posting the message. It is used to determine the logging category and is
	 * written to the log.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 * @param throwable If set, this exception is traced.
	 */
	public void logDebug(Object sourceObject, Object messageObject, Throwable throwable) {
		// For the object overloads, the provider derives the category from sourceObject. The
		// object itself is passed as the source, and the method name is left empty.
		logProvider.logText(DEBUG_INFO, logProvider.toCategory(sourceObject), sourceObject, "",
			messageObject, throwable);
	}

	/**
	 * Write debug message to system log for specified category.
	 *
	 * @param category The logging category.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 */
	public void logDebug(String category, Object messageObject) {
		// The String type of category picks the category overload. A String passed as sourceObject
		// would land here instead of the object overload.
		logDebug(category, messageObject, null);
	}

	/**
	 * Write debug message to system log for specified category.
	 *
	 * @param category The logging category.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 * @param throwable If set, this exception is traced.
	 */
	public void logDebug(String category, Object messageObject, Throwable throwable) {
		// The category overloads have no source object, so empty strings stand in for both the
		// source and the method name.
		logProvider.logText(DEBUG_INFO, category, "", "", messageObject, throwable); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Write information message to system log for specified object. This method predefines the category to the given
	 * source object's class name.
	 *
	 * @param sourceObject The object posting the message. It is used to determine the logging category and is
	 * written to the log.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 */
	public void logInformation(Object sourceObject, Object messageObject) {
		// This does the same as the three-argument form with a null throwable, but calls the
		// provider directly.
		logProvider.logText(INFO, logProvider.toCategory(sourceObject), sourceObject, "",
			messageObject, null);
	}

	/**
	 * Write information message to system log for specified object. This method predefines the category to the given
	 * source object's class name.
	 *
	 * @param sourceObject The object posting the message. It is used to determine the logging category and is
	 * written to the log.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 * @param throwable If set, this exception is traced.
	 */
	public void logInformation(Object sourceObject, Object messageObject, Throwable throwable) {
		logProvider.logText(INFO, logProvider.toCategory(sourceObject), sourceObject, "",
			messageObject, throwable);
	}

	/**
	 * Write predefined information message to system log for specified object.
	 *
	 * @param sourceObject The object posting the message. It is used to determine the logging category.
	 * @param srcMethod The name of the method posting the message.
	 * @param messageKey The resource key of the predefined message.
	 */
	public void logInformation(Object sourceObject, String srcMethod, String messageKey) {
		// The four arguments resolve to the Object[] overload, because sourceObject is typed
		// Object and cannot match the String category form.
		logInformation(sourceObject, srcMethod, messageKey, null);
	}

	/**
	 * Write predefined information message to system log for specified object.
	 *
	 * @param sourceObject The object posting the message. It is used to determine the logging category.
	 * @param srcMethod The name of the method posting the message.
	 * @param messageKey The resource key of the predefined message.
	 * @param args Optional replacement parameters for the predefined message. The array should contain references to
	 * Java objects. These elements override the corresponding entries in the message string specified by a pattern
	 * containing {0}, {1}, etc.
	 */
	public void logInformation(Object sourceObject, String srcMethod, String messageKey, Object[] args) {
		// logMessage takes a resource key, which the provider resolves. logText takes the message
		// object as given.
		logProvider.logMessage(INFO, logProvider.toCategory(sourceObject), sourceObject, srcMethod,
			messageKey, args);
	}

	/**
	 * Write information message to system log for specified category.
	 *
	 * @param category The logging category.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 */
	public void logInformation(String category, Object messageObject) {
		logProvider.logText(INFO, category, "", "", messageObject, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Write information message to system log for specified category.
	 *
	 * @param category The logging category.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 * @param throwable If set, this exception is traced.
	 */
	public void logInformation(String category, Object messageObject, Throwable throwable) {
		logProvider.logText(INFO, category, "", "", messageObject, throwable); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Write predefined information message to system log for specified category.
	 *
	 * @param category The logging category.
	 * @param sourceObject The object posting the message.
	 * @param srcMethod The name of the method posting the message.
	 * @param messageKey The resource key of the predefined message.
	 */
	public void logInformation(String category, Object sourceObject, String srcMethod,
							String messageKey) {
		// With five arguments this resolves to the category form, which passes null args.
		logInformation(category, sourceObject, srcMethod, messageKey, null);
	}

	/**
	 * Write predefined information message to system log for specified category.
	 *
	 * @param category The logging category.
	 * @param sourceObject The object posting the message.
	 * @param srcMethod The name of the method posting the message.
	 * @param messageKey The resource key of the predefined message.
	 * @param args Optional replacement parameters for the predefined message. The array should contain references to
	 * Java objects. These elements override the corresponding entries in the message string specified by a pattern
	 * containing {0}, {1}, etc.
	 */
	public void logInformation(String category, Object sourceObject, String srcMethod,
							String messageKey, Object[] args) {
		logProvider.logMessage(INFO, category, sourceObject, srcMethod, messageKey, args);
	}

	/**
	 * Write warning message to system log for specified object. This method predefines the category to the given
	 * source object's class name.
	 *
	 * @param sourceObject The object posting the message. It is used to determine the logging category and is
	 * written to the log.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 */
	public void logWarning(Object sourceObject, Object messageObject) {
		logProvider.logText(WARNING, logProvider.toCategory(sourceObject), sourceObject, "",
			messageObject, null);
	}

	/**
	 * Write warning message to system log for specified object. This method predefines the category to the given
	 * source object's class name.
	 *
	 * @param sourceObject The object posting the message. It is used to determine the logging category and is
	 * written to the log.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 * @param throwable If set, this exception is traced.
	 */
	public void logWarning(Object sourceObject, Object messageObject, Throwable throwable) {
		logProvider.logText(WARNING, logProvider.toCategory(sourceObject), sourceObject, "",
			messageObject, throwable);
	}

	/**
	 * Write predefined warning message to system log for specified object.
	 *
	 * @param sourceObject The object posting the message. It is used to determine the logging category.
	 * @param srcMethod The name of the method posting the message.
	 * @param messageKey The resource key of the predefined message.
	 */
	public void logWarning(Object sourceObject, String srcMethod, String messageKey) {
		// Like logInformation, this resolves to the (Object, String, String, Object[]) overload.
		logWarning(sourceObject, srcMethod, messageKey, null);
	}

	/**
	 * Write predefined warning message to system log for specified object.
	 *
	 * @param sourceObject The object posting the message. It is used to determine the logging category.
	 * @param srcMethod The name of the method posting the message.
	 * @param messageKey The resource key of the predefined message.
	 * @param args Optional replacement parameters for the predefined message. The array should contain references to
	 * Java objects. These elements override the corresponding entries in the message string specified by a pattern
	 * containing {0}, {1}, etc.
	 */
	public void logWarning(Object sourceObject, String srcMethod, String messageKey, Object[] args) {
		logProvider.logMessage(WARNING, logProvider.toCategory(sourceObject), sourceObject,
			srcMethod, messageKey, args);
	}

	/**
	 * Write warning message to system log for specified category.
	 *
	 * @param category The logging category.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 */
	public void logWarning(String category, Object messageObject) {
		logProvider.logText(WARNING, category, "", "", messageObject, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Write warning message to system log for specified category.
	 *
	 * @param category The logging category.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 * @param throwable If set, this exception is traced.
	 */
	public void logWarning(String category, Object messageObject, Throwable throwable) {
		logProvider.logText(WARNING, category, "", "", messageObject, throwable); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Write predefined warning message to system log for specified category.
	 *
	 * @param category The logging category.
	 * @param sourceObject The object posting the message.
	 * @param srcMethod The name of the method posting the message.
	 * @param messageKey The resource key of the predefined message.
	 */
	public void logWarning(String category, Object sourceObject, String srcMethod,
						String messageKey) {
		// This resolves to the five-argument category overload with null args.
		logWarning(category, sourceObject, srcMethod, messageKey, null);
	}

	/**
	 * Write predefined warning message to system log for specified category.
	 *
	 * @param category The logging category.
	 * @param sourceObject The object posting the message.
	 * @param srcMethod The name of the method posting the message.
	 * @param messageKey The resource key of the predefined message.
	 * @param args Optional replacement parameters for the predefined message. The array should contain references to
	 * Java objects. These elements override the corresponding entries in the message string specified by a pattern
	 * containing {0}, {1}, etc.
	 */
	public void logWarning(String category, Object sourceObject, String srcMethod,
						String messageKey, Object[] args) {
		logProvider.logMessage(WARNING, category, sourceObject, srcMethod, messageKey, args);
	}

	/**
	 * Write error message (a non-fatal error) to system log for specified object. This method predefines the category
	 * to the given source object's class name.
	 *
	 * @param sourceObject The object posting the message. It is used to determine the logging category and is
	 * written to the log.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 */
	public void logError(Object sourceObject, Object messageObject)

	{
		// FATAL_ERROR is separate from NON_FATAL_ERROR. Use logFatal for priority 1.
		logProvider.logText(
			NON_FATAL_ERROR, logProvider.toCategory(sourceObject), sourceObject, "", messageObject, null); //$NON-NLS-1$
	}

	/**
	 * Write error message (a non-fatal error) to system log for specified object. This method predefines the category
	 * to the given source object's class name.
	 *
	 * @param sourceObject The object posting the message. It is used to determine the logging category and is
	 * written to the log.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 * @param throwable If set, this exception is traced.
	 */
	public void logError(Object sourceObject, Object messageObject, Throwable throwable) {
		logProvider.logText(NON_FATAL_ERROR, logProvider.toCategory(sourceObject), sourceObject, "",
			messageObject, throwable);
	}

	/**
	 * Write predefined error message to system log for specified object.
	 *
	 * @param sourceObject The object posting the message. It is used to determine the logging category.
	 * @param srcMethod The name of the method posting the message.
	 * @param messageKey The resource key of the predefined message.
	 */
	public void logError(Object sourceObject, String srcMethod, String messageKey) {
		// This resolves to the Object[] overload because the first argument is typed Object.
		logError(sourceObject, srcMethod, messageKey, null);
	}

	/**
	 * Write predefined error message to system log for specified object.
	 *
	 * @param sourceObject The object posting the message. It is used to determine the logging category.
	 * @param srcMethod The name of the method posting the message.
	 * @param messageKey The resource key of the predefined message.
	 * @param args Optional replacement parameters for the predefined message. The array should contain references to
	 * Java objects. These elements override the corresponding entries in the message string specified by a pattern
	 * containing {0}, {1}, etc.
	 */
	public void logError(Object sourceObject, String srcMethod, String messageKey, Object[] args) {
		logProvider.logMessage(NON_FATAL_ERROR, logProvider.toCategory(sourceObject), sourceObject,
			srcMethod, messageKey, args);
	}

	/**
	 * Write error message (a non-fatal error) to system log for specified category.
	 *
	 * @param category The logging category.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 */
	public void logError(String category, Object messageObject) {
		logProvider.logText(NON_FATAL_ERROR, category, "", "", messageObject, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Write error message (a non-fatal error) to system log for specified category.
	 *
	 * @param category The logging category.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 * @param throwable If set, this exception is traced.
	 */
	public void logError(String category, Object messageObject, Throwable throwable) {
		logProvider.logText(NON_FATAL_ERROR, category, "", "", messageObject, throwable); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Write predefined error message to system log for specified category.
	 *
	 * @param category The logging category.
	 * @param sourceObject The object posting the message.
	 * @param srcMethod The name of the method posting the message.
	 * @param messageKey The resource key of the predefined message.
	 */
	public void logError(String category, Object sourceObject, String srcMethod, String messageKey) {
		logError(category, sourceObject, srcMethod, messageKey, null);
	}

	/**
	 * Write predefined error message to system log for specified category.
	 *
	 * @param category The logging category.
	 * @param sourceObject The object posting the message.
	 * @param srcMethod The name of the method posting the message.
	 * @param messageKey The resource key of the predefined message.
	 * @param args Optional replacement parameters for the predefined message. The array should contain references to
	 * Java objects. These elements override the corresponding entries in the message string specified by a pattern
	 * containing {0}, {1}, etc.
	 */
	public void logError(String category, Object sourceObject, String srcMethod,
						String messageKey, Object[] args) {
		logProvider.logMessage(NON_FATAL_ERROR, category, sourceObject, srcMethod, messageKey, args);
	}

	/**
	 * Write fatal error message to system log for specified object. This method predefines the category to the given
	 * source object's class name.
	 *
	 * @param sourceObject The object posting the message. It is used to determine the logging category and is
	 * written to the log.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 */
	public void logFatal(Object sourceObject, Object messageObject) {
		logProvider.logText(FATAL_ERROR, logProvider.toCategory(sourceObject), sourceObject, "",
			messageObject, null);
	}

	/**
	 * Write fatal error message to system log for specified object. This method predefines the category to the given
	 * source object's class name.
	 *
	 * @param sourceObject The object posting the message. It is used to determine the logging category and is
	 * written to the log.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 * @param throwable If set, this exception is traced.
	 */
	public void logFatal(Object sourceObject, Object messageObject, Throwable throwable) {
		logProvider.logText(FATAL_ERROR, logProvider.toCategory(sourceObject), sourceObject, "",
			messageObject, throwable);
	}

	/**
	 * Write fatal error message to system log for specified category.
	 *
	 * @param category The logging category.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 */
	public void logFatal(String category, Object messageObject) {
		logProvider.logText(FATAL_ERROR, category, "", "", messageObject, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Write fatal error message to system log for specified category.
	 *
	 * @param category The logging category.
	 * @param messageObject The message to be logged. It can be any Java object, although typically it is a String.
	 * @param throwable If set, this exception is traced.
	 */
	public void logFatal(String category, Object messageObject, Throwable throwable) {
		logProvider.logText(FATAL_ERROR, category, "", "", messageObject, throwable); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Get logging threshold for specified object.
	 *
	 * @param sourceObject The object whose class determines the logging category.
	 */
	public int getPriorityLevel(Object sourceObject) {
		// The threshold is looked up by the category derived from the object, so objects of the
		// same class share it.
		return getPriorityLevel(logProvider.toCategory(sourceObject));
	}

	/**
	 * Get logging threshold for specified category.
	 *
	 * @param category The logging category.
	 */
	public int getPriorityLevel(String category) {
		// The false flag is passed unchanged to the provider.
		return logProvider.getPriorityLevel(category, false);
	}

	/**
	 * Set logging level for specified object. This method predefines the category to the given source object's class
	 * name.
	 *
	 * @param sourceObject The object whose class determines the logging category.
	 * @param priority Level of information to be written to Trace log
	 */
	public void setPriorityLevel(Object sourceObject, int priority) {
		setPriorityLevel(logProvider.toCategory(sourceObject), priority);
	}

	/**
	 * Set logging level for specified category.
	 *
	 * @param category The logging category.
	 * @param priority Level of information to be written to Trace log
	 */
	public void setPriorityLevel(String category, int priority) {
		// A change applies to the whole category, so it affects every caller mapped to that
		// category.
		logProvider.setPriorityLevel(category, priority, false);
	}

	/**
	 * Sets whether exceptions are traced or not.
	 *
	 * @param set true if exceptions are to be traced.
	 */
	public void setTraceExceptions(boolean set) {
		traceExceptions = set;
	}

	/**
	 * Returns whether exceptions are traced or not.
	 *
	 * @return true if exceptions are to be traced.
	 */
	public boolean getTraceExceptions() {
		return traceExceptions;
	}

	// Cached class object used as the lock in getInstance
	static Class systemLogClass;

	/**
	 * This turns the checked ClassNotFoundException into NoClassDefFoundError. That lets the call
	 * sit inside the synchronized expression in getInstance, which cannot throw a checked
	 * exception.
	 */
	static Class classForName(String className) {
		try {
			Class result = Class.forName(className);
			return result;
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
