/*
 * Builds audit records for reconciliation on a service. Every method records the category
 * "Reconciliation", the service as entity with its type, and the initiator; the methods differ
 * only in action and result.
 */
package com.ibm.itim.auditing.eventmodel;

/**
 * Represents a "Reconciliation" event
 */
public class ReconciliationEventInfo extends EventInfo {

	public static final String EVENT_TYPE = "Reconciliation";

	public static final String RUN = "Run";
	public static final String SET_SERVICE_RECON_PARAMS = "SetServiceReconParameters";
	public static final String SET_RECON_UNIT = "SetReconUnit";

	/**
	 * Starting a run is recorded as "SUBMITTED", while the two parameter-setting methods below
	 * record "SUCCESS".
	 */
	public void runReconciliation(String serviceName, String serviceDN, String serviceType, String initiatorName,
			String initiatorDN) {
		setITIMEventCategory(EVENT_TYPE);
		setEntityName(serviceName);
		setEntityDN(serviceDN);
		setEntityType(serviceType);
		setAction(RUN);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setResultSummary("SUBMITTED");
	}

	/**
	 * This method and setReconUnits fill the same fields; only the action constant differs.
	 */
	public void setServiceReconParams(String serviceName, String serviceDN, String serviceType, String initiatorName,
			String initiatorDN) {
		setITIMEventCategory(EVENT_TYPE);
		setEntityName(serviceName);
		setEntityDN(serviceDN);
		setEntityType(serviceType);
		setAction(SET_SERVICE_RECON_PARAMS);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setResultSummary("SUCCESS");
	}

	public void setReconUnits(String serviceName, String serviceDN, String serviceType, String initiatorName,
			String initiatorDN) {
		setITIMEventCategory(EVENT_TYPE);
		setEntityName(serviceName);
		setEntityDN(serviceDN);
		setEntityType(serviceType);
		setAction(SET_RECON_UNIT);
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setResultSummary("SUCCESS");
	}

}
