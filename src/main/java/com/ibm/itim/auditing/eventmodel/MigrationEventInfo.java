/*
 * Builds audit event records for migration activity. Each method sets the Migration category, one
 * action code, the initiator's name and DN, and a "SUCCESS" result, and sets no entity, container
 * or process fields. The start and stop methods are independent setters, and nothing here checks
 * that a start comes before its stop.
 */
package com.ibm.itim.auditing.eventmodel;

public class MigrationEventInfo extends EventInfo{

	public static final String EVENT_TYPE = "Migration";
	/**
	 * Action codes written into the action field, one for each method below.
	 */
	public static final String START_IMPORT = "StartImport";
	public static final String STOP_IMPORT = "StopImport";
	public static final String START_EXPORT = "StartExport";
	public static final String STOP_EXPORT = "StopExport";
	public static final String AGENT_PROFILE_INSTALL = "AgentProfileInstall";

	public void startImportEventInfo(String initiatorName, String initiatorDN) {
		this.setITIMEventCategory(EVENT_TYPE);
		this.setAction(START_IMPORT);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setResultSummary("SUCCESS");

	}

	public void stopImportEventInfo(String initiatorName, String initiatorDN) {
		this.setITIMEventCategory(EVENT_TYPE);
		this.setAction(STOP_IMPORT);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setResultSummary("SUCCESS");
	}

	public void startExportEventInfo(String initiatorName, String initiatorDN) {
		this.setITIMEventCategory(EVENT_TYPE);
		this.setAction(START_EXPORT);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setResultSummary("SUCCESS");
	}

	public void stopExportEventInfo(String initiatorName, String initiatorDN) {
		this.setITIMEventCategory(EVENT_TYPE);
		this.setAction(STOP_EXPORT);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setResultSummary("SUCCESS");

	}

	/**
	 * Records an agent profile install under the same Migration category as imports and exports,
	 * with the same fields set.
	 */
	public void installAgentProfileEventInfo(String initiatorName, String initiatorDN) {
		this.setITIMEventCategory(EVENT_TYPE);
		this.setAction(AGENT_PROFILE_INSTALL);
		this.setInitiatorName(initiatorName);
		this.setInitiatorDN(initiatorDN);
		this.setResultSummary("SUCCESS");

	}
}
