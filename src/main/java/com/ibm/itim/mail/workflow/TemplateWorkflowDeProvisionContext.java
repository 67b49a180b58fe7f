package com.ibm.itim.mail.workflow;

/**
 * This is the data interface provided to the email template engine for deprovision action notifications.
 * 
 */
public interface TemplateWorkflowDeProvisionContext extends WorkflowDeProvisionContext {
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
	 * Gets name of the entity that is represented by the account
	 * @return String - name of the entity 
	 */
	String getAccountOwnerName();
}
