package com.ibm.itim.workflow.fesiextensions.wrapper;

import FESI.jslib.JSException;

import com.ibm.itim.fesiextensions.CustomJSException;
import com.ibm.itim.fesiextensions.wrapper.ObjectWrapper;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerBean;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.engine.WorkflowScriptingRuntimeContext;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.model.type.DataEventAuditInfo;
import com.ibm.itim.workflow.model.type.KeyManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Date;

/* ${begin_pragma} */
/**
 * Label.ACTIVITY
 */
/* ${end_pragma} */
public class ActivityWrapper extends WorkflowObjectWrapper {
    public static PDLogger ajc$interField$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$__TRC;
    private static final String CLASS_NAME = ActivityWrapper.class.getName();

    private static final PDLogger traceLogger = JLogUtil
            .getTraceLogger(ActivityWrapper.class);

    /* ${begin_pragma} */
    /**
     * Label.ACTIV_ID
     */
    /* ${end_pragma} */
    public String id = null; // design id of the activity in the process definition

    /* ${begin_pragma} */
    /**
     * Label.ACTIV_NAME
     */
    /* ${end_pragma} */
    public String name = null;

    /* ${begin_pragma} */
    /**
     * Label.ACTIVITY_INDEX
     */
    /* ${end_pragma} */
    public int index = 0;

    /* ${begin_pragma} */
    /**
     * Label.DESC
     */
    /* ${end_pragma} */
    public String description = null;

    /* ${begin_pragma} */
    /**
     * Label.TYPE
     */
    /* ${end_pragma} */
    public String type = null;

    /* ${begin_pragma} */
    /**
     * Label.SUBTYPE
     */
    /* ${end_pragma} */
    public String subtype = null;

    /* ${begin_pragma} */
    /**
     * Label.PARTICIPANT
     */
    /* ${end_pragma} */
    public ParticipantWrapper participant = null;

    /* ${begin_pragma} */
    /**
     * Label.STATE
     */
    /* ${end_pragma} */
    public String state = null;

    /* ${begin_pragma} */
    /**
     * Label.TIME_STARTED
     */
    /* ${end_pragma} */
    public Date started = null;

    /* ${begin_pragma} */
    /**
     * Label.TIME_COMPLETED
     */
    /* ${end_pragma} */
    public Date completed = null;

    /* ${begin_pragma} */
    /**
     * Label.RESULT_SUMMARY
     */
    /* ${end_pragma} */
    public String resultSummary = null;

    /* ${begin_pragma} */
    /**
     * Label.RESULT_DETAIL
     */
    /* ${end_pragma} */
    public String resultDetail = null;

    /* ${begin_pragma} */
    /**
     * Label.APPROVED
     */
    /* ${end_pragma} */
    public final String APPROVED = "AA";

    /* ${begin_pragma} */
    /**
     * Label.REJECTED
     */
    /* ${end_pragma} */
    public final String REJECTED = "AR";

    /* ${begin_pragma} */
    /**
     * Label.SUBMITTED
     */
    /* ${end_pragma} */
    public final String SUBMITTED = "RS";

    /* ${begin_pragma} */
    /**
     * Label.PARTICIPANT_RESOLVE_FAILED
     */
    /* ${end_pragma} */
    public final String PARTICIPANT_RESOLVE_FAILED = "PF";

    /* ${begin_pragma} */
    /**
     * Label.SUCCESS
     */
    /* ${end_pragma} */
    public final String SUCCESS = "SS";

    /* ${begin_pragma} */
    /**
     * Label.TIMEOUT
     */
    /* ${end_pragma} */
    public final String TIMEOUT = "ST";

    /* ${begin_pragma} */
    /**
     * Label.FAILED
     */
    /* ${end_pragma} */
    public final String FAILED = "SF";

    /* ${begin_pragma} */
    /**
     * Label.WARNING
     */
    /* ${end_pragma} */
    public final String WARNING = "SW";

    /* ${begin_pragma} */
    /**
     * Label.PENDING
     */
    /* ${end_pragma} */
    public final String PENDING = "PE";

    /* ${begin_pragma} */
    /**
     * Label.ESCALATED
     */
    /* ${end_pragma} */
    public final String ESCALATED = "ES";

    /* ${begin_pragma} */
    /**
     * Label.TYPE
     */
    /* ${end_pragma} */
    public final String TYPE_PREFIX = "activityType.";

    /**
     * Constructor for ActivityWrapper
     * 
     * @param activity
     *                the wrapped activity object
     */
    public ActivityWrapper(Activity activity) {
        super(activity);
        // Fields are copied once, at construction, so they are a snapshot. Only setResult updates
        // them afterwards.
        initialize();
    }

