/*
 * Turns a stored, tenant-specific notification template into ready-to-send messages, one for each
 * recipient locale. The public getNotification looks the template up by templateName and the
 * process tenant. Only when the template exists and is enabled does it hand over to the private
 * overload; otherwise it returns an immutable empty list. The overload groups recipients by
 * locale, then builds a fresh script evaluator and template parser for each locale and renders the
 * subject, text body and HTML body. Subclasses set templateName in their constructors and supply
 * the recipient people through getRecipentUsers; the per-part getSubject, getMessage and
 * getHTMLMessage hooks are refused.
 */
package com.ibm.itim.workflow.notification;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.NotificationTemplate;
import com.ibm.itim.fesiextensions.FESIScriptEvaluator;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.mail.NotificationMessage;
import com.ibm.itim.mail.itim.HTMLMessageRender;
import com.ibm.itim.mail.workflow.WorkflowNotificationContext;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.workflow.engine.WorkflowRuntimeContext;
import com.ibm.itim.workflow.engine.WorkflowScriptingRuntimeContext;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.reminder.Reminder;
import com.ibm.itim.workflow.reminder.ReminderException;
import com.ibm.itim.xttl.TemplateDocument;
import com.ibm.itim.xttl.TemplateParser;
import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.segments.DefaultSegmentFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/*
 * Superclass for template based notifications.
 */
