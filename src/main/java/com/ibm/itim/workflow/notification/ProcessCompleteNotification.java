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
 * This notification fires when a workflow completes. It is only sent when a
 * requester user is present, whose person entry supplies the email address.
 * 
 */

public class ProcessCompleteNotification extends WorkflowEmailNotification {

	/**
	 * This method is invoked to generate email addressees for requester.
	 * 
	 * @return the requester's Person object. The final email address is
	 *         retrieved from this user.
	 */
	protected Collection getRecipentUsers(WorkflowNotificationContext wkCtx) {

		// An empty list is returned whenever any condition below fails or the requester lookup
		// throws, so no mail goes out.
		ArrayList userInfoCol = new ArrayList();

		WorkflowProcess processInfo = wkCtx.getProcess();

		String resultSummary = processInfo.getResult();

		int notify = processInfo.getNotificationInstructions();

		// Notify only top level process
		// Sent on failure or when the notification instruction asks for it.
		if ((processInfo.getParentProcessId() == 0) && resultSummary != null) {

			// Results SF and SW are always reported. Otherwise the process notification
			// instructions must be 1 or 3.
			if ((resultSummary.equals("SF") || resultSummary.equals("SW")) || (notify == WorkflowProcess.NOTIFY_REQUESTER || notify == WorkflowProcess.NOTIFY_BOTH)) {

				ProcessParticipant requester = processInfo.getRequester();

				// Only user participants have a person entry to mail. The type comparison is
				// case-sensitive, unlike in the timeout notification.
				if (requester != null && requester.getType().equals("U")) {

					DistinguishedName dn = requester.getDistinguishedName();

					// if dn is missing, no recipient is added.
					if (dn != null && dn.getAsString().length() > 0) {
						try {
							SystemUserEntity user = ModelObjectHelper.getSystemUser(dn);
							// The requester's owning person supplies the email address. Lookup
							// failures are logged and swallowed, so the caller just sees no
							// recipient.
							Person personInfo = (Person) user.getOwner().getDirectoryObject();
							userInfoCol.add(personInfo);
						} catch (ModelCommunicationException e) {
							SystemLog
									.getInstance()
									.logError(this, "Failed to retrieve requester information for " + dn, e);
						} catch (ObjectNotFoundException e) {
							SystemLog
									.getInstance()
									.logError(this, "Failed to retrieve requester information for " + dn, e);
						} catch (ModelIntegrityException e) {
							SystemLog
									.getInstance()
									.logError(this, "Failed to retrieve requester information for " + dn, e);
						}
					}

				}

			}

		}

		return userInfoCol;
	}

	/**
	 * Generate subject line associated with the template.
	 */
	protected String getSubject(WorkflowNotificationContext context, Locale locale) {

		WorkflowProcess processInfo = context.getProcess();

		String resultSummary = processInfo.getResult();

		boolean isFailure = false;

		// SF and SW are treated as failures. A null result counts as completion.
		if (resultSummary != null && (resultSummary.equals("SF") || resultSummary.equals("SW"))) {
			isFailure = true;
		}

		if (isFailure) {

			return I18NMessage.getMessage(locale, "Labels", "process_failed_subject", null);

		} else {

			return I18NMessage.getMessage(locale, "Labels", "completed_subject", null);

		}
	}

	/**
	 * Generate body information for the email.
	 */
	protected String getMessage(WorkflowNotificationContext context, Locale loc) {

		WorkflowProcess processInfo = context.getProcess();

		StringBuffer message = new StringBuffer();

		I18NMessage msg = new I18NMessage(loc, "Labels");

		message.append(msg.getMessage("process_completed_message") + ":" + "\n" + "\n");

		message.append(generateProcessInformation(processInfo, loc));

		return message.toString();

	}

	/**
	 * Generate message body, content type - HTML.
	 */
	protected String getHTMLMessage(WorkflowNotificationContext context, Locale loc) {

		WorkflowProcess processInfo = context.getProcess();

		StringBuffer message = new StringBuffer();

		I18NMessage msg = new I18NMessage(loc, "Labels");

		// The HTML variant omits the colon and blank lines that follow the heading in the plain
		// body.
		message.append("<SPAN  class=\"content\">" + msg.getMessage("process_completed_message") + "</SPAN>"
				+ "\n");

		message.append(generateProcessInformationHTML(processInfo, loc));

		return message.toString();

	}

}
