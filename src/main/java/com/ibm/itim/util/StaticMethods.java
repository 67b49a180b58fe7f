package com.ibm.itim.util;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.ldap.util.DN;
import com.ibm.ldap.util.DNParserFactory;
import com.ibm.ldap.util.DNParserInterface;
import com.ibm.ldap.util.RDN;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

import javax.ejb.EJBException;

/**
 * This class is for utility static methods
 */
public class StaticMethods {

	private static final String ER_PASSWORD = "erpassword";
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(StaticMethods.class);
	private static final String PASSWORD_ATTRS_PROPERTY_FILE = "enrole";
	private static final String PASSWORD_ATTRS_PROPERTY = "password.attributes";
	/**
	 * Filled once by the static block below and only read afterwards. It stays null when the
	 * property is missing, empty or unreadable, so readers must allow for null.
	 */
	private static Set PASSWORD_ATTRS = null;

	static {
		try {
			PropertiesManager propertiesManager = PropertiesManager.gInstance();
			String attrs = propertiesManager.getProperty(PASSWORD_ATTRS_PROPERTY_FILE,
					PASSWORD_ATTRS_PROPERTY);
			if (attrs != null && attrs.length() > 0) {
				// The default StringTokenizer splits on whitespace, so the property lists names
				// separated by spaces, for example "userpassword erpin" gives two entries.
				StringTokenizer tokenizer = new StringTokenizer(attrs);
				int count = tokenizer.countTokens();
				PASSWORD_ATTRS = new HashSet(count);
				while (tokenizer.hasMoreTokens()) {
					// Names are stored in lower case so that isProtectedAttribute can match them
					// case-insensitively by lower-casing its input.
					PASSWORD_ATTRS.add(tokenizer.nextToken().toLowerCase());
				}
			} else {
				traceLogger.text(Level.DEBUG_MIN, StaticMethods.class.getName(), "static",
						"No password attributes specified");
			}
		} catch (IOException e) {
			// A failed read is only traced, not rethrown, so class loading still succeeds and only
			// the built-in erpassword name counts as protected.
			traceLogger
					.exception(
							Level.DEBUG_MIN,
							StaticMethods.class.getName(),
							"static",
							e,
							"Failed to load the configuration information from enrole. No password attributes identified.");
		}
	}

	/**
	 * convert stack trace of exception to a string
	 * 
	 * @param ex
	 *            exception
	 * @return string of exception's stack trace
	 */
	public static String stackTraceToString(Exception ex) {
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		// Closing the writer flushes it into the byte stream. Without the close the returned
		// string could be empty or cut short.
		PrintWriter writer = new PrintWriter(trace);
		ex.printStackTrace(writer);
		writer.close();

		return trace.toString();
	}

	/**
	 * Helper method to build short meaningful class names. Short meaningful
	 * class names are an abbreviated class name. The name consists of the first
	 * letter of each package of the package hierarchy of the class, plus the
	 * class name.
	 * 
	 * @param obj
	 *            the instance to determine it's class
	 * 
	 * @return the class name, or an empty string if obj is null
	 */
	public static String buildShortClassname(final Object obj) {
		if (obj == null) {
			return "";
		}
		Class cl = obj.getClass();
		String classname = buildShortClassname(cl);
		return classname;
	}

	/**
	 * Helper method to build short meaningful class names. Short meaningful
	 * class names are an abbreviated class name. The name consists of the first
	 * letter of each package of the package hierarchy of the class, plus the
	 * class name.
	 * 
	 * @param cl
	 *            the class to determine it's name
	 * 
	 * @return the class name
	 */
	public static String buildShortClassname(Class cl) {
		String name = cl.getName();
		return buildShortClassname(name);
	}

