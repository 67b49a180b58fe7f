/*
 * Sends the notice that an account was removed, suspended or otherwise deprovisioned. The
 * recipient is the person found through ModelObjectHelper from the context's user DN. Both the
 * text and HTML bodies go through one private getMessage, which resolves the service display name
 * and the owner name and then picks a formatter by the isHTML flag. In both formats the action
 * chooses a headline, followed by rows for the account ID, an optional owner, the process ID, an
 * optional reason and the completion time.
 */
package com.ibm.itim.workflow.notification;

import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.mail.workflow.WorkflowDeProvisionContext;
import com.ibm.itim.mail.workflow.WorkflowNotificationContext;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.text.Editor;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.util.ModelObjectHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public class DeprovisionNotification
extends WorkflowEmailNotification
{

	/**
	 * The returned list holds at most one Person. If the lookup throws either caught exception,
	 * the error is logged with the DN and the list stays empty, so no one is notified.
	 */
	protected Collection getRecipentUsers(WorkflowNotificationContext wkCtx)
	{
		WorkflowDeProvisionContext acctCtx = (WorkflowDeProvisionContext) wkCtx;
		ArrayList userInfoCol = new ArrayList();
		DistinguishedName userDN = acctCtx.getUserDN();
		try
		{
			Person person = (Person)(ModelObjectHelper.getPerson(
										acctCtx.getUserDN())).getDirectoryObject();
			userInfoCol.add(person);
		} catch (ModelCommunicationException re)
		{
			SystemLog.getInstance().logError(
				this, new StringBuffer().
				append("System error when retrieving information for user:").
				append(userDN).toString(), re);
		} catch (ObjectNotFoundException e)
		{
			SystemLog.getInstance().logError(
				this,
				new StringBuffer().append("Invalid user:").
				append(userDN).toString(), e);
		}
		return userInfoCol;
	}

	protected String getSubject(WorkflowNotificationContext context, Locale locale)
	{
		return I18NMessage.getMessage(locale, "Labels", "remove_account_subject", null);
	}

	protected String getMessage(WorkflowNotificationContext context, Locale loc)
	{
		// Text and HTML share one path, so both formats resolve the service and owner the same
		// way.
		return getMessage(context, loc, false);
	}

	@Override
	protected String getHTMLMessage(WorkflowNotificationContext context, Locale loc)
	{
		return getMessage(context, loc, true);
	}

	/*
	 * context, loc, isHTML represent the current notification context and the flag indicate
	 * whether the formatting is html or not.
	 */
	private String getMessage(WorkflowNotificationContext context, Locale loc, boolean isHTML)
	{
		// The cast assumes a WorkflowDeProvisionContext; any other context type throws
		// ClassCastException.
		WorkflowDeProvisionContext acctCtx = (WorkflowDeProvisionContext) context;
		DistinguishedName serviceDN = acctCtx.getServiceDN();
		Account acctInfo = acctCtx.getAccountInfo();
		DistinguishedName userDN = acctCtx.getUserDN();
		String reason = acctCtx.getReason();
		String action = acctCtx.getAction();
		WorkflowProcess pInfo = acctCtx.getProcess();
		
		// serviceName is left unassigned so that each catch block must set it before use. userName
		// stays null unless the person lookup succeeds.
		String serviceName;
		String userName = null;

		try {
			Service service = (Service)(com.ibm.itim.workflow.util.ModelObjectHelper.getService(
					serviceDN)).getDirectoryObject();
			// The display name is the service name with its profile in brackets; a service "Mail"
			// with profile "P1" gives "Mail [P1]".
			serviceName = new StringBuffer().append(service.getName())
					.append(" [").append(service.getProfileName())
					.append("]").toString();
			// The person lookup runs after the service lookup. If it fails, the catch also
			// replaces an already resolved service name with "[undefined]" and userName stays
			// null.
			userName = (com.ibm.itim.workflow.util.ModelObjectHelper.getPerson(
					userDN)).getDirectoryObject().getName();
		} catch (ModelCommunicationException e) {
			SystemLog.getInstance().logError(
					this,
					"Uncaught exception while notifying deprovision.", e);
			serviceName = "[undefined]";
		} catch (ObjectNotFoundException e) {
			SystemLog.getInstance().logError(
					this,
					"Uncaught exception while notifying deprovision.", e);
			serviceName = "[undefined]";
		}

		if (!isHTML) {
			return generateDeprovisionMessage(pInfo, serviceName, loc, acctInfo,
					userName, action, reason);
		} else {
			return generateDeprovisionMessageHTML(pInfo, serviceName, loc,
					acctInfo, userName, action, reason);
		}
	}

	/**
	 * The action must be non-null, since equalsIgnoreCase is called on it. Matching ignores case,
	 * so "remove" selects account_removed and "SUSPEND" selects account_suspended; any other
	 * action selects account_deprovisioned. The service name is the only argument for each
	 * headline.
	 */
	private String generateDeprovisionMessage(WorkflowProcess pInfo, String serviceName, Locale loc,
			Account info, String userName, String action, String reason)
	{
		I18NMessage labels = new I18NMessage(loc, "Labels");
		StringBuffer sb = new StringBuffer();
		Object[] args = {serviceName};
		if (action.equalsIgnoreCase("Remove")) {
			sb.append(labels.getMessage("account_removed", args));
		} else if (action.equalsIgnoreCase("Suspend")) {
			sb.append(labels.getMessage("account_suspended", args));
		}
		else {
			sb.append(labels.getMessage("account_deprovisioned", args));
		}
		// The account ID label is padded to 25 characters and followed directly by the user ID,
		// with no ": " separator as in the other rows.
		sb.append(Editor.formatSpace(labels.getMessage("accountID"), 25));
		sb.append(new StringBuffer().append(info.getUserId()).append("\n").toString());
		// The owner row appears only when the person lookup succeeded.
		if(userName!=null) 
		{
			sb.append(new StringBuffer().append(Editor.formatSpace(labels.getMessage("accountOwnerName"), 20)).append(": ").
			  append(userName).append("\n").toString());
		}
		sb.append(new StringBuffer().append(Editor.formatSpace(labels.getMessage("processID"), 20)).
			  append(": ").append(pInfo.getId()).append("\n").toString());
		// A null or empty reason leaves out the reason row entirely.
		if (reason != null && reason.length() > 0)
		{
			sb.append(new StringBuffer().append(Editor.formatSpace(labels.getMessage("reason"), 20)).append(": ").
				  append(reason).append("\n").toString());
		}
		// The completion time is the current time when the message is built, formatted for the
		// locale; it is not taken from the context.
		sb.append(new StringBuffer().append(Editor.formatSpace(labels.getMessage("deprovisionCompleted"), 20)).
			  append(": ").append(Editor.getFormattedDate(new Date(), loc)).append("\n").toString());
		return sb.toString();
	}

	/**
	 * The headline is a bold span followed by a paragraph break, then a borderless two-column
	 * table. Each label cell is built as the label plus ":</B></TD>" before padding to 25
	 * characters, so the markup counts toward that width. Account ID, owner name and reason are
	 * passed through TextUtility.escapeSpecialCharacters; the process ID and date are inserted as
	 * they are.
	 */
	private String generateDeprovisionMessageHTML(WorkflowProcess pInfo, String serviceName, Locale loc,
			Account info, String userName, String action, String reason)
	{
		I18NMessage labels = new I18NMessage(loc, "Labels");
		StringBuffer sb = new StringBuffer();
		Object[] args = {serviceName};
		if (action.equalsIgnoreCase("Remove")) {
			sb.append(new StringBuffer().append("<SPAN  class=\"content\"><B>").append(labels.getMessage("account_removed", args)).
				  append("</B></SPAN>\n<P>\n").toString());
		} else if (action.equalsIgnoreCase("Suspend")) {
			sb.append(new StringBuffer().append("<SPAN  class=\"content\"><B>").append(labels.getMessage("account_suspended", args)).
				  append("</B></SPAN>\n<P>\n").toString());
		} else {
			sb.append(new StringBuffer().append("<SPAN  class=\"content\"><B>").append(labels.getMessage("account_deprovisioned", args)).
				  append("</B></SPAN>\n<P>\n").toString());
		}
		sb.append("<TABLE BORDER=0>\n");
		sb.append(new StringBuffer().append("<TR><TD class=\"content\"><B>").
			  append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("accountID")).append(":</B></TD>").toString(), 25)).toString());
		sb.append(new StringBuffer().append("<TD class=\"content\">").append(TextUtility.escapeSpecialCharacters(info.getUserId())).append("</TD></TR>\n").
				toString());
		// Same rule as in the text body: the owner row is written only when a name was resolved.
		if (userName != null)
		{
			sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").
				  append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("accountOwnerName")).append(":</B></TD>").toString(), 25)).
				  toString());
			sb.append(new StringBuffer().append("<TD  class=\"content\">").append(TextUtility.escapeSpecialCharacters(userName)).
				  append("</TD></TR>\n").toString());
		}
		sb.append(new StringBuffer().append("<TR><TD class=\"content\"><B>").
				append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("processID")).append(":</B></TD>").toString(), 25)).toString());
		sb.append(new StringBuffer().append("<TD class=\"content\">").append(pInfo.getId()).append("</TD></TR>\n").toString());
		// As in the text body, a null or empty reason omits the row.
		if (reason != null && reason.length() > 0) {
			sb.append(new StringBuffer().append("<TR><TD class=\"content\"><B>").
					append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("reason")).append(":</B></TD>").toString(), 25)).toString());
			sb.append(new StringBuffer().append("<TD class=\"content\">").
					append(TextUtility.escapeSpecialCharacters(reason)).append("</TD></TR>\n").toString());
		}
		sb.append(new StringBuffer().append("<TR><TD class=\"content\"><B>").
				append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("deprovisionCompleted")).append(":</B></TD>").toString(), 25)).
				toString());
		sb.append(new StringBuffer().append("<TD class=\"content\">").
				append(Editor.getFormattedDate(new Date(), loc)).append("</TD></TR>\n").toString());
		sb.append("</TABLE>");
		return sb.toString();
	}
}