    /**
     * Constructor for ActivityWrapper
     * 
     * @param activity
     *                the wrapped activity object
     * @param workflowScriptingRuntimeContext
     *                the workflow runtime context
     */
    public ActivityWrapper(
            Activity activity,
            WorkflowScriptingRuntimeContext workflowScriptingRuntimeContext) {
        // The context must be set by the super call before initialize runs, because the results
        // and the participant are read through it.
        super(activity, workflowScriptingRuntimeContext);
        initialize();
    }

    /* ${begin_pragma} */
    /**
     * Label.JSDOC_AUDITEVENT0
     * 
     * @param event
     *                Label.JSDOC_AUDITEVENT1
     * 
     */
    /* ${end_pragma} */
    public void auditEvent(Object event) {
        Activity activity = (Activity) this.getJavaObject();
        // A wrapper with no activity makes the call do nothing.
        if (activity != null) {
            ProcessManagerBean processManager = new ProcessManagerBean();
            DataEventAuditInfo auditInfo = new DataEventAuditInfo();
            KeyManager keyManager = KeyManager.getInstance();
            // With no key manager the audit record is sent without an id.
            if (keyManager != null)
                auditInfo.setId(keyManager.getNewId());
            // Every event from this method is recorded with type "IF" and tied to both the process
            // and the activity.
            auditInfo.setEventType("IF");
            auditInfo.setProcessID(activity.getProcessId());
            auditInfo.setActivityID(activity.getId());
            // A script may pass a wrapped object. It is unwrapped so the audit holds the Java
            // object's text rather than the wrapper's. A null event throws a NullPointerException
            // at toString below.
            if (event != null && event instanceof ObjectWrapper)
                event = ((ObjectWrapper) event).getJavaObject();
            auditInfo.setNewData(event.toString());
            processManager.auditEvent(auditInfo);
        }
    }

    /* ${begin_pragma} */
    /**
     * Label.JSDOC_SETRESULT0
     * 
     * Label.JSDOC_SETRESULT1
     * 
     * @param summary
     *                Label.JSDOC_SETRESULT2
     * 
     * @throws JSException
     *                 will throw a CustomJSException if the activity is not the
     *                 current activity
     */
    /* ${end_pragma} */
    public void setResult(String summary) throws JSException {
        // Only the activity the script is running may change its result. Wrappers for other
        // activities, or for other runs of the same step, throw INVALID_ACTIVITY.
        if (isCurrentActivity()) {
            WorkflowScriptingRuntimeContext workflowScriptingRuntimeContext = this
                    .getWorkflowScriptingRuntimeContext();
            // With no context the call does nothing, neither storing the result nor throwing.
            if (workflowScriptingRuntimeContext != null) {
                // The result is written to the runtime context first, then to the activity, then
                // to this wrapper's field, so a wrapper built later for the running process reads
                // it from the context.
                workflowScriptingRuntimeContext.setActivityResult(summary);
                Activity activity = (Activity) this.getJavaObject();
                if (activity != null)
                    activity.setResult(summary);
                resultSummary = summary;
            }
        } else
            throw new CustomJSException(
                    "com.ibm.itim.workflow.fesiextensions.INVALID_ACTIVITY",
                    new Object[] {"setResult(summary)"});
    }

    /* ${begin_pragma} */
    /**
     * Label.JSDOC_SETRESULT3
     * 
     * Label.JSDOC_SETRESULT1
     * 
     * @param summary
     *                Label.JSDOC_SETRESULT2
     * 
     * @param detail
     *                Label.JSDOC_SETRESULT4
     * 
     * @throws JSException
     *                 will throw a CustomJSException if the activity is not the
     *                 current activity
     */
    /* ${end_pragma} */
    public void setResult(String summary, String detail) throws JSException {
        if (isCurrentActivity()) {
            WorkflowScriptingRuntimeContext workflowScriptingRuntimeContext = this
                    .getWorkflowScriptingRuntimeContext();
            if (workflowScriptingRuntimeContext != null) {
                // Summary and detail are written together to the context, the activity and this
                // wrapper, so the three stay in step.
                workflowScriptingRuntimeContext.setActivityResult(summary);
                workflowScriptingRuntimeContext
                        .setActivityResultDetail(detail);
                Activity activity = (Activity) this.getJavaObject();
                if (activity != null) {
                    activity.setResult(summary);
                    activity.setResultDetail(detail);
                }
                resultSummary = summary;
                resultDetail = detail;
            }
        } else
            throw new CustomJSException(
                    "com.ibm.itim.workflow.fesiextensions.INVALID_ACTIVITY",
                    new Object[] {"setResult(summary, detail)"});
    }

