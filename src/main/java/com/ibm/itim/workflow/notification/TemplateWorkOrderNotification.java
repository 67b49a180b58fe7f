/*
 * Builds work-order e-mail content from templates held in the work-order context for each locale.
 * The subject, text and XHTML templates are each run through a template parser that reads the
 * locale from its environment map. The text and XHTML results are then passed to
 * HTMLMessageRender.handleInlineVariables with the tenant DN and the logon parameters. Recipient
 * gathering and grouping by locale come from WorkOrderNotification. If a template fails to parse
 * or execute, its raw text is used instead.
 */
package com.ibm.itim.workflow.notification;

import com.ibm.itim.mail.NotificationFactory;
import com.ibm.itim.mail.itim.HTMLMessageRender;
import com.ibm.itim.mail.workflow.TemplateWorkflowWorkOrderContext;
import com.ibm.itim.mail.workflow.WorkflowNotificationContext;
import com.ibm.itim.workflow.xttl.ManualActivitySegmentFactory;
import com.ibm.itim.xttl.TemplateDocument;
import com.ibm.itim.xttl.TemplateParser;
import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.segments.SegmentFactory;

import java.util.HashMap;
import java.util.Locale;

public class TemplateWorkOrderNotification extends WorkOrderNotification implements NotificationFactory {
	/**
	 * One segment factory, shared by every instance, supplies the work-order segment handling that
	 * the parser uses.
	 */
	private static final SegmentFactory SEGMENT_FACTORY = new ManualActivitySegmentFactory();
	
	/**
	 * Each instance creates its own parser from the shared factory when it is constructed, and
	 * processTemplate uses that parser for every template.
	 */
	TemplateParser templateParser = TemplateParser.newInstance(SEGMENT_FACTORY);
	
	/**
	 * Get the e-mail subject of the notification
	 */
	protected String getSubject(WorkflowNotificationContext context, Locale locale) {
		// The context must be a TemplateWorkflowWorkOrderContext; any other
		// WorkflowNotificationContext throws ClassCastException here.
		TemplateWorkflowWorkOrderContext woCtx =
			(TemplateWorkflowWorkOrderContext) context;
		
		String subjectTemplate = woCtx.getMessage( locale ).getNotificationSubject();
		// A null, empty or whitespace-only subject template gives an empty subject without calling
		// the parser; for example "  " trims to length 0.
		if ((subjectTemplate != null) && (subjectTemplate.trim().length() > 0)) {
			
			// Unlike the two body methods, the subject is not passed through handleInlineVariables
			// after execution.
			return processTemplate( new TemplateDocument (
					subjectTemplate,
					TemplateDocument.TEXT_TEMPLATE_TYPE ), locale );
		}
		
		return "";
	}
	/**
	 * Get the email body.
	 */
	protected String getMessage(WorkflowNotificationContext context, Locale locale) {
		TemplateWorkflowWorkOrderContext woCtx =
			(TemplateWorkflowWorkOrderContext) context;
		
		String textTemplate = woCtx.getMessage( locale ).getNotificationText();
		// The text body follows the same blank-template rule as the subject and returns "" when
		// the template is blank.
		if ((textTemplate != null) && (textTemplate.trim().length() > 0)) {
			String executedXTTL;
			
			executedXTTL = processTemplate( 
					new TemplateDocument( 
							textTemplate,
							TemplateDocument.TEXT_TEMPLATE_TYPE ),
					locale );
			
			// The executed text, the tenant DN string and getLogonParams (which returns "" in the
			// base class unless overridden) all go to handleInlineVariables.
			return HTMLMessageRender.handleInlineVariables(
					executedXTTL,
					woCtx.getProcess().getTenantDN().getAsString(),
					locale, getLogonParams( context, locale ));
		}
		
		return "";
	}
	/**
	 * Get the html formatted email body.
	 */
	protected String getHTMLMessage(WorkflowNotificationContext context, Locale locale) {
		TemplateWorkflowWorkOrderContext woCtx =
			(TemplateWorkflowWorkOrderContext) context;
		
		String xhtmlTemplate = woCtx.getMessage( locale ).getNotificationXHTML();
		// The XHTML template is parsed as XHTML_TEMPLATE_TYPE rather than as text; otherwise the
		// steps match getMessage.
		if ((xhtmlTemplate != null) && (xhtmlTemplate.trim().length() > 0)) {
			String executedXTTL;
			
			executedXTTL = processTemplate( 
					new TemplateDocument( 
							xhtmlTemplate,
							TemplateDocument.XHTML_TEMPLATE_TYPE ),
					locale );
			
			return HTMLMessageRender.handleInlineVariables(
					executedXTTL,
					woCtx.getProcess().getTenantDN().getAsString(), 
					locale, getLogonParams( context, locale ));
		}
		
		return "";
	}
	
	/**
	 * just delegate; do not use the default
	 */
	protected String generateHTMLMessage(
			String msgTemplate,
			WorkflowNotificationContext context,
			Locale locale,
			String resourceBundle) {
		// Returns the executed XHTML directly, so the base class's generateHTML wrapping and its
		// $LOGO_ALT, $LOGIN_ALT, $LOGON_PARM and $TENANT_ID replacements never run, and
		// msgTemplate and resourceBundle are ignored.
		return getHTMLMessage(context, locale);
	}
	
	@Override
	protected String getEmailTopic(WorkflowNotificationContext context) {
		TemplateWorkflowWorkOrderContext woCtx =
			(TemplateWorkflowWorkOrderContext) context;
		
		// Replaces the base class's null default with the topic that the context carries.
		return woCtx.getEmailTopic();
	}

	/**
	 * Run the template through the template parser and return the result
	 * 
	 * @param template the document to process
	 * @param locale the locale for which to process the document
	 * @return the processed document, or the unprocessed template text if
	 *         parsing or execution fails.
	 */
	protected String processTemplate( 
			TemplateDocument template, 
			Locale locale ) {
		try {
			// The environment given to the template holds a single entry, the locale under the key
			// "locale".
			HashMap environment = new HashMap();
			
			environment.put( "locale", locale );
			
			return templateParser.parseAndExecuteTemplate( template, environment, false );
			
		} catch (TemplateParseException tpe) {
			// On a parse error the template's own text is returned unchanged, and the exception is
			// neither logged nor rethrown.
			return template.getTemplate().toString();
		} catch (TemplateExecuteException tee) {
			// Execution errors are handled the same way, so callers always receive a string and
			// never an exception from this step.
			return template.getTemplate().toString();
		}
	}
} // class TemplateWorkOrderNotification
