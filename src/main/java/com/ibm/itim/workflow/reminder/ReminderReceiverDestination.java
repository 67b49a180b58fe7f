package com.ibm.itim.workflow.reminder;

import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;

import com.ibm.itim.dataservices.model.domain.NotificationTemplate;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.fesiextensions.FESIScriptEvaluator;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.mail.MailManager;
import com.ibm.itim.mail.NotificationManager;
import com.ibm.itim.mail.NotificationMessage;
import com.ibm.itim.mail.itim.HTMLMessageRender;
import com.ibm.itim.mail.itim.Recipient;
import com.ibm.itim.mail.itim.RecipientFinder;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.util.InstalledLanguageCache;
import com.ibm.itim.workflow.engine.WorkItemStore;
import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.WorkItemInfo;
import com.ibm.itim.xttl.TemplateDocument;
import com.ibm.itim.xttl.TemplateParser;
import com.ibm.itim.xttl.segments.SegmentFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The message receiver for sending To-Do Reminder emails when a To-Do Reminder message is received
 *
 */
public class ReminderReceiverDestination implements MessageReceiver{

	private static final PDLogger TRC = JLogUtil.getTraceLogger(ReminderReceiverDestination.class);
    private static final SystemLog MSG = SystemLog.getInstance();
    private static final SegmentFactory REMINDER_SEGMENT_FACTORY = new ReminderSegmentFactory();
	
	/**
	 * These fields hold the state of the message being handled and are overwritten by every call
	 * to onMessage. They are shared by the helper methods instead of being passed to them.
	 */
	private Reminder _reminder = null;
	private ReminderInfo _reminderInfo = null;
	private String _tenantDN = null;
	private Date _dueDate = null;
	private WorkItemInfo _workItem = null;
	
	
	public void onMessage(MessageObject message) {
		ReminderMessageObject msg = (ReminderMessageObject) message;
		try{
			_reminder = Reminder.getInstance();
			_tenantDN = msg.getTenantDN();
			_reminderInfo = msg.getReminderInfo();
		    // When reminders are disabled for the tenant, the message is dropped. No email is sent
		    // and no new reminder is scheduled.
		    if(_reminder.isEnabled(_tenantDN)){
		    	//get the presistent workitem
		    	WorkItemStore wis = WorkItemStore.getInstance();
		    	_workItem = null;
		    	try{
		    		_workItem = wis.getInfo(_reminderInfo.getWorkItemId());
		    	} catch (EntityFailure e){
		    		TRC.exception(Level.DEBUG_MIN,"onMessage","Error getting work item because " + e.getMessage(),e);
		    		MSG.logError(this,"onMessage",e.getMessageId(),e.getTokens());
		    	}
		    	// Only a work item with a positive id is reminded about. Otherwise nothing is sent
		    	// and nothing is rescheduled.
		    	if(_workItem != null && _workItem.getId() > 0){
			    	_dueDate = _workItem.getDueDate();
			    	
			    	traceMax("onMessage", "Todo Item Reminder schedule popped for work item: " + _workItem.getId() + " on tenant: " + _tenantDN + ".  The reminder email for this work item is going to be created and sent.");
			    	
			    	NotificationTemplate template = _reminder.getReminderTemplate(msg.getTenantDN());
			    	String subject;
			    	String htmlBody;
			    	String textBody;
			    	// A tenant-wide reminder template takes priority. The template carried in the
			    	// reminder info is used only when the tenant has none.
			    	if(template == null){
			    		
			        	subject = _reminderInfo.getNotificationTemplate().getSubject();
			        	htmlBody = _reminderInfo.getNotificationTemplate().getHTMLBody();
			        	textBody = _reminderInfo.getNotificationTemplate().getTextBody();
			        	
			        	sendEmails(subject,textBody,htmlBody);
			    	} else {
			    		
			        	subject = template.getSubject();
			        	htmlBody = template.getHTMLBody();
			        	textBody = template.getTextBody();
			        	
			        	sendEmails(subject,textBody,htmlBody);
			    	}
		    		
		    		// The count is raised only after the emails are built, so the templates see
		    		// the number of reminders sent before this one. The first reminder sees 0 if
		    		// the count starts at 0.
		    		_reminderInfo.setReminderCount(_reminderInfo.getReminderCount() + 1);
		
		    		//now check to see if we need to reschedule
		    		long nextReminderTime = System.currentTimeMillis() + _reminder.getInterval(_tenantDN);
		    		// Another reminder is scheduled only if the next one would fire before the due
		    		// date. For example, with a one-hour interval and the item due in 30 minutes,
		    		// no more reminders follow. The interval is added to a millisecond clock, so
		    		// it must be in milliseconds.
		    		if(nextReminderTime < _workItem.getDueDate().getTime()){
		    			traceMax("onMessage", "Scheduling another Todo Item Reminder for work item: " + _workItem.getId() + " on tenant: " + _tenantDN + " as the escalation time limit will not have been reached yet before the next reminder interval.");
		    			_reminder.scheduleReminder(_reminderInfo, _tenantDN, _workItem);
		    		}
		    	}
	    	}
			
		} catch (ReminderException e){
			TRC.exception(Level.DEBUG_MIN,"onMessage","To-Do Reminder message for work item: " + _workItem.getId() + " on tenant: " + _tenantDN + " will not be sent because " + e.getMessage(),e);
			MSG.logError(this,"onMessage",e.getMessageId(),e.getTokens());
		}
	}

