/*
 * Records start and stop of the system as audit events, setting only the "RuntimeEvent" category
 * and a start or stop action, with no entity, initiator or result.
 */
package com.ibm.itim.auditing.eventmodel;

/**
 * Starting/stopping of ITIM is treated as an event.
 */
public class RuntimeEventInfo extends EventInfo {

	public static final String EVENT_TYPE = "RuntimeEvent";

	public static final String START_ITIM = "StartITIM";
	public static final String STOP_ITIM = "StopITIM";

	public RuntimeEventInfo() {
	}

	public void startITIMEventInfo() {
		setITIMEventCategory(EVENT_TYPE);
		setAction(START_ITIM);
	}

	public void stopITIMEventInfo() {
		setITIMEventCategory(EVENT_TYPE);
		setAction(STOP_ITIM);
	}

}
