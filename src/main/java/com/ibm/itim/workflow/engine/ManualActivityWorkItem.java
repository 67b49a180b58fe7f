/*
 * Runs a manual workflow activity: when at least one user was resolved for it, it saves a work
 * item holding the input data and a due date, adds each user as an audited participant, and passes
 * a notification context to the pending-work notification category. execute copies the execution
 * context, input data, tenant DN and activity definition into instance fields, and every helper
 * reads those fields, so the helpers depend on execute having run first. The class of the
 * configured notification factory picks the path: with TemplatePendingWorkNotification, the
 * description, subject and bodies go through the template parser and a reminder may be scheduled;
 * otherwise a plain runtime context is built. The default template and the factory are loaded
 * lazily and cached in fields, and errors inside execute become a completed "SF" result instead of
 * being thrown.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.domain.NotificationTemplate;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.mail.NotificationFactory;
import com.ibm.itim.mail.NotificationManager;
import com.ibm.itim.scheduling.SchedulingException;
import com.ibm.itim.workflow.definition.ActivityDefinitionManual;
import com.ibm.itim.workflow.definition.ActivityDefinitionManualApproval;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.model.type.ActivityRuntimeParticipant;
import com.ibm.itim.workflow.model.type.KeyManager;
import com.ibm.itim.workflow.model.type.ParticipantInfo;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.RelevantDataInfoVO;
import com.ibm.itim.workflow.model.type.WorkItemInfo;
import com.ibm.itim.workflow.notification.TemplatePendingWorkNotification;
import com.ibm.itim.workflow.reminder.Reminder;
import com.ibm.itim.workflow.reminder.ReminderException;
import com.ibm.itim.workflow.reminder.ReminderInfo;
import com.ibm.itim.workflow.xttl.ManualActivitySegmentFactory;
import com.ibm.itim.workflow.xttl.WorkflowScriptEvaluator;
import com.ibm.itim.xttl.TemplateDocument;
import com.ibm.itim.xttl.TemplateParser;
import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Abstract base for manual activities; defaultTemplateName stays null in this class, so the
 * default template is only looked up when a subclass assigns a name.
 */
public abstract class ManualActivityWorkItem implements ManualActivity {
    public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$__TRC;