	/**
	 * Helper method to build short meaningful class names. Short meaningful
	 * class names are an abbreviated class name. The name consists of the first
	 * letter of each package of the package hierarchy of the class, plus the
	 * class name.
	 * 
	 * @param name
	 *            the class name
	 * 
	 * @return the short class name
	 */
	public static String buildShortClassname(String name) {
		StringBuffer buff = new StringBuffer();
		// The first character is always kept. An empty name throws StringIndexOutOfBoundsException
		// here.
		buff.append(name.charAt(0));
		int i;
		int j, dots;

		/* Count the number of "." in the string */
		dots = 0;
		// The loop starts at 1, so a leading dot is not counted.
		for (i = 1; i < name.length(); i++) {
			dots += name.charAt(i) == '.' ? 1 : 0;
		}

		/* Cut the String after each package letter */
		i = 1;
		j = 0;
		// Each dot is replaced by the character after it, and the scan stops after the last dot.
		// For example "com.ibm.itim.Foo" gives "c", "i", "i" and then the rest, "cii" plus "Foo",
		// so the class name is kept joined to the package letters: "ciiFoo".
		while (i < name.length() && j < dots) {
			if (name.charAt(i) == '.') {
				j++;
				// The pre-increment moves i onto the letter after the dot. The i++ below then
				// steps past that letter.
				buff.append(name.charAt(++i));
			}
			i++;
		}
		// Everything from i onward, which is the simple class name, is appended whole.
		buff.append(name.substring(i));

		return buff.toString();
	}

	/**
	 * Wrap a non runtime exception in a new EJBException, logging it first.
	 * Runtime exceptions are returned as they are.
	 * 
	 * @param e
	 *            exception
	 * @return RuntimeException
	 */
	public static RuntimeException handleExceptionInEJB(Exception e) {
		RuntimeException re = null;
		// Runtime exceptions are handed back unwrapped and are not logged here, so the caller's
		// throw keeps their original type.
		if (e instanceof RuntimeException) {
			re = (RuntimeException) e;
		} else {
			SystemLog.getInstance().logError("com.ibm.itim.util", e.getMessage(), e);
			re = new EJBException(e);

		}
		return re;
	}

	/**
	 * Returns a standardized header to append to all log messages. Given the
	 * calling object we will return a string in the following format.
	 * <p>
	 * [callingClassName]
	 * </p>
	 * The created String is ready to use in a log message.
	 * 
	 * @param callingClass
	 *            the calling object
	 * @return a string representing a standardized header for log messages.
	 */
	public static String createLogEntryHeader(Object callingClass) {
		return new StringBuffer().append("[").append(
				com.ibm.itim.util.StaticMethods.buildShortClassname(callingClass)).append("] ")
				.toString();
	}

	/**
	 * Returns a standardized header to append to all log messages. Given the
	 * class and method name we will return a string in the following format.
	 * <p>
	 * [callingClassName::callingMethodName]
	 * </p>
	 * The created String is ready to use in a log message.
	 * 
	 * @param callingClass
	 *            the calling object
	 * @param callingMethod
	 *            the calling method
	 * @return a string representing a standardized header for log messages.
	 */
	public static String createLogEntryHeader(Object callingClass, String callingMethod) {
		return new StringBuffer().append("[").append(
				com.ibm.itim.util.StaticMethods.buildShortClassname(callingClass)).append("::")
				.append(callingMethod).append("] ").toString();
	}

	/**
	 * Returns a standardized header to append to all log messages. Given the
	 * class and method name we will return a string in the following format.
	 * <p>
	 * [callingClassName::callingMethodName &lt;threadNumber&gt;]
	 * </p>
	 * The created String is ready to use in a log message.
	 * 
	 * @param callingClass
	 *            the calling object
	 * @param callingMethod
	 *            the calling method
	 * 
	 * @param threadNumber
	 *            a unique thread identification tag
	 * @return a string representing a standardized header for log messages.
	 */
	public static String createLogEntryHeader(Object callingClass, String callingMethod,
			String threadNumber) {
		return new StringBuffer().append("[").append(
				com.ibm.itim.util.StaticMethods.buildShortClassname(callingClass)).append("::")
				.append(callingMethod).append(" <").append(threadNumber).append(">").append("] ")
				.toString();
	}

	/**
	 * gets our statically defined data subdirectory. This is a spot where the
	 * various modules can write their data. The path is constructed from the
	 * data directory root followed by the workflow_systemprocess subdirectory
	 * and a trailing file separator, so all that is left to do is append the
	 * file name.
	 * 
	 * @return a path to a volume where static data should be placed.
	 */

