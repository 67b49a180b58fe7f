package com.ibm.itim.workflow.engine;

import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.domain.NotificationTemplate;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.mail.NotificationManager;
import com.ibm.itim.workflow.definition.ActivityDefinitionManual;
import com.ibm.itim.workflow.definition.ActivityDefinitionManualWorkOrder;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.model.type.ActivityRuntimeParticipant;
import com.ibm.itim.workflow.model.type.KeyManager;
import com.ibm.itim.workflow.model.type.ParticipantInfo;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.RelevantDataInfoVO;
import com.ibm.itim.workflow.model.type.WorkItemInfo;
import com.ibm.itim.workflow.notification.TemplateWorkOrderNotification;
import com.ibm.itim.workflow.workorder.WorkOrderMessage;
import com.ibm.itim.workflow.xttl.ManualActivitySegmentFactory;
import com.ibm.itim.workflow.xttl.WorkflowScriptEvaluator;
import com.ibm.itim.xttl.TemplateDocument;
import com.ibm.itim.xttl.TemplateParser;
import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.segments.SegmentFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the runtime behavior of a single "Work Order" activity. A WorkOrder
 * instructs staff persons to perform one or more steps outside of the
 * controlling access management system.
 * 
 */
public class ManualActivityWorkOrder extends ManualActivityWorkItem implements ManualActivity {
	public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$__TRC;

	/**
	 * standard constructor
	 */
	public ManualActivityWorkOrder() {
		// Used by setDefaultTemplate when the definition asks for the default template.
		defaultTemplateName = "ManualActivityWorkOrder";
		// Category naming the notification factory; execute notifies under the same string.
		notificationFactoryCategory = "enrole.workflow.notification.workorder";
	}

	/**
	 * Executes this Work Order activity.
	 * 
	 * @param executionContext
	 *            the execution context
	 * @param inputData
	 *            relevant data passed on to the created WorkItem
	 * @param entityList
	 *            list of resolved participants
	 * @throws ActivityExecutionFailure
	 * @return ProcessResult
	 */
	@SuppressWarnings("boxing")
    public ProcessResult execute(ExecutionContext executionContext,
	        RelevantDataInfo[] inputData, Collection entityList) throws ActivityExecutionFailure {

		ProcessResult processResult = null;
		WorkflowWorkOrderRuntimeContext runtimeContext;

		// without resolved entities there is nobody to send the Work Order to
		if (entityList.size() > 0) {
			// Stored on the instance because the helper methods read these fields instead of
			// taking them as arguments.
			this.executionContext = executionContext;
			this.inputData = inputData;

			tenantDn = executionContext.getProcessInfo().getTenantDN();
			activityDefinition = (ActivityDefinitionManual) executionContext
					.getActivityDef();

			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "execute",
				        "Size of entityList: " + entityList.size());
			}

