/*
 * Builds the email for a manual activity's pending work item: recipients, a subject carrying the
 * work item id, a plain-text body, an HTML body, and hidden form fields for logon. Each overriding
 * method casts the generic context to WorkflowManualActivityContext, so passing any other context
 * type throws ClassCastException. The HTML body wraps the plain text, so both forms share
 * generateWorkItemMessage. For a subprocess, that body adds the parent's details from
 * getParentRequestInfo. All labels come from the "Labels" bundle for the given locale.
 */
package com.ibm.itim.workflow.notification;

import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.mail.workflow.WorkflowManualActivityContext;
import com.ibm.itim.mail.workflow.WorkflowNotificationContext;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.text.Editor;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.WorkItem;
import com.ibm.itim.workflow.model.WorkflowProcess;

import java.util.Collection;
import java.util.Locale;

public class PendingWorkNotification extends WorkflowEmailNotification {

	protected Collection getRecipentUsers(WorkflowNotificationContext ctx) {

		WorkflowManualActivityContext wkCtx = (WorkflowManualActivityContext) ctx;

		// Recipients are the manual activity's notification participants, exactly as the context
		// returns them.
		return wkCtx.getNotificationParticipant();

	}

	protected String getSubject(WorkflowNotificationContext context, Locale locale) {

		WorkflowManualActivityContext wkCtx = (WorkflowManualActivityContext) context;
		WorkItem winfo = wkCtx.getWorkitem();

		I18NMessage msg = new I18NMessage(locale, "Labels");

		String subject;
		// The work item id is passed as its decimal string, e.g. 1234 becomes "1234", as the only
		// argument of the pending_workitem_subject label.
		Object[] args = { Long.toString(winfo.getId()) };
		subject = msg.getMessage("pending_workitem_subject", args);

		return subject;

	}

	protected String getMessage(WorkflowNotificationContext context, Locale locale) {

		WorkflowManualActivityContext wkCtx = (WorkflowManualActivityContext) context;
		return generateWorkItemMessage(wkCtx, locale);

	}

	protected String getHTMLMessage(WorkflowNotificationContext context, Locale locale) {

		StringBuffer message = new StringBuffer();

		// PRE keeps the plain text's line breaks and padded label columns when the mail is shown
		// as HTML.
		message.append("\n\n<PRE>\n");

		message.append(getMessage(context, locale));

		message.append("\n</PRE>\n\n");

		return message.toString();

	}

	protected String getLogonParams(WorkflowNotificationContext context, Locale locale) {

		WorkflowManualActivityContext wkCtx = (WorkflowManualActivityContext) context;
		WorkflowProcess pinfo = wkCtx.getProcess();
		WorkItem winfo = wkCtx.getWorkitem();
		Activity info = wkCtx.getActivity();
		String rtype = info.getActivitySubType();
		
		// A null subtype yields an empty string, so no hidden fields are emitted at all.
		if (rtype == null) {
			return ("");
		}
		
		StringBuffer logonparms = new StringBuffer();
		
		// This match is case-sensitive, unlike generateWorkItemMessage, which ignores case;
		// "approval" in lower case therefore falls to the last branch.
		if (rtype.equals("APPROVAL")) {
			logonparms.append(
						"<INPUT TYPE=HIDDEN NAME=processID VALUE=\"" + pinfo.getId() + "\">" + "\n");
			logonparms.append( "\t\t<INPUT TYPE=HIDDEN NAME=firstPage VALUE=\"reqapproval.jsp\">" + "\n");
			logonparms.append("\t\t<INPUT TYPE=HIDDEN NAME=workItemID VALUE=\"" + winfo.getId() + "\">" + "\n");
		} else if (rtype.equals("RFI")) {
			logonparms.append("<INPUT TYPE=HIDDEN NAME=processID VALUE=\"" + pinfo.getId() + "\">" + "\n");
			logonparms.append("\t\t<INPUT TYPE=HIDDEN NAME=firstPage VALUE=\"request_for_input\">" + "\n");
			logonparms.append("\t\t<INPUT TYPE=HIDDEN NAME=workItemID VALUE=\"" + winfo.getId() + "\">" + "\n");
		} else {
			// Any other subtype gets only the process and work item ids, with no firstPage field.
			logonparms.append("<INPUT TYPE=HIDDEN NAME=processID VALUE=\"" + pinfo.getId() + "\">" + "\n");
			logonparms.append("\t\t<INPUT TYPE=HIDDEN NAME=workItemID VALUE=\"" + winfo.getId() + "\">" + "\n");
		}

		return (logonparms.toString());
	}