public abstract class TemplateBasedNotification 
	extends WorkflowEmailNotification 
{
	private static final String WORKFLOW_PROPNAME = "fesiextensions.properties";
	private static final String WORKFLOW_FESIEXTENSION = "fesi.extension.Workflow";
	private static final String CLASS_NAME = TemplateBasedNotification.class.getName();
	
	private static final PDLogger TRC = JLogUtil.getTraceLogger(TemplateBasedNotification.class);
	protected static final SystemLog MSG = SystemLog.getInstance();
	
	/**
	 * Key for the template lookup. It is null here, so every subclass constructor must assign it
	 * before getNotification runs.
	 */
	protected String templateName = null;
	
	public TemplateBasedNotification()
	{
		super();
	}
	

	/*
	 * Gets the notification instance for the specific system notification.
	 */
	public Collection getNotification(Object context) 
	{
		// The context must be a WorkflowRuntimeContext; any other type throws ClassCastException
		// before the lookup starts.
		WorkflowRuntimeContext runtimeContext = (WorkflowRuntimeContext) context;
		WorkflowProcess workflowProcess = runtimeContext.getProcess();
		DistinguishedName tenantDN = workflowProcess.getTenantDN();
		/*
		 * If the System notification templates are enabled then get the notification templates.  Otherwise, return
		 * an empty notification list.
		 */
		try
		{
			Reminder reminder = Reminder.getInstance();
			// The template is keyed by both its name and the tenant DN string, so the same name
			// can resolve to a different template for each tenant.
			NotificationTemplate template = reminder.getTemplate(this.templateName, tenantDN.getAsString());
			// A disabled template is treated exactly like a missing one and produces no messages.
			if ( template != null && template.isEnabled())
				return getNotification(context, template);
		}
		catch(ReminderException re)
		{
			// A lookup failure is only traced and falls through to the empty result, so callers
			// never see a ReminderException.
			TRC.exception(Level.DEBUG_MIN,CLASS_NAME,"getNotification",re);
		}
		
		if(TRC.isLoggable(Level.DEBUG_MAX))
			TRC.text(Level.DEBUG_MAX , CLASS_NAME, "getNotification", "System notification, " + 
					this.templateName + ", was not enabled or could not be found.  Therefore returning empty collection.");
		// Collections.EMPTY_LIST is immutable, so callers must not add to the returned collection.
		return Collections.EMPTY_LIST;
	}
	
	/*
	 * Gets the notification instance for the specific system notification template.
	 * @param context the workflow context
	 * @param template notification template
	 * @return a collection of notifications for recipients in each locale
	 */
	private Collection getNotification(Object context, NotificationTemplate template) 
	{
		WorkflowRuntimeContext runtimeContext = (WorkflowRuntimeContext) context;
		String subject = template.getSubject();
		String htmlMessage = template.getHTMLBody();
		String message = template.getTextBody();
		
		// Null parts become empty strings so that the trim checks below cannot fail; an empty part
		// is then left unrendered.
		if ( subject == null )
			subject = "";
		
		if ( htmlMessage == null)
			htmlMessage = "";
		
		if ( message == null )
			message = "";
			
		ArrayList notfications = new ArrayList();
		
        /*
         * Get the recipents for the notification, then get the 
         * notification collection by the recipents locale
         */
		Map localeMap = getUserEmails(getRecipentUsers(runtimeContext));
		// Each locale key yields at most one message, addressed to every email collected under
		// that locale.
		Iterator i = localeMap.keySet().iterator();
		
		/* 
		 * For each locale, get a corresponding locale specific notification.
		 */
		while ( i.hasNext() )
		{
			Locale locale = (Locale)i.next();
			Collection emailCol = (Collection)localeMap.get(locale);
			
			// smartly not to send notification to empty-email users
			if (emailCol.size()>0) {
				// Each locale is rendered from the unprocessed template text
				String localeSubject = subject;
				String localeMessage = message;
				String localeHtmlMessage = htmlMessage;
				try
				{
					WorkflowProcess process = runtimeContext.getProcess();
					ExecutionContext executionContext = null;
			        // Special case for "ProcessTimeout": the execution context has no activity.
					if ( "ProcessTimeout".equals(template.getName() ) ) {
						executionContext =  new ExecutionContext(process.getId());
					}
					else {
						// For other templates the activity is attached when the runtime context
						// has one; without an activity the context holds only the process.
						Activity activity = runtimeContext.getActivity();
						if(activity != null)
						   executionContext =  new ExecutionContext(process.getId(), activity.getId());
						else
						   executionContext =  new ExecutionContext(process.getId());
					}
					// A new evaluator is built for every locale, so the objects bound below do not
					// carry over from one locale to the next.
					FESIScriptEvaluator scriptEvaluator = new FESIScriptEvaluator(WORKFLOW_PROPNAME,WORKFLOW_FESIEXTENSION);
			        WorkflowScriptingRuntimeContext workflowScriptingRuntimeContext = new WorkflowScriptingRuntimeContext(executionContext);
			        // The scripting runtime context is registered under a null name, before the
			        // named objects rootDN and EmailContext.
			        scriptEvaluator.createScriptObject(null, workflowScriptingRuntimeContext);
			        //The DN object and the workflow notification context
			        scriptEvaluator.createScriptObject("rootDN", workflowScriptingRuntimeContext.getProcess().getTenantDN());
			        scriptEvaluator.createScriptObject("EmailContext", context);
	
			        TemplateParser parser = TemplateParser.newInstance(new DefaultSegmentFactory());
					// This environment carries the evaluator and the target locale into each
					// parseAndExecuteTemplate call below.
					Map environment = new HashMap();
					environment.put("script.evaluator", scriptEvaluator);
					environment.put("locale", locale);
					
					// Blank parts are skipped: a subject of three spaces trims to length 0 and is
					// sent unchanged instead of being parsed.
					if ( localeSubject.trim().length() > 0 )
						localeSubject =parser.parseAndExecuteTemplate(new TemplateDocument(localeSubject, TemplateDocument.TEXT_TEMPLATE_TYPE),environment,false);
					if ( localeMessage.trim().length() > 0 )
					{
						// The text body is parsed as a TEXT template and then run through
						// handleInlineVariables with the tenant, the locale and the logon
						// parameters; the subject gets only the parse step.
						localeMessage =parser.parseAndExecuteTemplate(new TemplateDocument(localeMessage, TemplateDocument.TEXT_TEMPLATE_TYPE),environment,false);
						localeMessage = HTMLMessageRender.handleInlineVariables(localeMessage, process.getTenantDN().getAsString(), locale, getLogonParams(runtimeContext, locale));
					}
					if ( localeHtmlMessage.trim().length() > 0 )
					{
						// The HTML body uses the XHTML template type instead of TEXT, then gets
						// the same inline-variable pass.
						localeHtmlMessage =parser.parseAndExecuteTemplate(new TemplateDocument(localeHtmlMessage, TemplateDocument.XHTML_TEMPLATE_TYPE),environment,false);
						localeHtmlMessage = HTMLMessageRender.handleInlineVariables(localeHtmlMessage, process.getTenantDN().getAsString(), locale, getLogonParams(runtimeContext, locale));
					}
				}
				catch(TemplateParseException tpe)
				{
					// A parse, execution or script failure drops only this locale; with two
					// locales and one failed render, the result holds one message.
					TRC.exception(Level.DEBUG_MIN,CLASS_NAME,"getNotification",tpe);
					continue;
				}
				catch(TemplateExecuteException tee)
				{
					TRC.exception(Level.DEBUG_MIN,CLASS_NAME,"getNotification",tee);
					continue;
				}
				catch(ScriptEvaluatorException tee2)
				{
					TRC.exception(Level.DEBUG_MIN,CLASS_NAME,"getNotification",tee2);
					continue;
				}
	
				
				// The locale's whole address collection goes on one message, so all recipients who
				// share a locale share that message.
				NotificationMessage notifyMsg = new NotificationMessage(emailCol, localeSubject,  localeMessage, localeHtmlMessage);
				notfications.add(notifyMsg);
			}
		}
		
		return notfications;
	}


	/**
	 * Template-based subclasses build their text in getNotification, so these per-part hooks throw
	 * UnsupportedOperationException whenever they are called.
	 */
	protected String getSubject(WorkflowNotificationContext context, Locale locale) 
	{
		throw new UnsupportedOperationException("The getSubject method is not supported for template based system notifications.");
	}


	protected String getMessage(WorkflowNotificationContext context, Locale loc) 
	{
		throw new UnsupportedOperationException("The getMessage method is not supported for template based system notifications.");
	}

	protected String getHTMLMessage(WorkflowNotificationContext context, Locale loc) 
	{
		throw new UnsupportedOperationException("The getHTMLMessage method is not supported for template based system notifications.");
	}

    /**
     * Resolves a class by name and rethrows ClassNotFoundException as NoClassDefFoundError with
     * the same message.
     */
    static Class class$(String className) 
    {
    	try 
    	{
    		return Class.forName(className);
    	} 
    	catch (ClassNotFoundException e) 
    	{
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }
}