    // Trace and logging related variables.
    private static final String CLASS_NAME = ManualActivityWorkItem.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ManualActivityWorkItem.class);
    private static final SystemLog messageLogger = SystemLog.getInstance();

    /**
     * Static, so one segment factory is shared by every parser that processTemplate creates,
     * across all instances.
     */
    private static final ManualActivitySegmentFactory SEGMENT_FACTORY = new ManualActivitySegmentFactory();

    // Instance variables used by this class.
    protected ExecutionContext executionContext = null;
    /**
     * These three fields and tenantDn are filled by execute on each call and stay null before it;
     * createWorkItem, scheduleReminder, getActionText and the template methods read them instead
     * of taking parameters.
     */
    protected RelevantDataInfo[] inputData = null;
    protected ActivityDefinitionManual activityDefinition = null;
    protected DistinguishedName tenantDn = null;


    // hold a reference to the default template
    protected String defaultTemplateName = null;
    
    // hold the template object really used
    protected NotificationTemplate defaultTemplate = null;
    
    // hold the notification category from enrole.properties
    protected String notificationFactoryCategory = "enrole.workflow.notification.pendingwork";
    
    // hold a reference to the notification factory
    protected NotificationFactory notificationFactory = null;
    

    /**
     * Default constructor.
     *
     */
    ManualActivityWorkItem() {
        super();
    }


    /**
     * Returns one of three results: STATUS_ABORT with "PF" when no users were resolved,
     * STATUS_WAIT with "ES" or "PE" once the work item is created, or STATUS_COMPLETE with "SF"
     * and the failure XML when any step throws.
     */
    public ProcessResult execute(ExecutionContext ctx, RelevantDataInfo[] inputData, Collection entityList)
            throws ActivityExecutionFailure, com.ibm.itim.workflow.model.WorkflowException {

        ProcessResult result;
        
        // First check to see that at least one person was resolved.
        if (entityList.size() > 0) {
            // These assignments must come before any helper call, because getActionText,
            // createWorkItem and the reminder code read these fields.
            this.executionContext = ctx;
            this.inputData = inputData;
            // tenantDn is later used as the key for the reminder settings and the default template
            // lookup.
            this.tenantDn = executionContext.getProcessInfo().getTenantDN();
            this.activityDefinition = (ActivityDefinitionManual) executionContext.getActivityDef();

            if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "execute",
                        "Size of entityList: " + entityList.size());
            }
            // Everything from factory lookup to notification sits in one try, so a failure at any
            // step yields the "SF" result instead of leaving the process waiting.
            try {

                // check the type of notification factory instance
                boolean isItim46 = getNotificationFactory() instanceof TemplatePendingWorkNotification;
                
                // Construct our description (if necessary).
                String description = getActionText();
                
                // Only the template-aware factory gets a parsed description; with other factories,
                // or a null or blank text, the raw description goes to the work item unchanged.
                if (isItim46 && description != null && description.trim().length() > 0) {
                    TemplateDocument template = new TemplateDocument(description, TemplateDocument.TEXT_TEMPLATE_TYPE);
                    description = processTemplate(template);
                    // the next time the process data is loaded within the script
                    // evaluator it will have this set as the description
                    executionContext.getActivity().setDescription(description);
                }
                // Collect the Input Parameters as ArrayList.
                ArrayList inputList = new ArrayList(inputData.length);
                // Copies each input into a RelevantDataInfoVO in array order; for example, three
                // inputs give a list of three entries with the same ids, names and values.
                for (int i = 0; i < inputData.length; i++) {
                    inputList.add(new RelevantDataInfoVO(inputData[i].getProcessId(),
                        inputData[i].getId(),
                        inputData[i].getType(),
                        inputData[i].getCollectionType(),
                        inputData[i].getName(),
                        inputData[i].getContext(),
                        inputData[i].getDescription(),
                        inputData[i].getValue()));
                }
                // Create the WorkItem in the database.
                WorkItemInfo workItem = createWorkItem(inputList, description);
                // Create all the Participants attached to the WorkItem.
                Collection participants = createWorkItemParticipants(workItem, entityList);
                // Construct the context for a notification message and schedule reminders (if needed).
                Object workflowManualActivityRuntimeContext = null;
                // This path returns null when no non-blank subject is found, and then no
                // notification is sent at all.
                if (isItim46) {
                    workflowManualActivityRuntimeContext = createContextAndReminders(workItem, participants);
                } else {
                    // With other factories a context is always built, so a notification is always
                    // attempted and no reminder is scheduled here.
                    workflowManualActivityRuntimeContext =
                        new WorkflowManualActivityRuntimeContext(executionContext, workItem, participants);
                }

                // Send the notification message (if necessary).
                if (workflowManualActivityRuntimeContext != null) {
                    // The category literal is the same string as the default of
                    // notificationFactoryCategory, so the factory checked above serves the same
                    // category.
                    NotificationManager.notify("enrole.workflow.notification.pendingwork",
                        workflowManualActivityRuntimeContext);
                }
                // Keep an "ES" result of the activity, otherwise report it as pending.
                result = new ProcessResult(ProcessResult.STATUS_WAIT,
                    "ES".equals(ctx.getActivity().getResult()) ? ctx.getActivity().getResult() : "PE");
            } catch (Exception e) {
                // An ActivityExecutionFailure from a helper is kept as is; any other exception is
                // wrapped with the execution context so it can be rendered with toXML.
                ActivityExecutionFailure aef = null;
                if (e instanceof ActivityExecutionFailure) {
                    aef = (ActivityExecutionFailure) e;
                } else {
                    aef = ActivityExecutionFailure.wrapException(executionContext, e);
                }
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "execute", aef, "Error occured while executing the manual work item.");
                // The failure is reported as a completed activity with "SF" and its XML detail,
                // not rethrown, so the caller gets a result either way.
                result = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SF", aef.toXML(), null);
            }
        } else {
            // For some reason we could not resolve any participants for this activity.  Return a failure.
            result = new ProcessResult(ProcessResult.STATUS_ABORT, "PF");
        }
        return result;
    }


    /**
     * Gives an empty Vector when participant is null; otherwise whatever ParticipantResolution
     * finds for it, which may also be empty and then makes execute return "PF".
     */
    public Collection resolveEntities(ExecutionContext ctx, Participant participant) throws ModelCommunicationException {
        Collection users = new Vector();
        ParticipantResolution resolver = new ParticipantResolution(ctx);
        // Ensure that we have a valid participant object before attempting to resolve it.
        if (participant != null) {
            users = resolver.getParticipantUsers(participant);
        }
        return users;
    }


    /**
     * Used when the activity's time limit runs out; ctx only feeds the trace text, and the result
     * is always STATUS_ABORT with "ST".
     */
    public ProcessResult timeout(ExecutionContext ctx) {
        if (traceLogger.isLoggable(Level.DEBUG_MID)) {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "performEscalation", "Activity id: " + ctx.getActivityId() + " has been aborted.");
        }
        return new ProcessResult(ProcessResult.STATUS_ABORT, "ST");
    }


    /**
     * Schedules an ACTIVITY_TIMEOUT message for this process and activity at the work item's due
     * date; a SchedulingException is only traced, so the work item is still saved but gets no
     * scheduled timeout.
     */
    private void scheduleActivityTimeout(WorkItemInfo workItem) {
        try {
            ActivityContext activityContext = new ActivityContext(WorkflowContext.ACTIVITY_TIMEOUT,
                    executionContext.getProcessId(), executionContext.getActivityId());
            // The activity id in string form is passed along with the message when scheduling it.
            String activityID = Long.toString(activityContext.getActivityId());
            WorkflowMessageManager.sendScheduledMessage(executionContext, workItem.getDueDate(),
                    activityContext, activityID);
        } catch (SchedulingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "scheduleActivityTimeout", e);
        }
    }


    /**
     * Builds the work item from the execution context and activity definition, saves it, then
     * schedules its timeout; the work item comes back to execute so participants can be linked to
     * its id.
     */
    WorkItemInfo createWorkItem(List inputList, String actionText) {
        // Construct the workItem object with all necessary data.
        WorkItemInfo workItem = new WorkItemInfo();
        // Each work item gets a fresh key from KeyManager, which createWorkItemParticipants then
        // stores on every participant row.
        workItem.setId(KeyManager.getInstance().getNewId());
        workItem.setProcessID(executionContext.getProcessId());
        workItem.setActivityID(executionContext.getActivityId());
        workItem.setActivityDesignId(executionContext.getActivityDesignId());
        workItem.setProcessDesignId(executionContext.getProcessInfo().getProcessDefID());
        workItem.setTimeCreated(new Date());
        workItem.setActivityType(activityDefinition.getType());
        workItem.setDescription(actionText);
        workItem.setInputParameters(inputList);

        // The due date is the current time plus the definition's limit in milliseconds; with a
        // limit of 86400000 and a start at noon, the item falls due at noon the next day.
        Date dueDate = new Date(System.currentTimeMillis() + activityDefinition.getLimit());
        workItem.setDueDate(dueDate);

        workItem.setActivityName(activityDefinition.getName());
        workItem.setActivitySubType(executionContext.getActivitySubType());
        workItem.setActivityType(executionContext.getActivityType());

        workItem.setRequestee(executionContext.getRequesteeCommonName());
        workItem.setRequester(executionContext.getInitialRequesterName());
        workItem.setSubject(executionContext.getSubjectCommonName());

        // Save the WorkItem info.
        executionContext.createWorkItem(workItem);
        // Schedule an activity timeout (if necessary).
        scheduleActivityTimeout(workItem);

        return workItem;
    }


    /**
     * Adds one participant of type "U" per system user, using that user's DN, a new id and the
     * work item id, and saves and audits each before adding it to the returned set; if two
     * participants compare equal, the set keeps one, but both were already saved and audited.
     */
    Collection createWorkItemParticipants(WorkItemInfo workItem, Collection systemUserList) {
        Collection participants = new HashSet();
        Iterator i = systemUserList.iterator();
        while (i.hasNext()) {
            // Every element must be a SystemUserEntity; any other type stops the loop with a
            // ClassCastException, which execute turns into "SF".
            SystemUserEntity su = (SystemUserEntity) i.next();
            // Create the ParticipantInfo table information
            ParticipantInfo participantInfo = new ParticipantInfo();
            ActivityRuntimeParticipant activityRuntimeParticipant =
                new ActivityRuntimeParticipant(su.getDistinguishedName(), "U");
            participantInfo.setActivityParticipant(activityRuntimeParticipant);
            participantInfo.setId(KeyManager.getInstance().getNewId());
            participantInfo.setWorkItemId(workItem.getId());
            if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                traceLogger.text(Level.DEBUG_MAX, this, "execute", "About to create and audit participant: " + activityRuntimeParticipant);
            }
            executionContext.createWorkItemParticipant(participantInfo);
            // Audit the change.
            executionContext.auditAssignmentChange(activityRuntimeParticipant);
            // add the participant to an active list.
            participants.add(activityRuntimeParticipant);
        }
        return participants;
    }


    /**
     * Schedules a reminder only when reminders are enabled for this tenant and the reminder
     * interval differs from the activity limit; with both at two days none is scheduled, with a
     * three-day limit one is. A ReminderException is traced and logged, not rethrown, so execute
     * still succeeds.
     */
    void scheduleReminder(Collection personParticipants, NotificationTemplate originalMessageTemplate, WorkItemInfo workItem) {
        // Attempt to schedule a reminder if necessary.
        String tenantDNString = tenantDn.getAsString();
        try {
            Reminder reminder = Reminder.getInstance();
            if (reminder.isEnabled(tenantDNString)) {
                String topic = activityDefinition.getGrpEmailTopic();
                long reminderInterval = reminder.getInterval(tenantDNString);
                long timeOutLimit = activityDefinition.getLimit();

                if (reminderInterval == timeOutLimit) {
                    if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "scheduleReminder", "Activity escalation is equal to the Todo Item Reminder interval, therefore not scheduling a Todo Item Reminder.");
                    }
                } else {
                    // The reminder carries the already processed message template, the group email
                    // topic, the participants to notify, the work item id and the pending-work
                    // category.
                    ReminderInfo reminderInfo = new ReminderInfo(originalMessageTemplate, 0, topic, personParticipants, workItem.getId(), "enrole.workflow.notification.pendingwork");
                    reminder.scheduleReminder(reminderInfo, tenantDNString, workItem);
                }
            }
        } catch (ReminderException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "scheduleReminder", e);
            messageLogger.logError(CLASS_NAME, "scheduleReminder", e.getMessageId(), e.getTokens());
        }
    }


    /**
     * Creates a new parser for each call and runs the template against the environment from
     * prepTemplateEnvironment; parse and execute errors are both wrapped as
     * ActivityExecutionFailure so execute reports them as "SF".
     */
    String processTemplate(TemplateDocument template) throws ActivityExecutionFailure {

        TemplateParser parser = TemplateParser.newInstance(SEGMENT_FACTORY);
        String result = null;

        Map environment = prepTemplateEnvironment(template);

        try {
            result = parser.parseAndExecuteTemplate(template, environment, true);
        } catch (TemplateParseException tpe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processTemplate", tpe);
            throw ActivityExecutionFailure.wrapException(executionContext, tpe);
        } catch (TemplateExecuteException tee) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processTemplate", tee);
            throw ActivityExecutionFailure.wrapException(executionContext, tee);
        }
        return result;
    }


    /**
     * The environment gives template scripts the current execution context under
     * "execution.context" and a WorkflowScriptEvaluator bound to it under "script.evaluator".
     */
    Map prepTemplateEnvironment(TemplateDocument template) throws ActivityExecutionFailure {
        HashMap environment = new HashMap();
        environment.put("execution.context", executionContext);
        environment.put("script.evaluator", new WorkflowScriptEvaluator(executionContext));
        return environment;
    }


    // returns either null or a created and filled
    // WorkflowManualActivityRuntimeContext object
    Object createContextAndReminders(WorkItemInfo workItem, Collection participants) throws ActivityExecutionFailure {
        // Starts with the notification settings stored in the activity definition; these are used
        // unless a default template replaces them.
        WorkflowManualActivityRuntimeContext context = null;
        String subject = activityDefinition.getSubject();
        String textMessage = activityDefinition.getMessageText();
        String xhtmlMessage = activityDefinition.getMessageHTML();
        String emailTopic = activityDefinition.getGrpEmailTopic();

        // When the definition asks for the default template and one loads, its subject and both
        // bodies replace the definition's, even if some of those template values are null or
        // empty.
        if (activityDefinition.isUseDefaultTemplate()) {
            // in this we have a default notification template
            setDefaultTemplate();
            if (defaultTemplate != null) {
                // substitute the values from the default template
                subject = defaultTemplate.getSubject();
                textMessage = defaultTemplate.getTextBody();
                xhtmlMessage = defaultTemplate.getHTMLBody();
            }
        }
        // there is no default template for this category
        // next possibility would be the activity definition file
        // (where the email notification settings are also stored).
        // If nothing is found here, simply don't send something

        if (subject != null && subject.trim().length() > 0) {

            // process the templates contained in the activityDefinition
            TemplateDocument tmp = new TemplateDocument(subject, TemplateDocument.TEXT_TEMPLATE_TYPE);
            // The subject is required: a null or blank subject skips this whole block, so null is
            // returned and neither a notification nor a reminder follows.
            subject = processTemplate(tmp);
            // Null or blank bodies are not parsed and pass to the context as they are.
            if (textMessage != null && textMessage.trim().length() > 0) {
                tmp = new TemplateDocument(textMessage, TemplateDocument.TEXT_TEMPLATE_TYPE);
                textMessage = processTemplate(tmp);
            }
            if (xhtmlMessage != null && xhtmlMessage.trim().length() > 0) {
                tmp = new TemplateDocument(xhtmlMessage, TemplateDocument.XHTML_TEMPLATE_TYPE);
                xhtmlMessage = processTemplate(tmp);
            }
            context = new WorkflowManualActivityRuntimeContext(executionContext, workItem, participants,
                                                               subject, textMessage, xhtmlMessage, emailTopic);
            // The reminder reuses the processed subject and bodies as a template named "Reminder",
            // addressed to the context's notification participants, so it repeats the first
            // message.
            scheduleReminder(context.getNotificationParticipant(),
                             new NotificationTemplate("Reminder",
                                                      subject, textMessage, xhtmlMessage),
                             workItem);
        }

        return context;
    }


    /**
     * Non-approval definitions always use their description. Approval definitions use the
     * description when notification is off, the message text when notification is on without the
     * default template, and otherwise the default template's text body, falling back to the
     * description if no template loads.
     */
    String getActionText() {
        String descriptionString = null;

        if (activityDefinition instanceof ActivityDefinitionManualApproval) {
            ActivityDefinitionManualApproval def = (ActivityDefinitionManualApproval) activityDefinition;
            if (!def.isUseNotification()) {
                descriptionString = activityDefinition.getDescription();
            } else {

                if (!activityDefinition.isUseDefaultTemplate()) {
                    // If we are to use notifcation, the "description" should really
                    // be the message text defined for this activity.
                    descriptionString = activityDefinition.getMessageText();

                } else {

                    // May trigger the one lookup of the default template;
                    // createContextAndReminders later reuses the cached result.
                    setDefaultTemplate();

                    if (defaultTemplate == null) {
                        descriptionString = activityDefinition.getDescription();
                    } else {
                        // if the action text of the 'pendingwork' notification category template is used,
                        // use its text body for the action text.
                        descriptionString = defaultTemplate.getTextBody();
                    }
                }
            }
        } else {
            // If this is not an instance of ActivityDefinitionManualApproval then use the
            // description that was given with the activity definition.
            descriptionString = activityDefinition.getDescription();
        }
        return descriptionString;
    }

    
    
    /**
     * Looks up the template only while a name is set and nothing is cached yet; after a
     * ReminderException it stays null, so the next call tries the lookup again.
     */
    void setDefaultTemplate() {
        if (defaultTemplateName != null && defaultTemplate == null) {
            try {
                Reminder reminder = Reminder.getInstance();
                defaultTemplate = reminder.getTemplate(defaultTemplateName, tenantDn.getAsString());
            } catch (ReminderException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setDefaultTemplate", e,
                                      "The default template could not be retrieved.");

                // allow this to be null -> must be handled before!
                defaultTemplate = null;
            }
        }
    }

    
    
    /**
     * Loads the factory for the category on first use and caches it; any loading error, including
     * a missing class or property, is wrapped as ActivityExecutionFailure.
     */
    NotificationFactory getNotificationFactory() throws ActivityExecutionFailure {
        if (notificationFactoryCategory != null && notificationFactory == null) {
            try {
                notificationFactory = getNotificationFactory(notificationFactoryCategory);
            } catch (Exception e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "execute", e);
                throw ActivityExecutionFailure.wrapException(executionContext, e);
            }
        }
        return notificationFactory;
    }


    // Instantiates the notification factory class configured for the given category.
    public static final NotificationFactory getNotificationFactory(String notificationCategory) throws FileNotFoundException, IOException,
            ClassNotFoundException, InstantiationException, IllegalAccessException {
        // The class name is read from the "enrole" properties, keyed by the category name.
        String notifyClassName = PropertiesManager
                .gInstance()
                .getProperty("enrole", notificationCategory);
        // The configured class must have an accessible no-argument constructor and implement
        // NotificationFactory; otherwise newInstance or the cast throws, and the caller wraps the
        // error.
        Class notifyClass = Class.forName(notifyClassName);
        NotificationFactory notifyImpl = (NotificationFactory) notifyClass.newInstance();
        return notifyImpl;
    }

}
