/*
 * Collects work-order recipients and supplies plain-text content for the base class's
 * one-message-per-locale flow. getRecipentUsers walks every message in the work-order context and
 * pairs each e-mail address of each person with that message's locale. getUserEmails then folds
 * those Recipient objects into a map from locale to a set of addresses. The base getNotification
 * calls getSubject and getMessage with each of those locales. Both HTML hooks here return null, so
 * no HTML body is produced.
 */
package com.ibm.itim.workflow.notification;

import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.mail.NotificationFactory;
import com.ibm.itim.mail.itim.Recipient;
import com.ibm.itim.mail.workflow.WorkflowNotificationContext;
import com.ibm.itim.mail.workflow.WorkflowWorkOrderContext;
import com.ibm.itim.workflow.workorder.WorkOrderMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WorkOrderNotification
		extends WorkflowEmailNotification implements NotificationFactory {

	/**
	 * Get user's emails
	 */
	protected Collection getRecipentUsers( WorkflowNotificationContext wkCtx ) {
		// The context must be a WorkflowWorkOrderContext, or this cast throws ClassCastException.
		WorkflowWorkOrderContext woCtx = (WorkflowWorkOrderContext) wkCtx;
		
		ArrayList recipients = new ArrayList();

		WorkOrderMessage message = null;
		for (Iterator messageIterator = woCtx.getMessages().iterator();
		messageIterator.hasNext(); ) {
			// Every address found for this message's persons is tagged with this message's locale,
			// not with a locale stored on the person.
			message = (WorkOrderMessage) messageIterator.next();

			Iterator personIterator = message.getPersons().iterator();
			while (personIterator.hasNext()) {
				Object personObject = personIterator.next();
				
				Collection mails = null;
				// A person may arrive as a PersonEntity, which is unwrapped through
				// getDirectoryObject and cast to Person, or as a Person directly; any other object
				// leaves mails null and is skipped.
				if (personObject instanceof PersonEntity) {
					PersonEntity personEntity = (PersonEntity) personObject;
					mails =	((Person) personEntity.getDirectoryObject()).getMails(); 
				} else if (personObject instanceof Person) {
					mails = ((Person) personObject).getMails();
				}
				
				// A person with no addresses adds nothing. An address listed under two messages
				// produces two Recipient objects here, and these collapse only if both share a
				// locale in getUserEmails.
				if ((mails != null) && (mails.size() != 0)) {
					for (Iterator userEmailIterator = mails.iterator(); userEmailIterator.hasNext(); ) {
						Recipient recipient = new Recipient(
								(String) userEmailIterator.next(), message.getLocale());
						recipients.add(recipient);
					}
				}
			}
		} // for each message in messages

		return recipients;
	} // getRecipentUsers
	
	/**
	 * Get the html formatted email body.
	 */
	protected String getHTMLMessage(WorkflowNotificationContext context, Locale locale) {
		// Returning null here means no HTML content comes from this class.
		return null;
	}
	
	/**
	 * Get the email subject of the notification
	 */
	protected String getSubject(WorkflowNotificationContext context, Locale locale) {
		WorkflowWorkOrderContext woCtx =
			(WorkflowWorkOrderContext) context;
		
		// The locale is a key produced by getUserEmails, which is the locale of one of the
		// context's messages.
		return woCtx.getMessage( locale ).getNotificationSubject();
	}
	/**
	 * Get the email body.
	 */
	protected String getMessage(WorkflowNotificationContext context, Locale locale) {
		WorkflowWorkOrderContext woCtx =
			(WorkflowWorkOrderContext) context;
		
		return woCtx.getMessage( locale ).getNotificationText();
	}
	/**
	 * no HTML message; do not use the default
	 */
	protected String generateHTMLMessage(String msgTemplate, WorkflowNotificationContext wkCtx,
			Locale locale, String resourceBundle) {
		// A null HTML body is handed to NotificationMessage for every locale.
		return null;
	}

	/**
	 * Group user's emails by their locales.
	 */
	protected Map getUserEmails(Collection userCol){
		// Overrides the base version: it expects Recipient elements rather than Person, and it
		// keeps each recipient's locale as it is, without the installed-language fallback. For
		// example, two recipients a@x with fr and a@x with fr give {fr=[a@x]}.
		Map localeMailMap = new HashMap();
		
		for(Iterator recipientIt = userCol.iterator(); recipientIt.hasNext();) {
			Recipient rec = (Recipient) recipientIt.next();
			Set mailSet = (Set) localeMailMap.get(rec.getLocale());
			if (mailSet != null) {
				mailSet.add(rec.getEmail());
			} else { 
				mailSet = new HashSet();
				mailSet.add(rec.getEmail());
				
				localeMailMap.put(rec.getLocale(), mailSet);
			}
		} // for each recipient in userCol
		
		return localeMailMap;
	} // getUserEmails
} // class WorkOrderNotification
