package com.ibm.itim.mail.workflow;

/**
 * This is the data interface provided to the email template engine for manual activity notifications.
 * 
 */
public interface TemplateWorkflowManualActivityContext extends WorkflowManualActivityContext  {
	/**
	 *  Gets the notification subject for use in an email message
	 * @return String - the notification subject 
	 */
	String getNotificationSubject();
	
	/**
	 * Gets the notification text for use in an email message. This is a text version of the notification content.
	 * @return String - the notification content (text format)
	 * @see #getNotificationXHTML()
	 */
	String getNotificationText();
	
	/**
	 * Gets the notification text for use in an email message. This is an XHTML version of the notification content.
	 * @return String - the notification content (XHTML format)
	 * @see #getNotificationText()
	 */
	String getNotificationXHTML();

	/**
	 * Gets the topic associated with this notification
	 * @return String - topic associated with this notification
	 */
	String getEmailTopic();
	
}
