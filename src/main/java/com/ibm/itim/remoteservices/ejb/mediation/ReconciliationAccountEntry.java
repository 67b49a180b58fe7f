package com.ibm.itim.remoteservices.ejb.mediation;

/**
 * Storage for account data from the Service's representation of an account.
 *
 */


class ReconciliationAccountEntry
{
	/**
	 * identifier of the account
	 */	
	private String accountID;	
	/**
	 * account's complianceStatus
	 */
	private String policyComplianceStatus;
	/**
	 * Userid associated with account IF present
	 */
	private String userName;
	/**
	 * operation to carry out if first entry for an account user is found.
	 */
	private String operation;
	/**
	 * Recon flags in ReconEntry if needed.
	 */
	private String remarks;

	/**
	 * All fields are set only here and have no setters, so the entry cannot change after
	 * construction.
	 */
	ReconciliationAccountEntry( String accountID, String policyComplianceStatus, String userName, String operation, String remarks )
	{
		this.accountID = accountID;
		this.policyComplianceStatus = policyComplianceStatus; 
		this.userName = userName;
		this.operation = operation;
		this.remarks = remarks;
	}
	
	String getAccountID()
	{
		return accountID;
	}
	
	String getOperation()
	{
		return operation;
	}
	
	String getPolicyComplianceStatus()
	{
		return policyComplianceStatus;
	}
	
	String getRemarks()
	{
		return remarks;
	}
	
	String getUserName()
	{
		return userName;
	}
}
