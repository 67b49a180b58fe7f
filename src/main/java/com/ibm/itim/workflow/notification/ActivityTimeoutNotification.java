/*
 * Builds the notification sent when a workflow activity times out. Recipients are the notification
 * participants of a manual-activity context, and the subject is one fixed localized label. The
 * plain-text and HTML bodies both have three sections in a fixed order: an activity block built by
 * the private helpers here, a process block from the inherited generateProcessInformation methods,
 * and a closing details line. All text comes from the "Labels" bundle for the given locale.
 */
package com.ibm.itim.workflow.notification;

import com.ibm.itim.mail.workflow.WorkflowManualActivityContext;
import com.ibm.itim.mail.workflow.WorkflowNotificationContext;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.text.Editor;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.model.type.WorkflowState;

import java.util.Collection;
import java.util.Locale;

public class ActivityTimeoutNotification
extends WorkflowEmailNotification
{

	/**
	 * The cast assumes the context is a WorkflowManualActivityContext; any other context type
	 * throws ClassCastException before recipients are read.
	 */
	protected Collection getRecipentUsers(WorkflowNotificationContext ctx)
	{
		WorkflowManualActivityContext wkCtx = (WorkflowManualActivityContext) ctx;
		return wkCtx.getNotificationParticipant();
	}

	protected String getSubject(WorkflowNotificationContext context, Locale locale)
	{
		// Only the locale affects the subject; the context is ignored and no message arguments are
		// passed.
		return I18NMessage.getMessage(locale, "Labels", "activity_timeout_subject", null);
	}

	protected String getMessage(WorkflowNotificationContext context, Locale loc)
	{
		WorkflowProcess processInfo = context.getProcess();
		Activity actInfo = context.getActivity();
		StringBuffer message = new StringBuffer();
		I18NMessage msg = new I18NMessage(loc, "Labels");
		message.append(msg.getMessage("activity_timeout_message") + ":\n");

		// Get activity information section
		message.append(msg.getMessage("activityInformation") + ": \n");
		// The activity rows each end in a newline, so the leading "\n" on the process header
		// leaves one blank line between the sections.
		message.append(generateActivityInformation(actInfo, loc));

		// Get process information section
		message.append("\n" + msg.getMessage("processInformation") + ": \n");
		// The process block comes from the superclass, so this text body depends on that method's
		// format for its layout.
		message.append(generateProcessInformation(processInfo, loc));

		// Get details section
		message.append("\n\n" + msg.getMessage("activity_timeout_detail"));
		return message.toString();
	}

	protected String getHTMLMessage(WorkflowNotificationContext context, Locale loc)
	{
		WorkflowProcess processInfo = context.getProcess();
		Activity actInfo = context.getActivity();
		StringBuffer message = new StringBuffer();
		I18NMessage msg = new I18NMessage(loc, "Labels");
		// This span opens the content text and is closed after the activity header, so the
		// activity table sits outside any span; later sections each open and close their own span.
		message.append("<P><SPAN class=\"content\">\n");
		message.append(msg.getMessage("activity_timeout_message") + ": \n");

		// Get activity information section

		message.append("<BR>" + msg.getMessage("activityInformation") + ": \n");
		message.append("</SPAN>\n");
		message.append(generateActivityInformationHTML(actInfo, loc));

		// Get process information section
		message.append("<SPAN class=\"content\">\n");
		message.append(msg.getMessage("processInformation") + ":");
		message.append("</SPAN>\n");
		// The process table is placed between the spans, like the activity table, rather than
		// inside one.
		message.append(generateProcessInformationHTML(processInfo, loc));

		// Get details section
		message.append("<SPAN class=\"content\">\n");
		message.append("<P>" + msg.getMessage("activity_timeout_detail"));
		message.append("</SPAN>\n");
		return message.toString();
	}

	/**
	 * Each row is a label padded to 20 characters by Editor.formatSpace, then a colon, the value
	 * and a newline. Name and description are themselves looked up as message keys. The result is
	 * looked up under a "processState." prefix, so a result R reads key "processState.R". Type and
	 * subtype are both looked up under "activityType." and joined by a space.
	 */
	private String generateActivityInformation(Activity info, Locale loc)
	{
		StringBuffer message = new StringBuffer();
		I18NMessage labels = new I18NMessage(loc, "Labels");

		message.append(Editor.formatSpace(labels.getMessage("activityID"), 20)
				   + ":" + info.getId() + "\n");

		message.append(Editor.formatSpace(labels.getMessage("name"), 20) + ":"
				   + labels.getMessage(info.getName()) + "\n");
		message.append(Editor.formatSpace(labels.getMessage("description"), 20) +
					   ":" + labels.getMessage(info.getDescription()) + "\n");
		// Start and completion times are concatenated as they are, without any locale-specific
		// date formatting.
		message.append(Editor.formatSpace(labels.getMessage("timeStarted"), 20) +
					   ":" + info.getTimeStarted() + "\n");
		message.append(Editor.
					   formatSpace(labels.getMessage("timeCompleted"), 20) +
					   ":" + info.getTimeCompleted() + "\n");
		message.append(Editor.
					   formatSpace(labels.getMessage("resultSummary"), 20)
					   +
					   ":" +
					   labels.getMessage(
					   "processState." + info.getResult()
					   ) +
					   "\n");
		// The state is rendered by WorkflowState.getFormattedName for the locale instead of
		// through a label key.
		message.append(Editor.
					   formatSpace(labels.getMessage("state"), 20) +
					   ":" +
					   WorkflowState.getFormattedName(info.getState(),
					   loc) + "\n");
		message.append(Editor.
					   formatSpace(labels.getMessage("activityType"), 20)
					   +
					   ":" +
					   labels.getMessage(
					   "activityType." +
					   info.getActivityType()
					   )
					   + " " +
					   labels.getMessage(
					   "activityType." +
					   info.getActivitySubType()
					   ) +
					   "\n");

		return message.toString();
	}

	/**
	 * Builds the same eight rows as a two-column table. Each append closes the previous row and
	 * opens the next one, so the opening tags written first and the closing tags written at the
	 * end keep the table balanced.
	 */
	private String generateActivityInformationHTML(Activity info, Locale loc)
	{
		StringBuffer message = new StringBuffer();
		I18NMessage labels = new I18NMessage(loc, "Labels");

		// Creating Head Information
		message.append("<TABLE><TR><TD  class=\"content\">\n");
		message.append(labels.getMessage("activityID") +
					   "</TD><TD  class=\"content\">: " +
					   info.getId() + "\n");
		message.append("</TD></TR><TR><TD  class=\"content\">");
		message.append(labels.getMessage("name") + "</TD><TD  class=\"content\">: " +
					   labels.getMessage(info.getName()) + "\n");
		message.append("</TD></TR><TR><TD  class=\"content\">");
		message.append(
		labels.getMessage("description") +
		"</TD><TD  class=\"content\">: " +
		labels.getMessage(
		info.getDescription())
		+ "\n");
		message.append("</TD></TR><TR><TD  class=\"content\">");
		message.append(
		labels.getMessage("timeStarted") +
		"</TD><TD  class=\"content\">: " +
		info.getTimeStarted()
		+ "\n");
		message.append("</TD></TR><TR><TD  class=\"content\">");
		message.append(
		labels.getMessage("timeCompleted") +
		"</TD><TD  class=\"content\">: " +
		info.getTimeCompleted()
		+ "\n");
		message.append("</TD></TR><TR><TD  class=\"content\">");
		message.append(
		labels.getMessage("resultSummary") +
		"</TD><TD  class=\"content\">: " +
		labels.getMessage(
		"processState." +
		info.getResult())
		+ "\n");
		message.append("</TD></TR><TR><TD  class=\"content\">");
		message.append(
		labels.getMessage("state") +
		"</TD><TD  class=\"content\">: " +
		WorkflowState.getFormattedName(
		info.getState(), loc) + "\n");
		message.append("</TD></TR><TR><TD  class=\"content\">");
		message.
		append(labels.getMessage("activityType") +
			   "</TD><TD  class=\"content\">: " +
			   labels.getMessage("activityType." +
			   info.
			   getActivityType())
			   + " " +
			   labels.
			   getMessage("activityType." +
						  info.getActivitySubType()) + "\n");
		message.append("</TD></TR>");
		message.append("</TABLE>\n\n");
		return message.toString();
	}
}
