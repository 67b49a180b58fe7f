package com.ibm.itim.mail;

import com.ibm.itim.util.xml.objectstream.Importable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Class describing an email notification message.
 *
 * An email notification message is comprised of a group of email addresses, a subject, and two messages 
 * (one to be sent as plain text, the other to be sent as an HTML message).
 *
 * A message can also carry a tenant, a workflow topic and a locale.
 */
public class NotificationMessage implements Serializable, Importable
{
	/**
	 * All constructors leave this non-null, but setEmailAddresses can store null.
	 */
	private Collection emails = null;

	// the subject line of the email.
	private String subject = null;

	// the text message of the email.
	private String message = null;

	// the html message of the email.
	private String htmlMessage = null;

	/**
	 * The workflow topic which uses this email notification.
	 */
	private String topic = null;

	/**
	 * The locale in which the template should be loaded.
	 */
	private String locale = null;

	/**
	 * The tenant of the email template.
	 */
	private String tenant = null;

	/**
	 * Constructor that initializes internal values.
	 */
	public NotificationMessage()
	{
		// The text fields start as empty strings, while tenant, topic and locale stay null.
		this.emails = new ArrayList();
		this.subject = "";
		this.message = "";
		this.htmlMessage = "";
	}

	/**
	 * Constructor that initializes internal values.
	 *
	 * @param addresses Collection of strings representing email addresses.
	 * @param subject The subject line of the email.
	 * @param textMessage The text message of the email.
	 * @param htmlMessage The html message of the email.
	 */
	public NotificationMessage(Collection addresses, String subject, String textMessage, String htmlMessage)
	{
		if (addresses != null) {
			// The addresses are copied, so later changes to the caller's collection do not affect
			// this message. A null collection becomes an empty list.
			this.emails = new ArrayList(addresses);
		} else {
			this.emails = new ArrayList();
		}

		// Unlike the no-argument constructor, these fields may be null if the caller passes null.
		this.subject = subject;
		this.message = textMessage;
		this.htmlMessage = htmlMessage;
	}

	/**
	 * Constructor that initializes internal values.
	 *
	 * @param addresses Collection of strings representing email addresses.
	 * @param subject The subject line of the email.
	 * @param textMessage The text message of the email.
	 * @param htmlMessage The html message of the email.
	 * @param tenant The tenant of the email template to be loaded.
	 * @param topic The workflow topic that is using this email notification.
	 * @param locale The locale to load the template in.
	 */
	public NotificationMessage(Collection addresses, String subject, String textMessage, String htmlMessage,
		String tenant, String topic, String locale)
	{
		if (addresses != null) {
			this.emails = new ArrayList(addresses);
		} else {
			this.emails = new ArrayList();
		}

		this.subject = subject;
		this.message = textMessage;
		this.htmlMessage = htmlMessage;
		this.tenant = tenant;
		this.topic = topic;
		this.locale = locale;
	}

	/**
	 * Constructor that initializes internal values.
	 *
	 * @param addresses Collection of strings representing email addresses.
	 * @param subject The subject line of the email.
	 * @param textMessage The text message of the email.
	 * @param htmlMessage The html message of the email.
	 * @param tenant The tenant of the email template to be loaded.
	 * @param locale The locale to load the template in.
	 */
	public NotificationMessage(Collection addresses, String subject, String textMessage, String htmlMessage,
		String tenant, String locale)
	{
		// This constructor leaves topic null.
		if (addresses != null) {
			this.emails = new ArrayList(addresses);
		} else {
			this.emails = new ArrayList();
		}

		this.subject = subject;
		this.message = textMessage;
		this.htmlMessage = htmlMessage;
		this.tenant = tenant;
		this.locale = locale;
	}

	/**
	 * @return the emails
	 */
	public Collection getEmailAddresses()
	{
		// This returns the internal list itself, so changes made through it change this message.
		return emails;
	}

	/**
	 * @param addresses the emails to set
	 */
	public void setEmailAddresses(Collection addresses)
	{
		// This stores the caller's collection without copying it. Null is accepted.
		this.emails = addresses;
	}

	/**
	 * @return the subject
	 */
	public String getSubject()
	{
		return subject;
	}

	/**
	 * @param subject the subject to set
	 */
	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	/**
	 * @return the text message.
	 */
	public String getMessage()
	{
		return message;
	}

	/**
	 * @param textMessage the text message to set
	 */
	public void setMessage(String textMessage)
	{
		this.message = textMessage;
	}

	/**
	 * @return the HTML message.
	 */
	public String getHtmlMessage()
	{
		return htmlMessage;
	}

	/**
	 * @param htmlMessage the html message to set
	 */
	public void setHtmlMessage(String htmlMessage)
	{
		this.htmlMessage = htmlMessage;
	}

	/**
	 * @param topic The topic to send this message.
	 */
	public void setTopic(String topic)
	{
		this.topic = topic;
	}

	/**
	 * Get the name of the msg topic.
	 *
	 * @return The name of the msg topic.
	 */
	public String getTopic()
	{
		return this.topic;
	}

	/**
	 * @param locale The locale to get template in.
	 */
	public void setLocale(String locale)
	{
		this.locale = locale;
	}

	/**
	 * Get the locale of the template.
	 *
	 * @return The locale of the template.
	 */
	public String getLocale()
	{
		return this.locale;
	}

	/**
	 * @return The tenant of the template.
	 */
	public String getTenant()
	{
		return this.tenant;
	}

	/**
	 * @param tenant The tenant to send the msg topic from.
	 */
	public void setTenant(String tenant)
	{
		this.tenant = tenant;
	}

	public String toString()
	{
		// Null fields print as "null". The addresses print in the collection's own toString form.
		return "[emails: ] " + this.emails + " [subject: ] " + this.subject + " [txtmessage: ] " + this.message
			+ " [htmlmessage: ] " + this.htmlMessage + " [locale: ] " + this.locale + " [topic: ] " + this.topic + " [tenant: ] " + this.tenant;
	}
}