	/**
	 * For the persons of the reminder will exeute X-TTL on the email fields and send the email.  Only one email message is created per locale
	 * that way the same email is sent to all persons with the same locale.
	 * @param subject  the email subject
	 * @param textBody  the email text body
	 * @param htmlBody  the email html body
	 * @throws ReminderException
	 */
    private void sendEmails(String subject, String textBody,String htmlBody) throws ReminderException{
		
		HashMap xttlHashMap = new HashMap();
		xttlHashMap.put("ReminderInfo", _reminderInfo);
		xttlHashMap.put("DueDate", _dueDate);
        
        // Keys are the locales after fallback, so recipients whose locales map to the same
        // installed language share one rendered message.
        Map map = getUserEmails(_reminderInfo.getPersons());

		Set localeSet = map.keySet();
		
		Iterator localeIterator = localeSet.iterator();
		while(localeIterator.hasNext()){
			Locale locale = (Locale) localeIterator.next();
			Collection emailCol = (Collection)map.get(locale);
			// A locale with no addresses gets no message.
			if(emailCol.size() == 0)continue;
			
			// A fresh evaluator is built for every locale, holding the original subject and
			// bodies, the due date and the reminder count. It is null if setup failed, and that
			// null is still stored under "script.evaluator".
			xttlHashMap.put("script.evaluator", makeReminderFESIEvaluator(htmlBody, textBody, subject,_dueDate,new Integer(_reminderInfo.getReminderCount())));
			xttlHashMap.put("locale", locale);
	        String localSubject = getXTTL(0, subject, xttlHashMap);
			// Inline variables are resolved only after X-TTL has run, and only on non-empty
			// output.
			if(localSubject.length() > 0){
				localSubject =  HTMLMessageRender.handleInlineVariables(localSubject,_tenantDN,locale,"");
			}
	        String localTextBody = getXTTL(0, textBody, xttlHashMap);
			if(localTextBody.length() > 0){
				localTextBody =  HTMLMessageRender.handleInlineVariables(localTextBody,_tenantDN,locale,"");
			}
	        String localHtmlBody = getXTTL(1, htmlBody, xttlHashMap);
			if(localHtmlBody.length() > 0){
				localHtmlBody =  HTMLMessageRender.handleInlineVariables(localHtmlBody,_tenantDN,locale,"");
			}
	        		        
	        NotificationMessage msg = new NotificationMessage(emailCol, localSubject,localTextBody,localHtmlBody);
	        // The notify mode is compared ignoring case. Any value other than "ASYNC" sends
	        // synchronously.
	        if("ASYNC".equalsIgnoreCase(NotificationManager.getNotifyMode())) {
	            MailManager.notifyAsync(msg);
	        }else{
	            MailManager.notify(msg); 
	        }
		}
    }

	/*
	 * Runs X-TTL on a given field of a Notification Template, as a text template (0) or an html template (1).
	 * @param templateType the type of template to execute
	 * @param fieldName the text output from the textBody, the subject or the html body of the Notification Template
	 * @param env a HashMap used to store X-TTL defined variables
	 */
	private String getXTTL(int templateType, String fieldName, HashMap env) throws ReminderException {
		String returnString = null;
		// A null, empty or whitespace-only field gives "" without parsing, which callers use to
		// skip inline-variable handling.
		if(fieldName == null || fieldName.trim().length() == 0)return "";

		TemplateParser parser = TemplateParser.newInstance(REMINDER_SEGMENT_FACTORY);
		try{
			TemplateDocument td = null;
			//create a TemplateDocument in order to parse the body of the text-mail.
			switch (templateType) {
			case 0:
				env.put("template.type", new Integer(0));
				td = new TemplateDocument(fieldName, TemplateDocument.TEXT_TEMPLATE_TYPE);
				// The output of the first pass is wrapped in a new document of the same type and
				// executed again at line 190, so any X-TTL markup produced by the first pass is
				// itself evaluated before the text is returned.
				td = new TemplateDocument(parser.parseAndExecuteTemplate(td, env, false), TemplateDocument.TEXT_TEMPLATE_TYPE);
				break;
			case 1:
				env.put("template.type", new Integer(1));
				td = new TemplateDocument(fieldName, TemplateDocument.XHTML_TEMPLATE_TYPE);
				td = new TemplateDocument(parser.parseAndExecuteTemplate(td,env,false),TemplateDocument.XHTML_TEMPLATE_TYPE);
				break;
			}
			returnString = parser.parseAndExecuteTemplate(td, env, false);
		} 
		catch (ITIMException e) {
			TRC.exception(Level.DEBUG_MIN,"getXTTL","XTTL error parsing and excuting the template because " + e.getMessage(),e);
			throw new ReminderException(e.getMessageId(),e.getTokens(),e.getCause());
		}
		return returnString;
	}