			try {
				// The kind of notification factory selects the path: the XTTL factory renders
				// templates once, any other factory renders per locale.
				boolean isItim46 = this.getNotificationFactory() instanceof TemplateWorkOrderNotification;

				String subject = activityDefinition.getSubject();
				String textMessage = activityDefinition.getMessageText();
				String xhtmlMessage = activityDefinition.getMessageHTML();
				String emailTopic = activityDefinition.getGrpEmailTopic();

				if (isItim46) {
					runtimeContext = handleItim46WorkOrder(entityList, subject, textMessage, xhtmlMessage, emailTopic);
				} else {
					runtimeContext = handleItim45WorkOrder(entityList, subject, textMessage);
				}

				// Send the notification, then return a process status based on
				// the Work Order WaitForCompletion flag
				NotificationManager.notify("enrole.workflow.notification.workorder", runtimeContext);

				ActivityDefinitionManualWorkOrder workOrderDefinition = (ActivityDefinitionManualWorkOrder) activityDefinition;
				if (workOrderDefinition.waitForCompletion()) {
					// When waiting, the result is kept only if the activity already holds "ES";
					// any other value becomes "PE".
					processResult = new ProcessResult(
					        ProcessResult.STATUS_WAIT,
					        "ES"
					                .equals(executionContext.getActivity()
					                        .getResult()) ? executionContext
					                .getActivity().getResult()
					                : "PE");
				} // if waitForCompletion
				else {
					// Without waiting, the activity completes at once with "SS" after the
					// notification is handed off.
					processResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SS");
				} // else waitForCompletion
			} catch (Exception e) {

				// Any failure, including a template or model error, is turned into an "SF" result
				// carrying the failure as XML instead of propagating.
				ActivityExecutionFailure aef = null;
				// wrap exception in an ActivityExecutionFailure exception if one
				// wasn't already thrown
				if (e instanceof ActivityExecutionFailure) {
					aef = (ActivityExecutionFailure) e;
				} else {
					aef = ActivityExecutionFailure.wrapException(
					        executionContext, e);
				}

				traceLogger.exception(Level.DEBUG_MIN, this, "execute", aef,
				        "Error occured while processing WorkOrder");
				processResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SF", aef.toXML(),
				        null);
			}
		} // if entityList.size() > 0
		else {
			// No resolved participants gives "PF" without touching the definition or sending
			// anything.
			processResult = new ProcessResult(ProcessResult.STATUS_ABORT, "PF");
		}

		return processResult;
	}

    public Collection resolveEntities(ExecutionContext ctx, Participant participant)
	        throws ModelCommunicationException {
		Collection entities = null;
		ParticipantResolutionPerson participantResolutionPerson = new ParticipantResolutionPerson(
		        ctx);

		// A null participant yields an empty list, which makes execute return "PF".
		if (participant != null)
			entities = participantResolutionPerson
			        .getParticipantPersons(participant);
		else
			entities = Collections.emptyList();

		return entities;
	}

	/**
	 * Processes an ITIM4.5 Work Order.
	 * 
	 * @param entityList
	 *            list of resolved participants
	 * @param subject
	 *            the notification subject template definition
	 * @param textMessage
	 *            the notification text-only body template definition
	 * @return An instance of WorkflowWorkOrderRuntimeContext
	 * @throws ActivityExecutionFailure
	 */
    private WorkflowWorkOrderRuntimeContext handleItim45WorkOrder(
            Collection entityList, String subject, String textMessage)
	        throws ActivityExecutionFailure {
		
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger
			        .text(
			                Level.DEBUG_MAX,
			                this, "execute",
			                "This WorkOrder will use the old WorkOrderNotification factory or a custom WorkOrderNotification factory.");
		}

		Map<Locale, List> localeToPersonMap = getPersonLocales(entityList);
		List<WorkOrderMessage> workOrders = new ArrayList<WorkOrderMessage>();

		//Generate a WorkOrderMessage for each locale
		for (Iterator<Locale> itr = localeToPersonMap.keySet().iterator(); itr
		        .hasNext();) {

			Locale currentLocale = itr.next();

			// Now process the various parts of the message for this locale
			String localeSubject = subject;
			String localeTextMessage = textMessage;

			if (subject != null && subject.trim().length() > 0) {
				// The subject is processed as a plain text template
				TemplateDocument templateDoc = new TemplateDocument(subject,
				        TemplateDocument.TEXT_TEMPLATE_TYPE);
				// The rendered result is kept for this locale only, so each locale renders
				// the definition.
				localeSubject = processTemplate(templateDoc, currentLocale);
			}
			if (textMessage != null && textMessage.trim().length() > 0) {
				TemplateDocument templateDoc = new TemplateDocument(
				        textMessage, TemplateDocument.TEXT_TEMPLATE_TYPE);
				// Like subject, the rendered textMessage is kept for this locale only.
				localeTextMessage = processTemplate(templateDoc, currentLocale);
			}
			// Generate a new WorkOrderMessage
			workOrders.add(new WorkOrderMessage(localeSubject, localeTextMessage, null,
			        localeToPersonMap.get(currentLocale), currentLocale));
		} //end for each Locale

		// The 4.5 path never creates a WorkItem and passes no group email topic.
		return new WorkflowWorkOrderRuntimeContext(executionContext, workOrders,
		        null);
	}

	/**
	 * Processes an ITIM4.6 Work Order.
	 * 
	 * @param entityList
	 *            list of resolved participants
	 * @param subject
	 *            the notification subject template definition
	 * @param textMessage
	 *            the notification text-only body template definition
	 * @param xhtmlMessage
	 *            the notification html body template definition
	 * @param emailTopic
	 *            The group mail topic
	 * @return An instance of WorkflowWorkOrderRuntimeContext
	 * @throws ActivityExecutionFailure
	 */
    private WorkflowWorkOrderRuntimeContext handleItim46WorkOrder(
            Collection entityList, String subject, String textMessage,
            String xhtmlMessage, String emailTopic)
	        throws ActivityExecutionFailure {
		
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger
			        .text(
			                Level.DEBUG_MAX,
			                this, "execute",
			                "This WorkOrder will use the new XTTL WorkOrderNotification factory.");
		}

		// A default template replaces only subject and both bodies when one is found; the group
		// email topic still comes from the definition.
		if (activityDefinition.isUseDefaultTemplate()) {
			setDefaultTemplate();

			if (defaultTemplate != null) {
				// Use the subject, etc. of this template.
				subject = defaultTemplate.getSubject();
				textMessage = defaultTemplate.getTextBody();
				xhtmlMessage = defaultTemplate.getHTMLBody();
			}
		}

		if (subject != null && subject.trim().length() > 0) {
			// The subject is processed as a plain text template
			TemplateDocument templateDoc = new TemplateDocument(subject,
			        TemplateDocument.TEXT_TEMPLATE_TYPE);
			// The 4.6 templates are rendered once with no locale, so every locale group gets the
			// same text.
			subject = processTemplate(templateDoc);
		}
		if (textMessage != null && textMessage.trim().length() > 0) {
			TemplateDocument templateDoc = new TemplateDocument(textMessage,
			        TemplateDocument.TEXT_TEMPLATE_TYPE);
			textMessage = processTemplate(templateDoc);
		}
		if (xhtmlMessage != null && xhtmlMessage.trim().length() > 0) {
			// Mode 1 renders the HTML body, while subject and text use mode 0.
			TemplateDocument templateDoc = new TemplateDocument(xhtmlMessage,
			        TemplateDocument.XHTML_TEMPLATE_TYPE);
			xhtmlMessage = processTemplate(templateDoc);
		}

		Map<Object, Object> participantMap = new HashMap<Object, Object>();
		Map<Locale, List> localeToPersonMap = getPersonLocales(
		        entityList, participantMap);

		//Generate a WorkOrderMessage for each locale
		List<WorkOrderMessage> workOrders = new ArrayList<WorkOrderMessage>();
		// With an empty subject no WorkOrderMessage is built at all, so nobody is mailed, although
		// the WorkItem below may still be created.
		if (subject != null && subject.trim().length() > 0) {

			for (Iterator<Locale> itr = localeToPersonMap.keySet().iterator(); itr
			        .hasNext();) {

				Locale currentLocale = itr.next();
				workOrders.add(new WorkOrderMessage(subject, textMessage,
				        xhtmlMessage, localeToPersonMap.get(currentLocale),
				        currentLocale));

			}
		} //end if non-null subject

		// Based on whether the Work Order WaitForCompletion boolean,
		// create a WorkItem and add
		//  users to the WorkItem so that they can "close" it.
		ActivityDefinitionManualWorkOrder workOrderDefinition = 
		        (ActivityDefinitionManualWorkOrder) activityDefinition;
		// A WorkItem is created only when the definition waits for completion and at least one
		// person was resolved; email addresses play no part in this check.
		if (workOrderDefinition.waitForCompletion() && participantMap.size() > 0) {
			WorkItemInfo workItem = null;
			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger
				        .text(Level.DEBUG_MAX, this, "execute",
				                "Creating a WorkItem for this WorkOrder");
			}

			List<RelevantDataInfo> inputDataV = new ArrayList<RelevantDataInfo>();

			//Add the notification text as an input parameter of the WorkItem.
			inputDataV.add(new RelevantDataInfoVO(
			        executionContext.getProcessId(),
			        "notificationTextId",
			        "java.lang.String", null,
			        "notificationText", null,
			        "Notification text from the Work Order activity", textMessage));

			// A null or empty input array adds nothing beyond the notification text.
			if (inputData != null) {
				List<RelevantDataInfo> originalInputDataList = Arrays.asList(inputData);
				if (originalInputDataList.size() > 0) {
					inputDataV.addAll(originalInputDataList);
				}
			}

			// First component
			workItem = createWorkItem(inputDataV, subject);
			// Second component, which returns the Person objects of the
			//  participants of the WorkItem
			Collection reminderRecipients = createWorkItemParticipants(
			        workItem, participantMap);

			// A reminder needs a subject, so none is scheduled when the subject is empty, even
			// though the WorkItem exists.
			if (subject != null && subject.trim().length() > 0) {
				scheduleReminder(reminderRecipients, new NotificationTemplate(
				        "Reminder", subject, textMessage, xhtmlMessage),
				        workItem);
			}
		}

		return new WorkflowWorkOrderRuntimeContext(executionContext,
		        workOrders, emailTopic);
	}

    /**
     * Groups the persons to be mailed by their locale; same rules as the two argument form,
     * without recording accounts.
     */
    private Map<Locale, List> getPersonLocales(
            Collection entityList) throws ActivityExecutionFailure {
		// seed the map with the default locale
        Map<Locale, List> localeToPersonsMap = new HashMap<Locale, List>();
		
		// The JVM default locale always has an entry, so a message is built for it even when no
		// recipient has that locale or any address.
		localeToPersonsMap.put(Locale.getDefault(), new ArrayList());

		for (final Iterator itr = entityList.iterator(); itr.hasNext();) {
			Object entity = itr.next();

			PersonEntity currentPersonEntity = null;

			// get the PersonEntity for the current entity
			if (entity instanceof SystemUserEntity) {
				SystemUserEntity currPersonAccount = (SystemUserEntity) entity;
				try {
					currentPersonEntity = currPersonAccount.getOwner();
				} catch (ModelCommunicationException e) {
					traceLogger.exception(Level.DEBUG_MIN, this,
					        "getPersonLocales", e);
					throw ActivityExecutionFailure.wrapException(executionContext,
					        e);
				} catch (ModelIntegrityException e) {
					traceLogger.exception(Level.DEBUG_MIN, this,
					        "getPersonLocales", e);
					throw ActivityExecutionFailure.wrapException(executionContext,
					        e);
				}
			} else if (entity instanceof PersonEntity) {
				currentPersonEntity = (PersonEntity) entity;
			}

			// Entities that are neither a SystemUserEntity nor a PersonEntity leave
			// currentPersonEntity null at this point.
			Person person = (Person) currentPersonEntity.getDirectoryObject();

			String personEmail = person.getMail();
			
			//If person DO does not contain email address, then do not include the
			//DO as recipient
			if (personEmail == null || personEmail.trim().length() == 0) {
				continue;
			}

			// if current person has no locale, put using default.
			Locale personLocale = person.getLocale();
			// A missing locale falls back to the JVM default read once when the class was loaded.
			if (personLocale == null) {
				personLocale = DEFAULT_LOCALE;
			}

			//Need to give person to be mailed
			ArrayList personList = (ArrayList) localeToPersonsMap
			        .get(personLocale);
			if (personList == null) {
				personList = new ArrayList();
				localeToPersonsMap.put(personLocale, personList);
			}
			
			personList.add(currentPersonEntity);
		}

			return localeToPersonsMap;
	}

	/**
	 * Given a list of Person objects, create and return a mapping of Locale to
	 * a list of Persons with that Locale.
	 * 
	 * @param entityList
	 *            A Collection of Entity objects that can either be SystemUser
	 *            objects or Person objects
	 * @param sysUserMap
	 *            A Map of Person : SystemUser objects that will include the
	 *            original SystemUser object bacause not all Person objects
	 *            have SystemUser objects
	 * @return A Map of Locale to a List of Persons with that locale
	 * @throws ActivityExecutionFailure
	 */
    private Map<Locale, List> getPersonLocales(Collection entityList,
            Map<Object, Object> sysUserMap)
	        throws ActivityExecutionFailure {
		
		// seed the map with the default locale
        Map<Locale, List> localeToPersonsMap = new HashMap<Locale, List>();
		// The JVM default locale always has an entry, so a WorkOrderMessage with an empty
		// recipient list is built for it.
		localeToPersonsMap.put(Locale.getDefault(), new ArrayList());

		for (final Iterator itr = entityList.iterator(); itr.hasNext();) {
			Object entity = itr.next();

			PersonEntity currentPersonEntity = null;

			// get the PersonEntity for the current entity
			if (entity instanceof SystemUserEntity) {
				SystemUserEntity currPersonAccount = (SystemUserEntity) entity;
				try {
					currentPersonEntity = currPersonAccount.getOwner();
				} catch (ModelCommunicationException e) {
					traceLogger.exception(Level.DEBUG_MIN, this,
					        "getPersonLocales", e);
					throw ActivityExecutionFailure.wrapException(executionContext,
					        e);
				} catch (ModelIntegrityException e) {
					traceLogger.exception(Level.DEBUG_MIN, this,
					        "getPersonLocales", e);
					throw ActivityExecutionFailure.wrapException(executionContext,
					        e);
				}
				// Keyed by the owner's directory object, so a person reached through an account
				// and again directly shares one entry; the account put here wins, because the null
				// below is added only when the key is absent.
				sysUserMap.put(currentPersonEntity.getDirectoryObject(), currPersonAccount);
			} else if (entity instanceof PersonEntity) {
				currentPersonEntity = (PersonEntity) entity;
			}

			Person person = (Person) currentPersonEntity.getDirectoryObject();

			//Update the map of Person:SystemUser with all objects
			if (!sysUserMap.containsKey(person)) {
				sysUserMap.put(person, null);
			}

			String personEmail = person.getMail();

			//If person DO does not contain email address, then do not include the
			//DO as recipient
			if (personEmail == null || personEmail.trim().length() == 0) {
				continue;
			}

			// if current person has no locale, put using default.
			Locale personLocale = person.getLocale();
			if (personLocale == null) {
				personLocale = DEFAULT_LOCALE;
			}

			//Need to give person to be mailed
			ArrayList personList = (ArrayList) localeToPersonsMap
			        .get(personLocale);
			if (personList == null) {
				personList = new ArrayList();
				localeToPersonsMap.put(personLocale, personList);
			}
			personList.add(currentPersonEntity);

		}

			return localeToPersonsMap;
	}

	/**
	 * This method loops through the map of person : null/system user pairs
	 *  and adds them as participants to the WorkItem
	 * @param workItem the current WorkItem
	 * @param personMap the map of person : null/system user
	 * @return A collection of the persons for whom WorkItemParticipants will
	 *  be created
	 */
	private Collection createWorkItemParticipants(WorkItemInfo workItem,
	        Map<Object, Object> personMap) {
		for (Iterator<Object> itr = personMap.keySet().iterator(); itr.hasNext();) {
		    DirectoryObject personObject = (DirectoryObject) itr.next();
			//create each participant. If a SystemUser is found, then
			//use the DN of that account and audit with that account.
			//Otherwise, use the Person DN and audit with the Person DN
			ParticipantInfo participant = new ParticipantInfo();
			ActivityRuntimeParticipant arp = null;

			Object temp = personMap.get(personObject);
			// An account found for the person makes the participant that account's DN with type
			// "U"; otherwise the person DN with type "P".
			if (temp != null) {
				SystemUserEntity suEntity = (SystemUserEntity) temp;
				arp = new ActivityRuntimeParticipant(suEntity
				        .getDistinguishedName(), "U");
			} else {
				arp = new ActivityRuntimeParticipant(personObject
				        .getDistinguishedName(), "P");
			}

			participant.setActivityParticipant(arp);
			// Each participant gets a fresh key and is tied to this WorkItem before being stored.
			participant.setId(KeyManager.getInstance().getNewId());
			participant.setWorkItemId(workItem.getId());

			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger
				        .text(
				                Level.DEBUG_MAX,
				                this, "execute",
				                "About to create and audit participant: "
				                        + arp);
			}

			// Now actually create the participants
			executionContext
			        .createWorkItemParticipant(participant);
			executionContext.auditAssignmentChange(arp);
		}
		// Returned recipients are all map keys, including persons without an email address.
		List entityList = new ArrayList();
		entityList.addAll(personMap.keySet());
		
		return entityList;
	}

	/**
	 * Processes the subject, textBody or htmlBody by using TemplateParser to
	 * execute any found XTTL segments and produce a final String
	 * 
	 * @param template
	 *            the template to process
	 * @param locale
	 *            the locale to process the template for
	 * @returns the completed segment
	 * @throws ActivityExecutionFailure
	 */
	private String processTemplate(TemplateDocument template, Locale locale)
	        throws ActivityExecutionFailure {

		TemplateParser parser;

		try {
			// A new parser is made per call, using the shared segment factory for manual
			// activities.
			parser = TemplateParser.newInstance(SEGMENT_FACTORY_46);

			//Create a map to hold the required entities needed by the TemplateExecutor instance
			Map<String, Object> env = new HashMap<String, Object>();
			env.put("execution.context",
			        executionContext);
			env.put("script.evaluator",
			        new WorkflowScriptEvaluator(executionContext));
			// The single argument processTemplate called above is not shown here; this form passes
			// the given locale.
			env.put("locale", locale);

			return parser.parseAndExecuteTemplate(template, env, false);
		} // end try
		catch (TemplateParseException tpe) {
			throw ActivityExecutionFailure.wrapException(executionContext, tpe);
		} catch (TemplateExecuteException tee) {
			throw ActivityExecutionFailure.wrapException(executionContext, tee);
		}
	}

	private static final String CLASS_NAME = ManualActivityWorkOrder.class
	        .getName();
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ManualActivityWorkOrder.class);
	private static final SystemLog messageLogger = SystemLog.getInstance();
	private static final SegmentFactory SEGMENT_FACTORY_46 = new ManualActivitySegmentFactory();
	/**
	 * Captured once at class load; later changes to the JVM default locale are not seen here, but
	 * the seed entry above reads it on each call.
	 */
	private static final Locale DEFAULT_LOCALE = Locale.getDefault();
}