	public static String getDataDir() {
		try {
			String dataDirBase = new String();

			// Any failure to find the data root becomes an unchecked IllegalStateException. Only
			// the message is carried over, so the cause's stack trace is lost.
			dataDirBase = PropertiesManager.gInstance().findDataDir()
					+ System.getProperty("file.separator") + "workflow_systemprocess"
					+ System.getProperty("file.separator");
			return dataDirBase;
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Convenience method for extracting the globalID from any supplied DN. We
	 * will make the following assumptions about this DN:
	 * <p>
	 * <ul>
	 * <li>
	 * The DN is well formed.</li>
	 * <li>
	 * The first RDN holds the globalID.</li>
	 * </ul>
	 * </p>
	 * 
	 * @param dn
	 *            the dn whose first RDN holds the globalID
	 * @return the attribute value of the first RDN
	 */

	public static String getGlobalID(String dn) {

		// std dn parser to help us find DN trees
		DNParserInterface dnParser = DNParserFactory.getDNParser();
		DN dnGID = dnParser.createDN(dn);
		// Only the first (leftmost) RDN is read. For "erglobalid=123,ou=x" the result is "123". An
		// empty RDN list makes get(0) throw.
		RDN gidRDN = (RDN) dnGID.getRDNList().get(0);

		return gidRDN.getAttributeValue();

	}

	/**
	 * dump the declared fields of an object
	 * 
	 * @param obj
	 *            the object to dump
	 * @param showPkgName
	 *            whether to include the package in the class name
	 * @return the class name followed by the instance and static field values,
	 *         or null if obj is null
	 */
	public static String objectToString(Object obj, boolean showPkgName) {
		if (obj == null)
			return null;
		Class cls = obj.getClass();
		Field[] fields = cls.getDeclaredFields();

		Hashtable<String, Object> variables = new Hashtable<String, Object>();
		Hashtable<String, Object> constants = new Hashtable<String, Object>();

		if (fields != null) {
			try {
				// Access is forced on private fields. If that is refused, or get fails, the
				// exception is swallowed and whatever was gathered up to that point is printed.
				AccessibleObject.setAccessible(fields, true);
				for (int i = 0; i < fields.length; i++) {
					String name = fields[i].getName();
					Object value = fields[i].get(obj);
					if (Modifier.isStatic(fields[i].getModifiers())) {
						// Hashtable rejects null values, so nulls are stored as the string "null".
						constants.put(name, value == null ? "null" : value);
					} else {
						variables.put(fields[i].getName(), value == null ? "null" : value);
					}
				}
			} catch (SecurityException e) {
			} catch (IllegalAccessException e) {
			}
		}
		String className = cls.getName();
		if (!showPkgName) {
			int index = className.lastIndexOf(".");
			if (index != -1) {
				className = className.substring(index + 1);
			}
		}
		// Hashtable iteration order is not defined, so the order of fields in the output can vary.
		return new StringBuffer().append(className).append(variables).append(constants).toString();
	}

	/**
	 * Returns the amount of memory currently used by the JVM in bytes.
	 * 
	 * @return total memory minus free memory
	 */
	public static long getUsedMemory() {
		return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}

	/**
	 * Utility to determine if an attribute is a protected attribute.
	 * 
	 * @param attrName
	 *            the name of the attribute
	 * @return true if the attribute is protected; otherwise false
	 */
	public static boolean isProtectedAttribute(String attrName) {

		// Null or blank names are never protected. Other names are trimmed and then compared
		// without regard to case.
		if (attrName == null || (attrName.trim().length() == 0)) {
			return false;
		}
		attrName = attrName.trim();
		if (attrName.equalsIgnoreCase(com.ibm.itim.util.StaticMethods.ER_PASSWORD)) {
			return true;
		} else if (PASSWORD_ATTRS != null && PASSWORD_ATTRS.contains(attrName.toLowerCase())) {
			return true;
		}
		return false;
	}

}
