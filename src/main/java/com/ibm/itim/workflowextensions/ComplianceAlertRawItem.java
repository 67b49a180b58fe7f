/*
 * Holds one compliance alert entry: a process id, an assignment id and the issue, account and
 * participant distinguished names, all set by the constructor and only read afterwards.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.dataservices.model.DistinguishedName;

public class ComplianceAlertRawItem {

	/**
	 * These -1 and null starting values are always overwritten, since the single constructor
	 * assigns every field.
	 */
	private long processId = -1;
	private DistinguishedName issueDN = null;	
	private long assignmentId = -1;
	private DistinguishedName accountDN = null;
	private DistinguishedName participantDN = null;




	public ComplianceAlertRawItem(long PID, DistinguishedName issueDN, long assignmentID, DistinguishedName accountDN, DistinguishedName participant){
		this.processId = PID;
		this.issueDN = issueDN;
		this.assignmentId=assignmentID;
		this.accountDN=accountDN;
		this.participantDN =participant;
	}

	public DistinguishedName getParticipant() {
		return participantDN;
	}

	public long getAssignmentId() {
		return assignmentId;
	}

	public DistinguishedName getIssueDN() {
		return issueDN;
	}

	public DistinguishedName getAccountDN() {
		return accountDN;
	}

	public long getProcessId() {
		return processId;
	}
}
