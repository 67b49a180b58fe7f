/*
 * Notifies the root process's requester when a workflow times out. getRecipentUsers resolves the
 * requester's distinguished name to a system user and takes that user's owner as the Person
 * recipient. A model lookup failure is logged and leaves the collection empty instead of
 * propagating. The subject is a fixed localized label. Both bodies prepend the timeout message to
 * process details built by the parent class and end with two newlines.
 */
package com.ibm.itim.workflow.notification;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.mail.workflow.WorkflowNotificationContext;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.workflow.model.ProcessParticipant;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.util.ModelObjectHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * 
 * This notification fires when a workflow times out. The requester of the
 * root process is notified.
 * 
 */
public class ProcessTimeoutNotification extends WorkflowEmailNotification {

	/**
	 * This method is invoked to generate email addressees for requester.
	 * 
	 * @return the requester's Person object. The final email address is
	 *         retrieved from this user.
	 */
	protected Collection getRecipentUsers(WorkflowNotificationContext ctx) {

		// The root process, not the current one, supplies the requester, so a subprocess timeout
		// is reported to whoever started the whole request.
		WorkflowProcess processInfo = ctx.getRootProcess();

		ArrayList userInfoCol = new ArrayList();

		ProcessParticipant requester = processInfo.getRequester();

		// Only participants of type "U", compared ignoring case, are looked up; any other type
		// gives no recipient.
		if (requester != null && requester.getType().equalsIgnoreCase("U")) {

			DistinguishedName requesterDN = requester.getDistinguishedName();

			// A null distinguished name, a null string form or an empty string skips the lookup,
			// and the result stays empty.
			if (requesterDN != null && requesterDN.getAsString() != null && requesterDN.getAsString().length() > 0) {

				try {
					SystemUserEntity user = ModelObjectHelper.getSystemUser(requesterDN);
					// The owner's directory object is cast to Person; a non-Person owner throws
					// ClassCastException, which none of the catches below handle.
					Person personInfo = (Person) user.getOwner().getDirectoryObject();
					userInfoCol.add(personInfo);
				} catch (ModelCommunicationException e) {
					// Each of the three model exceptions is logged with the distinguished name and
					// swallowed, so the notification proceeds without a recipient.
					SystemLog
							.getInstance()
							.logError(this, "Failed to retrieve requester information for " + requesterDN, e);
				} catch (ObjectNotFoundException e) {
					SystemLog
							.getInstance()
							.logError(this, "Failed to retrieve requester information for " + requesterDN, e);
				} catch (ModelIntegrityException e) {
					SystemLog
							.getInstance()
							.logError(this, "Failed to retrieve requester information for " + requesterDN, e);
				}

			}

		}
		// Holds at most one Person; it is empty when no requester could be resolved.
		return userInfoCol;
	}

	/**
	 * Generate subject line associated with the template.
	 */

	protected String getSubject(WorkflowNotificationContext context, Locale locale) {

		// The subject does not depend on the context; only the locale selects its text.
		return (I18NMessage.getMessage(locale, "Labels", "process_timeout_subject", null));
	}

	/**
	 * Generate body information for the email.
	 */

	protected String getMessage(WorkflowNotificationContext context, Locale loc) {

		// The body describes the context's current process, while recipients come from the root
		// process.
		WorkflowProcess processInfo = context.getProcess();

		StringBuffer message = new StringBuffer();

		I18NMessage msg = new I18NMessage(loc, "Labels");

		message.append(msg.getMessage("process_timeout_message") + ":" + "\n" + "\n");

		message.append(generateProcessInformation(processInfo, loc));

		message.append("\n" + "\n");

		return message.toString();

	}

	/**
	 * Generate message body, content type - HTML.
	 */

	protected String getHTMLMessage(WorkflowNotificationContext context, Locale loc) {

		WorkflowProcess processInfo = context.getProcess();

		StringBuffer message = new StringBuffer();

		I18NMessage msg = new I18NMessage(loc, "Labels");

		message.append("<SPAN  class=\"content\">" + msg.getMessage("process_timeout_message") + "</SPAN>"
				+ "\n");

		message.append(generateProcessInformationHTML(processInfo, loc));

		message.append("\n" + "\n");

		return message.toString();

	}

}