	/**
	 * Builds the body in a fixed order: an optional subtype header, then description,
	 * requested-for, subject, optional creation time and process reference, and finally either the
	 * parent block or the requested-by line.
	 */
	private String generateWorkItemMessage(WorkflowManualActivityContext wkCtx, Locale loc) {

		Activity actinfo = wkCtx.getActivity();

		WorkItem winfo = wkCtx.getWorkitem();
		WorkflowProcess pinfo = wkCtx.getProcess();

		SystemLog.getInstance().logInformation(this, "Activity information: " + actinfo.toString());

		String requesteeName = pinfo.getRequesteeName();
		String subjectName = pinfo.getSubject();

		StringBuffer message = new StringBuffer();

		I18NMessage msg = new I18NMessage(loc, "Labels");

		String actType = actinfo.getActivitySubType();

		// A null or unrecognized subtype adds no header line.
		if (actType != null) {
			if (actType.equalsIgnoreCase("APPROVAL")) {
				message.append(msg.getMessage("wiApproval_message") + "\n");
			} else if (actType.equalsIgnoreCase("RFI")) {
				message.append(msg.getMessage("wiRFI_message") + "\n");
			}
		}

		// Each label is passed through Editor.formatSpace with this width before ": " is appended;
		// continuation lines use width 22, which is 20 plus the two characters of ": ".
		final int messageLabelFormatLength = 20;

		message.append(Editor.formatSpace(msg.getMessage("description"), messageLabelFormatLength) + ": ");

		// Process and activity descriptions are used here as message keys and localized. The
		// activity description is added after the process one only when the process has a
		// description.
		if (pinfo != null && pinfo.getDescription() != null) {
			message.append(Editor.formatSpace(" ", messageLabelFormatLength + 2) + msg.getMessage(pinfo.getDescription())
					+ "\n");
			if (actinfo != null && actinfo.getDescription() != null) {
				message.append(Editor.formatSpace(" ", messageLabelFormatLength + 2) + msg.getMessage(actinfo.getDescription())
						+ "\n");
			}
		} else if (actinfo != null && actinfo.getDescription() != null) {
			// Without a process description, the activity description is written as is, not looked
			// up as a message key.
			message.append(actinfo.getDescription() + "\n");
		}

		message.append(Editor.formatSpace(msg.getMessage("requestedFor"), messageLabelFormatLength) + ": " + requesteeName
				+ "\n");

		message.append(Editor.formatSpace(msg.getMessage("subject"), messageLabelFormatLength) + ": " + subjectName
				+ "\n");

		// The creation time line is omitted when the work item has no creation time.
		if (winfo.getTimeCreated() != null) {
			message.append(Editor.formatSpace(msg.getMessage("requestInit"), messageLabelFormatLength) + ": "
					+ winfo.getTimeCreated().toString() + "\n");
		}

		message.append(Editor.formatSpace(msg.getMessage("processRef"), messageLabelFormatLength) + ": " + pinfo.getId()
				+ "\n");

		// A parent id above zero marks a subprocess. In that case the parent's details take the
		// place of the requested-by line.
		if (pinfo.getParentProcessId() > 0) {
			message.append("\n" + this.getParentRequestInfo(wkCtx.getParentProcess(), loc));
		} else {

			message.append(Editor.formatSpace(msg.getMessage("requestedBy"), messageLabelFormatLength) + ": "
					+ pinfo.getRequesterName() + "\n");

		}

		return (message.toString());

	}

	/**
	 * Returns a heading followed by tab-indented lines with the parent's id, name, description,
	 * requester, requestee and subject. The name and description are looked up as message keys.
	 */
	private String getParentRequestInfo(WorkflowProcess info, Locale loc) {

		StringBuffer s = new StringBuffer();

		I18NMessage msg = new I18NMessage(loc, "Labels");

		int messageLabelFormatLength = 20;

		s.append(msg.getMessage("parent_process") + "\n");

		s.append("\t" + Editor.formatSpace(msg.getMessage("processID"), messageLabelFormatLength) + ": " + info.getId()
				+ "\n");

		s.append("\t" + Editor.formatSpace(msg.getMessage("processName"), messageLabelFormatLength) + ": "
				+ msg.getMessage(info.getName()) + "\n");

		s.append("\t" + Editor.formatSpace(msg.getMessage("description"), messageLabelFormatLength) + ": "
				+ msg.getMessage(info.getDescription()) + "\n");

		s.append("\t" + Editor.formatSpace(msg.getMessage("requester"), messageLabelFormatLength) + ": "
				+ info.getRequesterName() + "\n");

		s.append("\t" + Editor.formatSpace(msg.getMessage("requestedFor"), messageLabelFormatLength) + ": "
				+ info.getRequesteeName() + "\n");

		s.append("\t" + Editor.formatSpace(msg.getMessage("subject"), messageLabelFormatLength) + ": " + info.getSubject()
				+ "\n");

		return (s.toString());

	}
}
