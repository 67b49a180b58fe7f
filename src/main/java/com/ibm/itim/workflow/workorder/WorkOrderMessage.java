package com.ibm.itim.workflow.workorder;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * The work order mail for the persons who read one locale: subject, text and
 * XHTML body, the persons to send it to and their locale.
 */
public class WorkOrderMessage implements Serializable {
	private String notificationSubject;
	private String notificationText;
	private String notificationXHTML;
	/**
	 * Holds only the persons who read this message's locale.
	 */
	private List persons;
	private Locale locale;

	/**
	 * The persons list is stored as given, not copied. Serializing the message needs serializable
	 * elements in that list.
	 */
	public WorkOrderMessage(String subject, String text, String xhtml, List persons, Locale locale) {
		this.notificationSubject = subject;
		this.notificationText = text;
		this.notificationXHTML = xhtml;
		this.persons = persons;
		this.locale = locale;
	}

	public String getNotificationSubject() {
		return notificationSubject;
	}

	public String getNotificationText() {
		return notificationText;
	}

	public String getNotificationXHTML() {
		return notificationXHTML;
	}

	public List getPersons() {
		return persons;
	}

	public Locale getLocale() {
		return locale;
	}
}
