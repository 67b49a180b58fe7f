package com.ibm.itim.mail.workflow;

/**
 * This is the data interface provided to the email template engine for workorder notifications.
 * 
 */
public interface TemplateWorkflowWorkOrderContext extends WorkflowWorkOrderContext {
	/**
	 * Gets the topic associated with this notification
	 * @return String - topic associated with this notification
	 */	
	String getEmailTopic();
}
