package com.ibm.itim.mail.workflow;

/**
 * This is the data interface provided to the email template engine for new password notifications.
 * 
 */
public interface TemplateWorkflowNewPasswordContext extends WorkflowNewPasswordContext  {
	/**
	 * Gets the account userid for the account
	 * @return String - the account userid
	 */
	String getAccountUserId();
	
	/**
	 * Gets the name of the service where the account belongs
	 * @return String - the service name
	 */
	String getAccountServiceName();
	
	/**
	 * Gets the name of the service profile of the account
	 * @return String - the profile name
	 */
	String getAccountServiceProfileName();
	
	/**
	 * Gets the password of the newly set account
	 * @return String - the password
	 */
	String getAccountPassword();
	
	/**
	 * Gets name of the entity that is represented by the account
	 * @return String - name of the entity 
	 */
	String getAccountOwnerName();
	
	// password retrieval information
	String getTransactionId();  // the password retrieval transaction id
	/**
	 * This interface states no unit for this value. Templates should use the unit the
	 * implementation provides and present it alongside the retrieval URL and transaction id.
	 */
	int getPasswordExpirePeriod(); // the time before the retrieval URL expires
	String getPasswordRetrievalUrl(); // the password retrieval URL
	
}
