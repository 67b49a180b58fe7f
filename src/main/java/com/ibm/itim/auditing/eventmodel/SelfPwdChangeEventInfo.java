/*
 * Builds audit records for password changes and resets that users perform on their own accounts.
 * Each record holds the account or user as entity, the initiator, the tenant as container, the
 * process id and the result "SUCCESS".
 */
package com.ibm.itim.auditing.eventmodel;

public class SelfPwdChangeEventInfo extends EventInfo {

	public static final String EVENT_TYPE = "SelfPasswordChange";

	public static final String CHANGE_PASSWORD = "ChangePassword";
	public static final String RESET_PASSWORD = "ResetPassword";

	public SelfPwdChangeEventInfo() {
		super();
	}

	public void changePasswordEventInfo(String acctName, String acctDN, String requesterName, String requesterDN,
			String tenantName, String tenantDN, Long processId) {

		setITIMEventCategory(EVENT_TYPE);
		setEntityName(acctName);
		setEntityDN(acctDN);
		setInitiatorName(requesterName);
		setInitiatorDN(requesterDN);
		setProcessId(processId);
		setAction(CHANGE_PASSWORD);
		setContainerName(tenantName);
		setContainerDN(tenantDN);
		setResultSummary("SUCCESS");
	}

	/**
	 * For a reset, the same user is recorded as both entity and initiator, so this method takes no
	 * separate requester.
	 */
	public void resetPasswordEventInfo(String userName, String userDN, String tenantName, String tenantDN,
			Long processId) {
		setITIMEventCategory(EVENT_TYPE);
		setEntityName(userName);
		setEntityDN(userDN);
		setInitiatorName(userName);
		setInitiatorDN(userDN);
		setProcessId(processId);
		setAction(RESET_PASSWORD);
		setContainerName(tenantName);
		setContainerDN(tenantDN);
		setResultSummary("SUCCESS");
	}

}
