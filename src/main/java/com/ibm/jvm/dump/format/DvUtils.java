package com.ibm.jvm.dump.format;

import com.ibm.jvm.util.SvcdumpProperties;

import java.util.Hashtable;

/**
 * Shared state and messages of the dump tools: the session values (such as "SdffDir", "DumpDir",
 * "LibDir"), the force option, and the trace, which goes to standard error when the
 * dumpviewer.trace property is true.
 */
public class DvUtils {
	/**
	 * Static, so every tool in the process shares one set of values. Hashtable rejects null, so a
	 * null name or value throws NullPointerException.
	 */
	static Hashtable values = new Hashtable();
	static boolean force;
	/**
	 * Read once when the class loads; a later change to the property has no effect.
	 */
	static boolean tracing = SvcdumpProperties.getBooleanProperty("dumpviewer.trace", false);

	/** a session value, or null when it was never set */
	public static String getValue(String name) {
		return (String) values.get(name);
	}

	public static void setValue(String name, String value) {
		values.put(name, value);
	}

	/** a system property (or one from ~/.svcdumprc) */
	public static String getProperty(String name) {
		return SvcdumpProperties.getProperty(name);
	}

	/** whether existing files may be overwritten */
	public static boolean isForce() {
		return force;
	}

	public static void writetoTrace(String s) {
		if (tracing) {
			System.err.println(s);
		}
	}

	/** a trace line at the given level; shown on standard out as well when show is true */
	public static void trace(String s, int level, boolean show) {
		// level is not used here. show only adds a copy on standard out, and the trace copy is
		// decided by tracing alone.
		if (show) {
			System.out.println(s);
		}
		writetoTrace(s);
	}

	public static void errorMsg(String s, int code) {
		System.err.println(s);
		// The code appears only in the trace copy; the user sees just the message.
		writetoTrace(s + " (" + code + ")");
	}
}
