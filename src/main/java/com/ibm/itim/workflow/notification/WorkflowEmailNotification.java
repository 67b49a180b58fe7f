/*
 * Base class for workflow e-mail notifications that composes one NotificationMessage for each
 * recipient locale. getNotification resolves the tenant name from the process's tenant DN and asks
 * the subclass for recipients. It groups their addresses by locale with getUserEmails, then for
 * each locale collects the subject, the text body, the HTML body and the topic through overridable
 * hooks. The default HTML hook wraps getHTMLMessage in a named page template and fills in its
 * placeholders. The base grouping expects Person objects, expands each through RecipientFinder,
 * and maps every locale to an installed language or to English. Further helpers render process
 * details as aligned text or as an HTML table.
 */
package com.ibm.itim.workflow.notification;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.mail.NotificationFactory;
import com.ibm.itim.mail.NotificationMessage;
import com.ibm.itim.mail.itim.HTMLMessageRender;
import com.ibm.itim.mail.itim.Recipient;
import com.ibm.itim.mail.itim.RecipientFinder;
import com.ibm.itim.mail.workflow.WorkflowNotificationContext;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.InstalledLanguageCache;
import com.ibm.itim.util.text.Editor;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.model.type.WorkflowState;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public abstract class WorkflowEmailNotification
		implements NotificationFactory, WorkflowTemplates
{
	// trace
	private static final String CLASS_NAME = WorkflowEmailNotification.class.getName();

    /**
     * Trace logger used for the debug output in getUserEmails and for tenant-lookup failures.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(
    WorkflowEmailNotification.class);

	// notification types
	public final static String ACTIVITYTIMEOUT_NOTIFICATION = "enrole.workflow.notification.activitytimeout";
	public final static String PROCESSTIMEOUT_NOTIFICATION = "enrole.workflow.notification.processtimeout";
	public final static String PROCESSCOMPLETE_NOTIFICATION = "enrole.workflow.notification.processcomplete";
	public final static String PENDINGWORK_NOTIFICATION = "enrole.workflow.notification.pendingwork";
	public final static String NEWACCOUNT_NOTIFICATION = "enrole.workflow.notification.newaccount";
	public final static String CHANGEACCOUNT_NOTIFICATION = "enrole.workflow.notification.changeaccount";
	public final static String RESTOREACCOUNT_NOTIFICATION = "enrole.workflow.notification.restoreaccount";
	public final static String SUSPENDACCOUNT_NOTIFICATION = "enrole.workflow.notification.suspendaccount";
	public final static String NEWPASSWORD_NOTIFICATION = "enrole.workflow.notification.newpassword";
	public final static String DEPROVISION_NOTIFICATION = "enrole.workflow.notification.deprovision";
	public final static String WORKORDER_NOTIFICATION = "enrole.workflow.notification.workorder";

	// resource key prefixes and bundle names
	public final static String PROCESSSTATE_PREFIX = "processState.";
	public final static String ACTIVITY_TYPE_PREFIX = "activityType.";
	protected final static String RESOURCE_BUNDLE = "Labels";
	protected final static String FESI_EMAIL_CONTEXT = "EmailContext";

	// name of the HTML message template
	private final static String MSG_TEMPLATE = "notifytemplate.html";

	/**
	 * The context must be a WorkflowNotificationContext. If no recipients are found, the returned
	 * list is empty, and at most one message is produced for each distinct locale.
	 */
	public Collection getNotification( Object context)
	{
		WorkflowNotificationContext wkCtx = (WorkflowNotificationContext)context;

		String subject = "";
		String HTMLMessage = "";
        String message = "";
        String emailTopic = null;
        // The tenant name is looked up once for all messages, and it is "" if the lookup fails.
        String tenantId = getTenantName(wkCtx.getProcess().getTenantDN().getAsString());
		ArrayList notifyCol = new ArrayList(); //return value

		// group the recipients' e-mail addresses by locale so that one
		// message is composed per locale
		Map localeMap = getUserEmails(getRecipentUsers(wkCtx));
		// The locales come from a HashMap, so the order of the returned messages is unspecified.
		Set localeSet = localeMap.keySet();
		Collection emailCol = null;

		// localize each message
		Iterator localeIterator = localeSet.iterator();
		while (localeIterator.hasNext()) {
			Locale locale = (Locale) localeIterator.next();
			emailCol = (Collection) localeMap.get(locale);
			// Both shown getUserEmails versions create each set with one address already in it, so
			// this check matters only for overriding versions that could leave a bucket empty.
			if (emailCol.size() > 0) {
				subject = getSubject(wkCtx, locale);
				message = getMessage(wkCtx, locale);
				HTMLMessage = generateHTMLMessage(MSG_TEMPLATE, wkCtx,
						locale, RESOURCE_BUNDLE);
				// The topic depends only on the context, so every locale receives the same value.
				emailTopic = getEmailTopic(wkCtx);

				// The locale is passed as its toString form, for example "fr_CA".
				NotificationMessage notifyMsg = new NotificationMessage (
						emailCol, subject, message, HTMLMessage,
						tenantId, emailTopic, locale.toString());

				notifyCol.add(notifyMsg);
			}
		} // while (localeIterator.hasNext())

		return notifyCol;
	} // getNotification

	/**
	 * Subclasses may override this method to implement their own generation
	 * of HTML formatted e-mail
	 *
	 * @param msgTemplate the name of the message template
	 * @param wkCtx the workflow context
	 * @param locale the locale to use
	 * @param resourceBundle the resource bundle to use
	 * @return the formatted HTML message
	 */
	protected String generateHTMLMessage(String msgTemplate,
										WorkflowNotificationContext wkCtx,
										Locale locale, String resourceBundle)
	{

		// Renders getHTMLMessage inside the named page template, then replaces the placeholders in
		// that output. The replacements must follow generateHTML because the placeholders are in
		// the generated page, not in the subclass body.
		WorkflowProcess processInfo = wkCtx.getProcess();
		String tenant = getTenantName(processInfo.getTenantDN().getAsString());
		String message = HTMLMessageRender.generateHTML(msgTemplate,
				getHTMLMessage(wkCtx, locale), locale);

		// handle localized strings where necessary
		I18NMessage msg = new I18NMessage(locale, resourceBundle);
		String logoAlt = msg.getMessage("tivoliIdentityManagerLogoMessage");
		message = Editor.replace(message, "$LOGO_ALT", logoAlt);

		// handle localized strings where necessary
		String loginAlt = msg.getMessage("logonAlt");
		message = Editor.replace(message, "$LOGIN_ALT", loginAlt);

		// handle log on parameters
		String logonparms = getLogonParams(wkCtx, locale);
		// $LOGON_PARM becomes getLogonParams, which is "" by default. $TENANT_ID then becomes
		// "?TENANT_ID=" followed by the tenant name, e.g. "?TENANT_ID=acme", or just "?TENANT_ID="
		// when the tenant lookup failed.
		message = Editor.replace(message, "$LOGON_PARM", logonparms);

		// handle tenant id
		message = Editor.replace(message, "$TENANT_ID", "?TENANT_ID=" + tenant);

		return message;
	} // generateHTMLMessage

	/**
	 * Group user's emails by their locales.
	 */
	protected Map getUserEmails(Collection userCol)
	{
		// Elements must be Person objects, or this cast throws ClassCastException; subclasses that
		// return other types must also override this method.
		Iterator iterator = userCol.iterator();

		// helps build a map of supported locales and their corresponding users
		HashMap localeMap = new HashMap();
		while (iterator.hasNext()) {
			Person personInfo = (Person)iterator.next();

			// get different email addresses for given user.
			RecipientFinder repFinder = new RecipientFinder(
					personInfo.getDistinguishedName());
			// One person can produce several recipients, each carrying its own address and locale.
			Collection repCol = repFinder.getRecipients();
			Iterator repIterator = repCol.iterator();
			while (repIterator.hasNext()) {
				Recipient rep = (Recipient)repIterator.next();
				
        // assign preferred user locale, but fallback to 'en' if our server does not provide a language pack 
        // for this user.

        Locale locale = rep.getLocale();
        // Locales are normalized before grouping, so fr_CA and fr_BE both land in the fr bucket
        // when only "fr" is installed.
        locale = getSupportedLocale(locale);
        // The isLoggable guard avoids building the debug string when maximum debug tracing is off.
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getUserEmails",
                "email=" + rep.getEmail() +",locale=" + locale);
        }

				// check to see if we have a bucket with his locale already
				Collection emailCol = (Collection)localeMap.get(locale);
				// Buckets are sets, so a repeated address under one locale is kept once; the same
				// address under two locales appears in both.
				if (emailCol != null) {
					emailCol.add(rep.getEmail());
				} else {
					HashSet emailSet = new HashSet();
					emailSet.add(rep.getEmail());
					localeMap.put(locale, emailSet);
				}
			} // while (repIterator.hasNext())
		} // while (iterator.hasNext())

		return localeMap;

	} // getUserEmails



    /**
     * Maps a locale to one that has an installed language. An exact match on toString is returned
     * unchanged; otherwise the bare language is used if installed, and otherwise English. For
     * example, with only "fr" installed, fr_CA becomes fr and de_DE becomes en. A null locale
     * throws NullPointerException.
     */
    public Locale getSupportedLocale(Locale locale){
    	Vector languages = getInstalledLanguages();
      if (!languages.contains(locale.toString())){
				if (!languages.contains(locale.getLanguage())){
					locale = new Locale( "en", "");
				}else{
					locale = new Locale(locale.getLanguage(),"");
				}
      }
	return locale;
}
	private Vector getInstalledLanguages() {
		InstalledLanguageCache cache = InstalledLanguageCache.getInstance();
		// The list is read from the shared cache singleton on every call, and its entries are
		// compared as strings.
		Vector installedLangs = cache.getInstalledLanguages(null);
		return installedLangs;
			}


	// generate multi-line text description of the process
	protected String generateProcessInformation( WorkflowProcess processInfo,
			Locale loc)
	{
		// Builds one line per field, made of the localized label sent through Editor.formatSpace
		// with 20, then ": " and the value. The id, state, times, result summary and requester
		// lines are always present, and the other lines appear only when their value is non-empty.
		// The result summary is found under the key "processState." plus the result.
		StringBuffer message = new StringBuffer();
		I18NMessage msg = new I18NMessage( loc, RESOURCE_BUNDLE );
		// Error details are resolved in a separate message bundle from the labels.
		I18NMessage errMsg = new I18NMessage(loc, "tmsMessages");
		String str;

		// process id
		message.append( Editor.formatSpace( msg.getMessage("processID"), 20 ) )
					.append(": ")
					.append(processInfo.getId())
					.append( "\n" );

		// process name
		 str = processInfo.getName();
		if ( str != null && str.length() > 0) {
			// The process name is used as a key into the Labels bundle, while the description
			// below is appended as it is.
			message.append( Editor.formatSpace( msg.getMessage("name"), 20 ) )
						.append(": ")
						.append(msg.getMessage(str))
						.append( "\n" );
		}

		// process description
		 str = processInfo.getDescription();
		if ( str != null && str.length() > 0) {
			message.append( Editor.formatSpace( msg.getMessage("description"), 20 ) )
						.append(": ")
						.append(str)
						.append( "\n" );
		}

		// state
		message.append( Editor.formatSpace( msg.getMessage("state"), 20 ) )
					.append(": ")
					.append(WorkflowState.getFormattedName(processInfo.getState(), loc))
					.append( "\n" );

		// timeScheduled
		message.append( Editor.formatSpace( msg.getMessage("timeScheduled"), 20 ) )
					.append(": ")
					.append(processInfo.getTimeScheduled())
					.append( "\n" );

		// timeCompleted
		message.append( Editor.formatSpace( msg.getMessage("timeCompleted"), 20 ) )
					.append(": ")
					.append(processInfo.getTimeCompleted())
					.append( "\n" );

		// ResultSummary
		message.append( Editor.formatSpace( msg.getMessage("resultSummary"), 20 ) )
					.append(": ")
					.append(msg.getMessage(PROCESSSTATE_PREFIX + processInfo.getResult()))
					.append( "\n" );

		// requester
		message.append(Editor.formatSpace(msg.getMessage("requester"), 20))
					.append(": ")
					.append(processInfo.getRequesterName() == null ? "N/A" :
									processInfo.getRequesterName())
					.append("\n");

		// requestee
		 str = processInfo.getRequesteeName();
		if ( str != null && str.length() > 0) {
			message.append( Editor.formatSpace( msg.getMessage("requestedFor"), 20 ) )
						.append(": ")
						.append( str )
						.append( "\n" );
		}

		// subject
		 str = processInfo.getSubject();
		if ( str != null && str.length() > 0) {
			message.append( Editor.formatSpace( msg.getMessage("subject"), 20 ) )
						.append(": ")
						.append( str )
						.append( "\n" );
		}

		// comment
		 str = processInfo.getComment();
		if ( str != null && str.length() > 0) {
			message.append( Editor.formatSpace( msg.getMessage("comment"), 20 ) )
						.append(": ")
						.append( str )
						.append( "\n" );
		}

		// error detail
		 str = processInfo.getResultDetail();
		// The result detail is trimmed first, so a whitespace-only detail adds no line; otherwise
		// the trimmed text is used as a key into the error bundle.
		if( str != null){
			str = str.trim();

			if( str.length() >0 ){
				str = errMsg.getMessage(str);
				message.append( Editor.formatSpace( msg.getMessage("detail"), 20 ) )
						.append(": ")
						.append(str)
						.append("\n");
			}
		}

		// Two trailing newlines keep the block apart from any text that follows.
		message.append( "\n\n" );

		return message.toString();
	} // generateProcessInformation


		// generate HTML table description of the process
		protected String generateProcessInformationHTML( WorkflowProcess processInfo,
					Locale loc)
		{
			// Produces the same fields as generateProcessInformation as rows of a table with two
			// cells, label and value, both of class "content". Name, description, requester,
			// requestee, subject, comment and detail values go through escapeHTML; id, state,
			// times and result summary are inserted unescaped.
			StringBuffer message = new StringBuffer();
			I18NMessage msg = new I18NMessage( loc, RESOURCE_BUNDLE );
			I18NMessage errMsg = new I18NMessage(loc, "tmsMessages");
			String str;

			// The first row and its label cell are opened before the process-id label, and each
			// later row opens its own tags.
			message.append("<TABLE>").append("<TR>").append("<TD ").append(" class=\"content\">\n");
			// process id
			message.append( Editor.formatSpace( msg.getMessage("processID"), 20 ) )
			.append("</TD>")
			.append("<TD ")
			.append(" class=\"content\">")
			.append(": ")
			.append(processInfo.getId())
			.append( "\n" );

			message.append("</TD>").append("</TR>");

			// process name
			str = processInfo.getName();
			if ( str != null && str.length() > 0) {
				message.append("<TR>").append("<TD ").append(" class=\"content\">");
				message.append( Editor.formatSpace( msg.getMessage("name"), 20 ) )
				.append("</TD>")
				.append("<TD ")
				.append(" class=\"content\">")
				.append(": ")
				.append(escapeHTML(msg.getMessage(str)))
				.append( "\n" );
				message.append("</TD>").append("</TR>");
			}

			// process description
			str = processInfo.getDescription();
			// Unlike the text version, the description here is looked up as a bundle key before
			// escaping.
			if ( str != null && str.length() > 0) {
				message.append("<TR>").append("<TD ").append(" class=\"content\">");
				message.append( Editor.formatSpace( msg.getMessage("description"), 20 ) )
				.append("</TD>")
				.append("<TD ")
				.append(" class=\"content\">")
				.append(": ")
				.append(escapeHTML(msg.getMessage(str)))
				.append( "\n" );
				message.append("</TD>").append("</TR>");
			}

			// state
			message.append("<TR>").append("<TD ").append(" class=\"content\">");
			message.append( Editor.formatSpace( msg.getMessage("state"), 20 ) )
			.append("</TD>")
			.append("<TD ")
			.append(" class=\"content\">")
			.append(": ")
			.append(WorkflowState.getFormattedName(processInfo.getState(), loc))
			.append( "\n" );
			message.append("</TD>").append("</TR>");

			// timeScheduled
			message.append("<TR>").append("<TD ").append(" class=\"content\">");
			message.append( Editor.formatSpace( msg.getMessage("timeScheduled"), 20 ) )
			.append("</TD>")
			.append("<TD ")
			.append(" class=\"content\">")
			.append(": ")
			.append(processInfo.getTimeScheduled())
			.append( "\n" );
			message.append("</TD>").append("</TR>");

			// timeCompleted
			message.append("<TR>").append("<TD ").append(" class=\"content\">");
			message.append( Editor.formatSpace( msg.getMessage("timeCompleted"), 20 ) )
			.append("</TD>")
			.append("<TD ")
			.append(" class=\"content\">")
			.append(": ")
			.append(processInfo.getTimeCompleted())
			.append( "\n" );
			message.append("</TD>").append("</TR>");

			// ResultSummary
			message.append("<TR>").append("<TD ").append(" class=\"content\">");
			message.append( Editor.formatSpace( msg.getMessage("resultSummary"), 20 ) )
			.append("</TD>")
			.append("<TD ")
			.append(" class=\"content\">")
			.append(": ")
			.append(msg.getMessage(PROCESSSTATE_PREFIX + processInfo.getResult()))
			.append( "\n" );
			message.append("</TD>").append("</TR>");

			// requester
			message.append("<TR>").append("<TD ").append(" class=\"content\">");
			message.append(Editor.formatSpace(msg.getMessage("requester"), 20))
			.append("</TD>")
			.append("<TD ")
			.append(" class=\"content\">")
			.append(": ")
			.append(processInfo.getRequesterName() == null ? "N/A" :
				escapeHTML(processInfo.getRequesterName()))
				.append("\n");
			message.append("</TD>").append("</TR>");


			// requestee
			str = processInfo.getRequesteeName();
			if ( str != null && str.length() > 0) {
				message.append("<TR>").append("<TD ").append(" class=\"content\">");
				message.append( Editor.formatSpace( msg.getMessage("requestedFor"), 20 ) )
				.append("</TD>")
				.append("<TD ")
				.append(" class=\"content\">")
				.append(": ")
				.append( escapeHTML(str) )
				.append( "\n" );
				message.append("</TD>").append("</TR>");
			}

			// subject
			str = processInfo.getSubject();
			if ( str != null && str.length() > 0) {
				message.append("<TR>").append("<TD ").append(" class=\"content\">");
				message.append( Editor.formatSpace( msg.getMessage("subject"), 20 ) )
				.append("</TD>")
				.append("<TD ")
				.append(" class=\"content\">")
				.append(": ")
				.append( escapeHTML(str) )
				.append( "\n" );
				message.append("</TD>").append("</TR>");
			}

			// comment
			str = processInfo.getComment();
			if ( str != null && str.length() > 0) {
				message.append("<TR>").append("<TD ").append(" class=\"content\">");
				message.append( Editor.formatSpace( msg.getMessage("comment"), 20 ) )
				.append("</TD>")
				.append("<TD ")
				.append(" class=\"content\">")
				.append(": ")
				.append( escapeHTML(str) )
				.append( "\n" );
				message.append("</TD>").append("</TR>");
			}

			// error detail
			str = processInfo.getResultDetail();
			// The detail follows the text version's rule: trimmed, skipped when blank, resolved in
			// the error bundle, and then escaped.
			if( str != null){
				str = str.trim();
				if( str.length() >0 ){
					str = errMsg.getMessage(str);

					message.append("<TR>").append("<TD ").append(" class=\"content\">");
					message.append( Editor.formatSpace( msg.getMessage("detail"), 20 ) )
					.append("</TD>")
					.append("<TD ")
					.append(" class=\"content\">")
					.append(": ")
					.append(escapeHTML(str))
					.append("\n");
								message.append("</TD>").append("</TR>");
				}
			}

			// The table is closed only after all optional rows have been written.
			message.append("</TABLE>");

			message.append( "\n\n" );

			return message.toString();
		} // generateProcessInformationHTML

	// encode plain text for inclusion in HTML content
	private static String escapeHTML(String text) {
		// Null input returns null rather than an empty string. For example, O'Neil becomes
		// O&#39;Neil.
		if (text == null) {
			return null;
		}
		// The five characters that are special in HTML text and attribute values are replaced by
		// entities; e.g. a<b becomes a&lt;b.
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '&': buf.append("&amp;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}




	/**
	 * The result goes straight to getUserEmails, so its element type must match what that method
	 * casts to: Person in this class, Recipient in WorkOrderNotification.
	 */
	protected abstract Collection getRecipentUsers( WorkflowNotificationContext wkCtx );

	/**
	 * Get the email subject of the notification
	 */
	protected abstract String getSubject(WorkflowNotificationContext context, Locale locale);

	/**
	 * Get the plain text formatted email body.
	 */
	protected abstract String getMessage(WorkflowNotificationContext context, Locale locale);

	/**
	 * Get the html formatted email body.
	 */
	protected abstract String getHTMLMessage(WorkflowNotificationContext context, Locale locale);

	/**
	 * Get the email topic of the notification; returns null if there's no
	 * email topic
	 */
	protected String getEmailTopic(WorkflowNotificationContext context) {
		// by default there is no email topic; subclasses may override this
		// method if they want to handle the email topic
	  return null;
	}

	// return the dynamic logon parameters that replace $LOGON_PARM
	protected String getLogonParams(WorkflowNotificationContext context, Locale locale)
	{
		// By default no additional information. Subclasses can override and
		// supply their own.
		return "";
	}

    /**
     * Resolves the tenant DN to the directory system's name. Any exception raised while building
     * the DN, looking it up or reading the name is logged at DEBUG_MIN and turned into "".
     */
    private String getTenantName (String tenantDN) {

        try {
            DirectorySystemSearch dSearch = new DirectorySystemSearch();
            DirectorySystemEntity dEntity = dSearch.lookup(new DistinguishedName(tenantDN));
            DirectorySystem dSys = (DirectorySystem)dEntity.getDirectoryObject();
            return dSys.getName();
        } catch (Exception e) {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getTenantName",
				e, "Invalid tenant id.");
        	return "";
        }
    }

} // class WorkflowEmailNotification
