/*
 * Measures one timed operation and renders it as an XML-like text fragment. A caller builds an
 * event with a name and an optional target, calls start() and then one of the end() methods, which
 * record wall-clock milliseconds and the JVM's free heap. toString() then turns those two
 * snapshots into durations, memory deltas and an overhead figure. The snapshots are plain fields
 * on the instance, so start() must run before end() for the differences to mean anything.
 */
package com.ibm.profiling;

public class ProfilingEvent {
	private String customData = null;
	private String eventName = null;
	private Object targetObject = null;
	private String eventId = null;
	/**
	 * Stays 0 until start() runs; if start() is skipped, timediff in toString() equals the raw end
	 * timestamp.
	 */
	private long startTime = 0;
	private long endTime = 0;
	private long startFreeMemory = 0;
	private long endFreeMemory = 0;

	private static final String BEGIN_PROFILE_ITEM = "\n<PROFILING>";
	private static final String END_PROFILE_ITEM = "\n</PROFILING>";
	private static final String BEGIN_EVENT = "\n\t<EVENT";
	private static final String END_EVENT = "\n\t</EVENT>";
	private static final String EVENT_ATTRIBUTE_STARTTIME = "\n\t\tstarttime=\"";
	private static final String EVENT_ATTRIBUTE_ENDTIME = "\n\t\tendtime=\"";
	private static final String EVENT_ATTRIBUTE_TIMEDIFF = "\n\t\ttimediff=\"";
	private static final String EVENT_CLASSNAME_NAME = "\n\t\tclassname=\"";
	private static final String EVENT_ATTRIBUTE_NAME = "\n\t\tname=\"";
	private static final String EVENT_ATTRIBUTE_FREEMEMORYDIFF = "\n\t\tfreememorydiff=\"";
	private static final String EVENT_ATTRIBUTE_FREEMEMORY = "\n\t\tfreememory=\"";
	private static final String EVENT_ATTRIBUTE_TOTALMEMORY = "\n\t\ttotalmemory=\"";
	private static final String BEGIN_OVERHEAD = "\n\t<OVERHEAD milliseconds=\"";
	private static final String END_OVERHEAD = "\" />";
	private static final String QUOTE = "\"";
	private static final String BEGIN_CUSTOM_DATA = "\n\t\t<![CDATA[";
	private static final String END_CUSTOM_DATA = "]]>";

	public ProfilingEvent(Object targetObject, String eventName) {
		this.targetObject = targetObject;
		this.eventName = eventName;
	}

	public ProfilingEvent(String eventName) {
		this.eventName = eventName;
	}

	public ProfilingEvent start() {
		this.startTime = System.currentTimeMillis();
		this.startFreeMemory = Runtime.getRuntime().freeMemory();
		return this;
	}

	public ProfilingEvent end() {
		this.endTime = System.currentTimeMillis();
		this.endFreeMemory = Runtime.getRuntime().freeMemory();
		return this;
	}

	/**
	 * Takes the same snapshot as end(), plus text that toString() wraps in a CDATA section; null
	 * or empty text adds no section.
	 */
	public ProfilingEvent end(String customData) {
		this.endTime = System.currentTimeMillis();
		this.endFreeMemory = Runtime.getRuntime().freeMemory();
		this.customData = customData;
		return this;
	}

	public String toString() {

		StringBuffer buff = new StringBuffer();
		buff.append(BEGIN_PROFILE_ITEM);
		buff.append(BEGIN_EVENT);
		// A String target is written as the class name unchanged; any other object contributes its
		// runtime class name.
		if (this.targetObject != null) {
			if (this.targetObject instanceof String) {
				buff.append(EVENT_CLASSNAME_NAME + this.targetObject.toString() + QUOTE);
			} else {
				buff.append(EVENT_CLASSNAME_NAME + this.targetObject.getClass().getName() + QUOTE);
			}
		}
		buff.append(EVENT_ATTRIBUTE_NAME + this.eventName + QUOTE);
		buff.append(EVENT_ATTRIBUTE_TIMEDIFF + (this.endTime - this.startTime) + QUOTE);
		buff.append(EVENT_ATTRIBUTE_STARTTIME + this.startTime + QUOTE);
		buff.append(EVENT_ATTRIBUTE_ENDTIME + this.endTime + QUOTE);
		// Positive means more free heap after the event. Example: 50,000,000 bytes free at start
		// and 48,500,000 at end gives -1,500,000 / 1000 = -1500.0.
		float freeMemoryDiff = (this.endFreeMemory - this.startFreeMemory) / 1000.0F;
		float totalMemory = Runtime.getRuntime().totalMemory() / 1000.0F;

		buff.append(EVENT_ATTRIBUTE_FREEMEMORYDIFF + freeMemoryDiff + QUOTE);
		buff.append(EVENT_ATTRIBUTE_FREEMEMORY + this.endFreeMemory / 1000.0F + QUOTE);
		buff.append(EVENT_ATTRIBUTE_TOTALMEMORY + totalMemory + QUOTE);
		buff.append(" >");
		if (this.customData != null && this.customData.length() > 0) {
			buff.append(BEGIN_CUSTOM_DATA + this.customData + END_CUSTOM_DATA);
		}

		buff.append(END_EVENT);

		// Overhead is the time between end() and this rendering call, outside the measured event.
		buff.append(BEGIN_OVERHEAD + (System.currentTimeMillis() - this.endTime) + END_OVERHEAD);

		return buff.toString() + END_PROFILE_ITEM;

	}

}