    /**
     * Constructor for ActivityWrapper
     */
    private ActivityWrapper() {
        // Builds a wrapper with no activity; initialize is not called, so all fields keep their
        // defaults.
        super();
    }

    /**
     * Initializes the ActivityWrapper using the workflow activity object
     */
    private void initialize() {
        Activity activity = (Activity) this.getJavaObject();

        // Without a wrapped activity every field keeps its default: null, or 0 for index.
        if (activity != null) {
            id = activity.getDesignId();
            name = activity.getName();
            index = activity.getIndex();
            description = activity.getDescription();
            type = activity.getActivityType();
            subtype = activity.getActivitySubType();
            state = activity.getState();
            started = activity.getTimeStarted();
            completed = activity.getTimeCompleted();
            boolean isCurrentWorkflowProcess = isInCurrentWorkflowProcess();
            WorkflowScriptingRuntimeContext workflowScriptingRuntimeContext = this
                    .getWorkflowScriptingRuntimeContext();
            // results of the running process come from the runtime context
            if (isCurrentWorkflowProcess
                    && workflowScriptingRuntimeContext != null) {
                resultSummary = workflowScriptingRuntimeContext
                        .getActivityResult(id, index);
                resultDetail = workflowScriptingRuntimeContext
                        .getActivityResultDetail(id, index);
            } else {
                resultSummary = activity.getResult();
                resultDetail = activity.getResultDetail();
            }

            Participant p = null;

            // With no runtime context, or for an activity of another process, there is no matching
            // process definition to read from, so participant stays null.
            if (isCurrentWorkflowProcess
                    && workflowScriptingRuntimeContext != null)
                p = this.getActivityParticipant();
            if (p != null) {
                participant = new ParticipantWrapper(p,
                        workflowScriptingRuntimeContext);
            }
        }
    }

    /**
     * @return true if the activity belongs to the current workflow process
     */
    private boolean isInCurrentWorkflowProcess() {
        // False when there is no activity, no context or no process.
        boolean result = false;
        Activity activity = (Activity) this.getJavaObject();
        if (activity != null) {
            WorkflowScriptingRuntimeContext workflowScriptingRuntimeContext = this
                    .getWorkflowScriptingRuntimeContext();
            if (workflowScriptingRuntimeContext != null) {
                WorkflowProcess wfProcess = workflowScriptingRuntimeContext
                        .getProcess();
                // Process ids are compared with ==, so this holds only for the process the script
                // is running in; activities of other processes read their stored results.
                if (wfProcess != null
                        && activity.getProcessId() == wfProcess.getId()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * @return true if the activity is the current activity
     */
    private boolean isCurrentActivity() {
        // False when there is no activity, no context or no current activity.
        boolean result = false;
        Activity activity = (Activity) this.getJavaObject();
        if (activity != null) {
            WorkflowScriptingRuntimeContext workflowScriptingRuntimeContext = this
                    .getWorkflowScriptingRuntimeContext();
            if (workflowScriptingRuntimeContext != null) {
                Activity wfActivity = workflowScriptingRuntimeContext
                        .getActivity();
                if (wfActivity != null
                        && activity.getProcessId() == wfActivity.getProcessId()) {
                    String designId = wfActivity.getDesignId();
                    // Two activities match only when both design ids are null or both are equal,
                    // and the indexes are equal too. Comparing the process id alone is not enough,
                    // because one process runs many activities.
                    if (((id == null && designId == null) || (id != null
                            && designId != null && id.equals(designId)))
                            && index == wfActivity.getIndex())
                        result = true;
                }
            }
        }
        return result;
    }

    /**
     * Returns participant for the specified activity
     * 
     * @return A Participant object of the participant for the activity
     */
    private Participant getActivityParticipant() {
        Participant res = null;
        Activity activity = (Activity) this.getJavaObject();
        WorkflowScriptingRuntimeContext workflowScriptingRuntimeContext = this
                .getWorkflowScriptingRuntimeContext();
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                    "getActivityParticipant",
                    "current activity is " + activity);
        }

        // need to use the ProcessDefinition and retrieve the activity from the
        // id value
        ProcessDefinition pDef = workflowScriptingRuntimeContext
                .getProcessDef();
        // Looks up the activity by its design id in the process definition, so every run of the
        // same design step gets the same participant. The caller only gets here when the runtime
        // context is non-null; a null process definition or an unknown id throws here.
        res = pDef.getActivity(id).getParticipant();

        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                    "getActivityParticipant", "participant is " + res);
        }

        return res;
    }
}