	/**
	 * Retrieves the email addresses of the recipients for each Person in the Collection of Persons,
	 * grouped by the recipient's locale.
	 * @param userCol Collection of Persons to retrieve the emails for
	 * @return a Map of Locale to a Collection of email addresses
	 */
	private Map getUserEmails(Collection userCol) {
		Iterator iterator = userCol.iterator();
		HashMap map = new HashMap();
		Vector languages = null;
		
		try{
			// A failure to read the installed languages is logged and does not stop delivery.
			// Locales are then used exactly as the recipients report them.
			languages = getInstalledLanguages();
		} catch (ReminderException e){
			traceException("getUserEmails",e.getMessage(),e);
			MSG.logError(this,"getUserEmails",e.getMessageId(),e.getTokens());
		}
		
		while(iterator.hasNext()){
			Person personInfo = (Person)iterator.next();
			RecipientFinder recipntFinder = new RecipientFinder(personInfo.getDistinguishedName());
			Collection recipntCol = recipntFinder.getRecipients();
			Iterator recipntIterator = recipntCol.iterator();
			while(recipntIterator.hasNext()){
				Recipient recipnt = (Recipient)recipntIterator.next();
				Locale locale = recipnt.getLocale();
				if(languages != null){
					// Locale fallback: if "fr_CA" is not installed but "fr" is, "fr" is used; if
					// neither is installed, "en" is used. If the language list could not be read,
					// the recipient's own locale is kept unchanged.
					if(!languages.contains(locale.toString())){
						//try the language without the country then default to en if its still not found
						if(!languages.contains(locale.getLanguage())){
							locale = new Locale("en","");
						}else{
							locale = new Locale(locale.getLanguage(),"");
						}
					}
				}
				traceMax("getUserEmails","email=" + recipnt.getEmail() + ",locale=" + locale);
				Collection emailCol = (Collection)map.get(locale);
				if(emailCol != null){
					emailCol.add(recipnt.getEmail());
				} else {
					// Each locale gets a set, so an address found through several persons is
					// mailed once per locale. The same address can still fall under two locales.
					HashSet hashSet = new HashSet();
					hashSet.add(recipnt.getEmail());
					map.put(locale,hashSet);
				}
			}
		}
		return map;
	}
	
	/*
	 * Queries the installed language cache to obtain the collection of installed languages.
	 * 
	 * @return vector of installed language strings
	 */
	private Vector getInstalledLanguages()throws ReminderException{
		
		InstalledLanguageCache flc = InstalledLanguageCache.getInstance();
		Vector installedLanguages = flc.getInstalledLanguages(null);
		
		return installedLanguages;
	}
	
	/**
	 * Initializes a FESIScriptEvaluater with the reminder values set as global members.
	 * 
	 * @param xhtmlBody the html body of the Notification Template
	 * @param textBody the text body of the Notification Template
	 * @param subject the subject of the Notification Template
	 * @param date the date the rminder should evaluate.
	 * @param remindersSent the number of reminders already sent
	 * @return FESIScriptEvaluator that will be used in the X-TTL if tag, null if it could not be initialized
	 */
	private FESIScriptEvaluator makeReminderFESIEvaluator(String xhtmlBody,String textBody,String subject,Date date,Integer remindersSent){
		
		FESIScriptEvaluator fesiEval  = null;
		try {
			// The evaluator is configured from the "fesi.extension.Reminder" entries of
			// fesiextensions.properties. The values set below become globals that X-TTL script
			// tags can read.
			fesiEval = new FESIScriptEvaluator("fesiextensions.properties","fesi.extension.Reminder");
			JSGlobalObject globalJSObj = fesiEval.getGlobalObject();
			
			globalJSObj.setMember("jsTextBody",textBody);
			globalJSObj.setMember("jsXhtmlBody",xhtmlBody);
			globalJSObj.setMember("jsSubject",subject);
			globalJSObj.setMember("jsReminderNum",remindersSent);
			globalJSObj.setMember("jsDate",date);	
			
		} catch (JSException e) {	
			traceException("makeReminderFESIEvaluator", "failed to initialize Reminder FESI Script Evaluator", e);
			fesiEval = null;
		} catch (ScriptEvaluatorException e) {
			traceException("makeReminderFESIEvaluator", "failed to initialize Reminder FESI Script Evaluator", e);
			fesiEval = null;
		}
		return fesiEval;
		
	}
	
	/**
	 * Trace text is written only when DEBUG_MAX is enabled.
	 */
	private void traceMax(String methodname, String message){
		if(TRC.isLoggable(Level.DEBUG_MAX))TRC.text(Level.DEBUG_MAX,this,methodname,message);
	}
	
	/**
	 * Exceptions are traced only when DEBUG_MIN is enabled.
	 */
	private void traceException(String methodname, String message, Exception e){
		if(TRC.isLoggable(Level.DEBUG_MIN))TRC.exception(Level.DEBUG_MIN, this, methodname, e, message);
	}
}
