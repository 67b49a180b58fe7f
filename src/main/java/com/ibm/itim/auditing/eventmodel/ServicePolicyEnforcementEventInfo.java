/*
 * Builds audit records for enforcing service policy, either on one service or globally for a
 * tenant. Both methods turn the numeric enforcement action into a name through
 * getComplianceAction. Both record a process id and the result "SUBMITTED".
 */
package com.ibm.itim.auditing.eventmodel;

/**
 * Represents a ServicePolicyEnforcement event
 *
 */
public class ServicePolicyEnforcementEventInfo extends EventInfo {

	public static final String EVENT_TYPE = "ServicePolicyEnforcement";
	public static final String GLOBAL_ENFORCEMENT = "GlobalPolicyServiceEnforcement";
	public static final String POLICY_ENFORCEMENT = "PolicyEnforcement";

	/**
	 * Action names produced by getComplianceAction. They are private, so callers see them only as
	 * the recorded action.
	 */
	private static final String MARK_NONCOMPLIANT = "MarkNonCompliant";
	private static final String SUSPEND_NONCOMPLIANT = "SuspendNonCompliant";
	private static final String CORRECT_NONCOMPLIANT = "CorrectNonCompliant";
	private static final String USE_WORKFLOW_FOR_NONCOMPLIANT = "AlertNonCompliant";
	private static final String USE_GLOBAL_SETTING = "UseGlobalSetting";

	public void enforceServicePolicyEventInfo(String serviceName, String serviceDN, String serviceType,
			int enforcementAction, Long pid, String initiatorName, String initiatorDN, String containerName,
			String containerDN) {
		setITIMEventCategory(EVENT_TYPE);
		setEntityName(serviceName);
		setEntityDN(serviceDN);
		setEntityType(serviceType);
		setProcessId(pid);
		// For example, an enforcementAction of 3 becomes "AlertNonCompliant". A value outside 0 to
		// 4 yields null, which is passed to setAction as it is.
		setAction(getComplianceAction(enforcementAction));
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(containerName);
		setContainerDN(containerDN);
		setResultSummary("SUBMITTED");
	}

	/**
	 * Global enforcement names no service entity. The entity type is set to GLOBAL_ENFORCEMENT,
	 * and tenantId and tenantDN fill the container fields.
	 */
	public void setGlobalPolicyEnforcementEventInfo(String tenantId, String tenantDN, int enforcementAction,
			Long processId, String initiatorName, String initiatorDN) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityType(GLOBAL_ENFORCEMENT);
		setProcessId(processId);
		setAction(getComplianceAction(enforcementAction));
		setInitiatorName(initiatorName);
		setInitiatorDN(initiatorDN);
		setContainerName(tenantId);
		setContainerDN(tenantDN);
		setResultSummary("SUBMITTED");

	}

	// Maps the numeric enforcement action to its audit name; null for unknown values.
	private String getComplianceAction(int compAction) {
		String strCompAction = null;

		if (compAction == 0) {
			strCompAction = MARK_NONCOMPLIANT;
		} else if (compAction == 1) {
			strCompAction = SUSPEND_NONCOMPLIANT;
		} else if (compAction == 2) {
			strCompAction = CORRECT_NONCOMPLIANT;
		} else if (compAction == 3) {
			strCompAction = USE_WORKFLOW_FOR_NONCOMPLIANT;
		} else if (compAction == 4) {
			strCompAction = USE_GLOBAL_SETTING;
		}

		return strCompAction;
	}
}
