/*
 * Binds one workflow process, and optionally a current activity within it, to the shared
 * WorkflowDataMediator, and routes engine operations through that binding. Process, activity and
 * relevant-data records are read from the mediator by ID on every call. Process and activity
 * definitions are cached after first use, and changing the current activity clears the activity
 * definition cache. Lifecycle actions such as starting, aborting and completing are passed to
 * WorkflowEngine with this context as the first argument. Audit entries, work items, scheduled
 * messages and pending requests are queued as deferred writes on the mediator rather than written
 * at once.
 */
package com.ibm.itim.workflow.engine;

import FESI.jslib.JSException;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.fesiextensions.FESIScriptEvaluator;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.scheduling.ScheduledMessage;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.workflow.apphelper.ProvisioningRequestManager;
import com.ibm.itim.workflow.apphelper.RequestKey;
import com.ibm.itim.workflow.application.WorkflowExecutionContext;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.WorkflowDefinitionException;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.ActivityEntity;
import com.ibm.itim.workflow.model.ProcessManager;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.model.WorkflowProcessEntity;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.AssignmentEventAuditInfo;
import com.ibm.itim.workflow.model.type.EntityAlreadyExists;
import com.ibm.itim.workflow.model.type.EntityServiceFailure;
import com.ibm.itim.workflow.model.type.EventAuditInfo;
import com.ibm.itim.workflow.model.type.ICallback;
import com.ibm.itim.workflow.model.type.MissingEntity;
import com.ibm.itim.workflow.model.type.ParticipantInfo;
import com.ibm.itim.workflow.model.type.ProcessData;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.RuntimeParticipant;
import com.ibm.itim.workflow.model.type.SynchPointInfo;
import com.ibm.itim.workflow.model.type.WorkItemInfo;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.itim.workflow.util.NameResolution;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;

import java.io.IOException;

/**
 * Wrapper for workflow execution context, managing internal and external
 * data.
 */
public class ExecutionContext implements WorkflowExecutionContext, Cloneable
{
	public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$__TRC;
    /**
     * Property file and extension key handed to the FESIScriptEvaluator constructor the first time
     * this context evaluates a script.
     */
    private static final String WORKFLOW_PROPNAME = "fesiextensions.properties";
    private static final String WORKFLOW_FESIEXTENSION = "fesi.extension.Workflow";
    
    /**
     * Cached process definition. createProcess sets it directly; otherwise getProcessDef loads it
     * on first use and keeps it for the life of this context.
     */
    private ProcessDefinition processDef = null;
    /**
     * Cached definition of the current activity. Both setActivity overloads reset it to null, so
     * getActivityDef reloads it for whichever activity is current.
     */
    private ActivityDefinition actdef = null;
    /**
     * Zero means no process is bound yet. createProcess refuses to run unless it is still zero, so
     * a context is bound to at most one new process.
     */
    private long processId;
    /**
     * When nonzero this selects the current activity and takes precedence over activityDefId and
     * activityIndex. When zero, the design-id pair below is used instead.
     */
    private long activityId;
    /**
     * Consulted by getActivity only while activityId is zero. A null value together with a zero
     * activityId means there is no current activity.
     */
    private String activityDefId;
    private int activityIndex;
    /**
     * Created lazily by evaluateScript and then reused for every later script evaluated through
     * this context.
     */
    private FESIScriptEvaluator scriptEvaluator = null;
    /**
     * Every context holds the same mediator singleton, so deferred writes queued here share state
     * with all other contexts.
     */
    WorkflowDataMediator dataMediator = WorkflowDataMediator.getInstance();
    // stores the localized "Multiple [{0}]" string extracted from properties
    private static String collectionLabel = null;
    
    /* tracing */
    private final static String CLASS_NAME = ExecutionContext.class.getName();
    
    private final static PDLogger traceLogger =  JLogUtil.getTraceLogger(ExecutionContext.class);

    static {
        // A failure to read the properties file is swallowed so that class initialisation cannot
        // fail on it.
        try {
            collectionLabel = PropertiesManager.gInstance().getProperty("enrole.label", "workflow.collectionLabel");
        } catch (IOException e) {
            // fall back to the default label below
        }
        // The built-in label applies both when the lookup throws and when it yields null.
        if (collectionLabel == null) {
            collectionLabel = "Multiple [{0}]";
        }
    }

    public ExecutionContext(long processId) {
        // An activity ID of zero means the context starts with no current activity.
        this(processId, 0);
    }
    
    public ExecutionContext(long processId, long activityId) {
		super();
		this.processId = processId;
		this.activityId = activityId;
        // Marks the mediator as working inside a workflow context before any lookup below runs.
        dataMediator.setInWorkflowContext(true);
		// When only an activity is given, the process is derived from that activity's record. For
		// example, (0, 42) sets processId to the process ID stored on activity 42. A missing
		// activity becomes an AssertionFailure and a service error becomes a RemoteServiceFailure.
		if (processId == 0 && activityId != 0) {
			try {
	        	ActivityInfo actInfo = dataMediator.getActivityInfo(activityId);
	        	this.processId = actInfo.getProcessId();
	        } catch (MissingEntity e) {
	            throw AssertionFailure.wrapException(this, e);
	        } catch (EntityServiceFailure e) {
	            throw RemoteServiceFailure.wrapException(this, e);
	        }		
		}
    }

    public ExecutionContext() {
        // Starts unbound; createProcess assigns the process ID later.
        this(0, 0);
    }
    
    // overloaded
    public long executeProcess(WorkflowRequester requester, ProcessData processData)
	    throws WorkflowDefinitionException, WorkflowException {
	// Look up parent execution context
	long parentProcessID = processData.getParentProcessID();
	// A parent context is built only when the data names a parent process. The parent activity ID
	// is passed on even when it is zero, in which case the parent has no current activity.
	long parentActivityID = processData.getParentActivityID();
	ExecutionContext parentCtx =  parentProcessID == 0 ? null : new ExecutionContext(
	        parentProcessID, parentActivityID);
	return executeProcess(parentCtx, requester, processData);
    }
    
    // overloaded
    public long executeProcess(ExecutionContext parentCtx, WorkflowRequester requester, ProcessData processData)
	    throws WorkflowDefinitionException, WorkflowException {
	// Runs in the foreground with no completion callback.
	return WorkflowEngine.createProcess(this, parentCtx, requester, processData, false, null);
    }
    
    // overloaded
    public long executeProcess(
	    WorkflowRequester requester, 
	    ProcessData processData, 
	    boolean isBackground, 
	    ICallback callback) 
	    throws WorkflowDefinitionException, WorkflowException {
	// Look up parent execution context
	long parentProcessID = processData.getParentProcessID();
	long parentActivityID = processData.getParentActivityID();
	// Same parent resolution as the two-argument overload, but the background flag and callback
	// are passed through.
	ExecutionContext parentCtx = parentProcessID == 0 ? null : new ExecutionContext(
	        parentProcessID, parentActivityID);
	return executeProcess(parentCtx, requester, processData, isBackground, callback);
    }
    
    // overloaded
    public long executeProcess(ExecutionContext parentCtx, 
            WorkflowRequester requester, 
            ProcessData processData,
            boolean isBackground, 
            ICallback callback)
	    throws WorkflowDefinitionException, WorkflowException
    {
        return WorkflowEngine.createProcess(this, parentCtx, requester, processData, isBackground, callback);
    }    

    public void createProcess(final ProcessDefinition processDef, final ProcessInfo processInfo)
    	throws EntityAlreadyExists, EntityServiceFailure
    {
    	// Guards against rebinding a context that already owns or was opened on a process.
    	if (processId != 0)
    		throw new IllegalStateException("Execution context is already associated with a process.");
    	
    	// The record is persisted first, and the ID is then read back from processInfo. The create
    	// call is therefore expected to fill in the ID.
    	dataMediator.create(processInfo); 
        processId = processInfo.getId();
        this.processDef = processDef;
    }

    /**
     * Intentionally a no-op; process records are not locked here.
     */
    public void lockProcess()
    {
        // no locking is performed
    }

    public void updateProcess(final ProcessInfo processInfo)
    {
        dataMediator.update(processInfo);
    }

    public ProcessInfo getProcessInfo()
    {
    	try {
    		// Returns null for an unbound context. Callers such as getRequesteeDN dereference the
    		// result, so they need a bound process.
    		return (processId != 0) ? dataMediator.getProcessInfo(processId) : null;
        } catch (MissingEntity e) {
            throw AssertionFailure.wrapException(this, e);
        } catch (EntityServiceFailure e) {
            throw RemoteServiceFailure.wrapException(this, e);
        }
    }
    
    public WorkflowProcess getProcessVO() {
        return getProcessInfo();
    }

    public WorkflowProcessEntity getProcessEO() {
        // Wraps a freshly loaded record in a new entity on each call, so no entity is shared
        // between calls.
        return new WorkflowProcessEntity(getProcessInfo());
    }
    
    public ProcessManager getProcessManager()
    {
        return new ProcessManager();
    }
    
    public long getProcessId()
    {
        return processId;
    }

    /**
     * Only mutates the given record and does not persist it; the instance overload below adds the
     * reload and save.
     */
    public static void setRequesteeData(ProcessInfo processInfo, Object value) {    
        processInfo.setRequesteeDN(NameResolution.getRequesteeDN(value));
        processInfo.setRequestee(NameResolution.getRequesteeName(value));
    }
    
    public void setRequesteeData(Object value) {
        // A read-modify-write cycle: the record is reloaded, changed and written back through
        // updateProcess.
        final ProcessInfo processInfo = getProcessInfo();
        setRequesteeData(processInfo, value);
        updateProcess(processInfo);
    }
    
    public static void setSubjectData(ProcessInfo processInfo, Object value) 
    {
        // A directory failure is logged at DEBUG_MIN and swallowed. Fields assigned before the
        // failing call keep their new values and the rest stay unchanged.
        try {
            processInfo.setSubject(NameResolution.getSubjectName(value));
            processInfo.setSubjectProfile(NameResolution.getSubjectProfileName(value));
            ServiceEntity svc = NameResolution.getService(value);
            // The subject service is set only when both the service and its directory object
            // resolve.
            if (svc != null) {
                DirectoryObject dobj = svc.getDirectoryObject();
                if (dobj!=null)
                    processInfo.setSubjectService(dobj.getName());
            }
        } catch (ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setSubjectData", e, 
                "Failed to retrieve information from directory using the " +
                "Entity=["+value+"].");
        }
    }
    
    public void setSubjectData(Object value) {
        // Same reload, change and write-back cycle as setRequesteeData.
        final ProcessInfo processInfo = getProcessInfo();
        setSubjectData(processInfo, value);
        updateProcess(processInfo);
    }
    
    public long getActivityId() {
        return activityId;
    }

    public String getActivityDesignId() {
        // This and the three accessors below re-fetch the current activity on each call. They
        // require a current activity, since getActivity returns null otherwise.
        return getActivity().getActivityDefId();
    }
    
    public int getActivityIndex() {
        return getActivity().getIndex();
    }
    
    public String getActivityType() {
        return getActivity().getActivityType();
    }
    
    public String getActivitySubType() {
        return getActivity().getActivitySubType();
    }
    
    /**
     * Sets the activity identifier of the current activity.
     * @param activityId an activity identifier
     */
    public void setActivity(long activityId) {
        // Passing zero makes the current activity fall back to the design-id pair last set by the
        // other overload, if any.
        this.activityId = activityId;
        this.actdef = null;
    }    

    /**
     * Sets the current activity by design identifier and index.
     * @param actDefId an activity design identifier
     * @param index the index
     */
    protected void setActivity(String actDefId, int index) throws MissingEntity {
        // activityId is left untouched, so these values take effect only while activityId is zero.
        this.activityDefId = actDefId;
        this.activityIndex = index;
        this.actdef = null;
    }

    public ActivityInfo getActivity() {
        // Resolution order: null when neither an ID nor a design id is set; lookup by ID when the
        // ID is nonzero; otherwise lookup by design id and index, which can itself return null.
        return (activityId == 0 && activityDefId == null) ? null 
        				: ((activityId != 0) ? getActivity(activityId)
                        : getActivity(activityDefId, activityIndex));
    }
    
    public Activity getActivityVO() {
    	return getActivity();
    }
    
    public ActivityEntity getActivityEO() {
        return new ActivityEntity(getActivity());
    }
    
    public ActivityDefinition getActivityDef()
    {
        // Loaded from the process definition using the current activity's design id. This needs
        // both a resolvable process and a current activity.
        if (actdef == null)
            this.actdef = getProcessDef().getActivity(getActivity().getDesignId());
        return actdef;
    }    
    
    public ActivityInfo getActivity(long activityId) {
        try {
            // An ID of zero yields null. A missing record becomes an AssertionFailure, unlike the
            // design-id lookup, which returns null.
            return (activityId != 0) ? dataMediator.getActivityInfo(activityId) : null;
        } catch (MissingEntity e) {
            throw AssertionFailure.wrapException(this, e);
        } catch (EntityServiceFailure e) {
            throw RemoteServiceFailure.wrapException(this, e);
        }
    }

    public ActivityInfo getActivity(String actDefId, int index) {
        try {
            // Scoped to this context's process ID. A missing activity is an expected case here and
            // is reported as null.
            return dataMediator.getActivityInfo(this.processId, actDefId, index);

        } catch (MissingEntity e) {
            // no activity exists for this design id and index
            return null;

        } catch (EntityServiceFailure e) {
            throw RemoteServiceFailure.wrapException(this, e);
        }
    }

    public void abortProcess() throws AsyncProcessingFailure {
        // Delegates to the engine with this context identifying the process to abort.
        WorkflowEngine.abortProcess(this, true);
    }
    
    public void completeManualActivity(WorkflowRequester requester, WorkItemInfo winfo,
            ProcessResult result) {
        // The engine resolves the activity being completed from this context's current activity
        // and process.
        WorkflowEngine.completeManualActivity(this, requester, winfo, result);
    }

    public void completePendingActivity(ProcessResult result) {
        WorkflowEngine.completePendingActivity(this, result);
    }

    /**
     * Store relevant data object in the audit log. 
     * @param dataId the data offset 
     * @param isIndexed if true indicates that this data is 
     * 	an element in an indexed resource provisioning collection 
     */
    public void auditActivityData(String dataId, boolean isIndexed) {
        // The engine reads the relevant data named by dataId from this context's process when
        // building the audit entry.
        WorkflowEngine.auditActivityData(this, dataId, isIndexed);
    }
    
    /**
     * Store relevant data object in the audit log. 
     * @param name the data label
     * @param data the data object 
     */
    public void auditActivityData(String name, Object data) {
        WorkflowEngine.auditActivityData(this, name, data);
    }

    public void auditParticipantResolutionFailure(Participant p, boolean isEscalated) {
        WorkflowEngine.auditParticipantResolutionFailure(this, p, isEscalated);
    }

    public void auditAssignmentChange(RuntimeParticipant p) {
        WorkflowEngine.auditAssignmentChange(this, p);
    }

    public void lockActivity() {
        // no locking is performed
    }

    public void updateActivity(ActivityInfo actinfo) {
        dataMediator.update(actinfo);
    }

    public void createActivity(ActivityDefinition actdef, ActivityInfo actinfo) 
    	throws MissingEntity, EntityAlreadyExists, EntityServiceFailure
    {
    	// After persisting, the new record becomes the current activity. Because its ID is
    	// nonzero, it overrides any design-id pair set earlier.
    	dataMediator.create(actinfo);
        this.activityId = actinfo.getId();
        this.actdef = actdef;
    }

    public ProcessDefinition getProcessDef()
    {
        // The definition is loaded by the tenant DN and definition ID stored on the process
        // record. A definition error becomes an AssertionFailure.
        if (processDef == null) {
            try {
                ProcessInfo processInfo = getProcessInfo();
                ProcessDefFactory factory = ProcessDefFactory.getInstance(processInfo.getTenantDN(), processInfo.getProcessDefID());
                this.processDef= factory.getProcessDefinition();
            } catch (WorkflowDefinitionException e) {
                throw AssertionFailure.wrapException(this, e);
            }
        }
        return processDef;
    }

    public String getSubjectDataID() {
        ProcessDefinition pDef = getProcessDef();
        // Returns the name of the relevant data item that the definition designates as the
        // subject. getResource and getAccount use it as a lookup key.
        return pDef.getSubject();
    }
    
    
    public DistinguishedName getRequesteeDN() {
        return getProcessInfo().getRequesteeDN();
    }
    
    public String getRequesteeCommonName() {
        return getProcessInfo().getRequestee();
    }      
 
    public String getInitialRequesterName() {
        
        String name = null;
        // The requester is taken from the root process of the chain, not from this process. Lookup
        // failures on the root yield null, but loading this process can still throw.
        long resourceId = getProcessInfo().getRootProcessID();
        try {
            name = dataMediator.getProcessInfo(resourceId).getRequesterName();
        } catch (MissingEntity e) {
            // ignore - name will default to null
        } catch (EntityServiceFailure e) {
            // ignore - name will default to null
        }
        return name;
    }
    
    public ServiceEntity getResource() throws ModelCommunicationException {        
        ServiceEntity result = null;
        String label = getSubjectDataID();
        // Returns null when the definition names no subject, or when the subject data has no
        // value. A missing data item throws from getRelevantData rather than returning null.
        if (label!=null && label.length()>0) {
        	// get the relevant data object specified in the process definition
            RelevantDataInfo data = getRelevantData(label);
            
            if (data!=null && data.getValue()!=null) {
            	// if value is not null get entity associated with this object
            	result = NameResolution.getService(data.getValue());
            }
        }
        return result;
    }

    public Account getAccount() {        
        Account result = null;
        String label = getSubjectDataID();
        // Same subject lookup as getResource, but the value is resolved to an account.
        if (label!=null && label.length()>0) {
        	// get the relevant data object specified in the process definition
            RelevantDataInfo data = getRelevantData(label);
            
            if (data!=null) {
            	Object value=data.getValue();
            	if (value!=null) {
                	// if value is not null get entity associated with this object
            		 result = NameResolution.getAccount(value);
            	}
            }
        }
        return result;
    }
    
    public String getSubjectCommonName() {        
        String name = getProcessInfo().getSubject();
        return name;
    }
    
    
    public void createRelevantData(RelevantDataInfo data) 
    	throws MissingEntity, EntityAlreadyExists, EntityServiceFailure
    {
        dataMediator.create(data);
    }

    public RelevantDataInfo getRelevantData(final String id) {
        try {
            // Lookups are scoped to this context's process ID, so an unbound context looks up
            // under process zero.
            return dataMediator.getRelevantDataInfo(this.processId, id);
            
        } catch (MissingEntity e) {
            // this exception indicates something is wrong - we are executing within
            // a workflow context and we try to lookup relevant data that does not exist
            // and therefore can not have a value!
            throw AssertionFailure.wrapException(this, e);
            
        } catch (EntityServiceFailure e) {
            throw RemoteServiceFailure.wrapException(this, e);
        }
    }

    public void updateRelevantData(RelevantDataInfo data) {
        // The data is persisted first, and the process summary is then refreshed from its value.
        // The context match ignores case, and "Both" triggers two separate process updates, one
        // for the requestee and one for the subject. Any other context value, or a null one,
        // leaves the process record untouched.
        dataMediator.update(data);
        // set subject and/or requestee data of process 
        // if relevant data context type is "Subject", "Requestee" or "Both"
        final String context = data.getContext();
        if (context != null) {
            if (context.equalsIgnoreCase("Requestee") || context.equalsIgnoreCase("Both")) {
                setRequesteeData(data.getValue());
            } 
            if (context.equalsIgnoreCase("Subject") || context.equalsIgnoreCase("Both")) {
            	setSubjectData(data.getValue());
            }            
        }
    }

    public boolean evaluateCondition(final String script, final int loopCount)
    	throws ScriptEvaluationException 
    {
        // A null script evaluates to false without running the evaluator.
        String v = "false";
        if (script != null) {
            v = evaluateScript(script, loopCount).toString();
        }
        // Only a result whose string form is "true", in any case, gives true. For example, a
        // result of 1 becomes "1", and Boolean.valueOf returns false for it.
        return Boolean.valueOf(v).booleanValue();
    }

    public Object evaluateScript(final String script)
    	throws ScriptEvaluationException
    {
        Object result = null;
        if (script != null) {
            int loopCount = 0; 
            // The loop count comes from the activity's index only when the activity is addressed
            // by ID. An activity addressed by design id alone gets a loop count of zero.
            if (activityId != 0) {
                loopCount = getActivityIndex();
            }        
            result = evaluateScript(script, loopCount);
        }
        return result;
    }

    public Object evaluateScript(final String script, 
    		final int loopCount)
    	throws ScriptEvaluationException 
    {
        Object result = null;
        // get instance of script evaluator, if script evaluation is required
        ProfilingEvent event = new ProfilingEvent(this, "evaluateScript()");
        event.start();
        try {
            if (scriptEvaluator == null) {
                scriptEvaluator = new FESIScriptEvaluator(WORKFLOW_PROPNAME, WORKFLOW_FESIEXTENSION);
            }
            
            // A new scripting runtime context is built on each call. The reused evaluator's
            // objects are therefore refreshed from this context's current process and activity
            // before each script runs.
            WorkflowScriptingRuntimeContext scriptingContext = 
                    	new WorkflowScriptingRuntimeContext(this);
            scriptEvaluator.createScriptObject(null, scriptingContext);
            // Exposes the process tenant DN to scripts under the name rootDN.
            scriptEvaluator.createScriptObject("rootDN", scriptingContext.getProcess().getTenantDN());
                        
            try {
                // Publishes the loop count as the script global loopcount. A failure here is
                // reported with the generic evaluation-error message id and the script-engine
                // message as its token.
                scriptEvaluator.getGlobalObject().setMember("loopcount",
                        new Integer(loopCount));
            } catch (JSException jse) {
                throw new ScriptEvaluationException(this, "com.ibm.itim.util.ScriptEvaluator.EVAL_ERROR", 
                        new String[] { jse.getMessage()}, jse);
            } 
            result = scriptEvaluator.evaluate(script, true);
        } catch (ScriptEvaluatorException sex) {
            // Evaluator errors are rethrown with the same message id and tokens, with this context
            // named as the source.
            throw new ScriptEvaluationException(this, sex.getMessageId(), sex.getTokens(), sex);
        } finally {
        	event.end(script); 
            // The profiling summary is built and logged only when DEBUG_MAX tracing is enabled.
            if (traceLogger.isLoggable(Level.DEBUG_MAX))  {
            	traceLogger.text(Level.DEBUG_MAX, this, "evaluateScript", event.toString());
            }
        }
        return result;
    }

    /**
     * Fills in missing participant and requester IDs before the entry is queued. Each resolved ID
     * is stored back on its participant or requester object, so later audits of the same object
     * skip the lookup. The record itself is written only when the deferred writes are flushed.
     */
    public void audit(EventAuditInfo auditInfo) {
        
        // resolve missing participant and requester ids before the audit record is written
        if (auditInfo instanceof AssignmentEventAuditInfo) {
            // Only assignment events carry a previous participant, which is resolved the same way
            // as the current one below.
            RuntimeParticipant rp = ((AssignmentEventAuditInfo)auditInfo).getOldParticipant();
            if (rp!=null) {
                String id = rp.getId();
                if (id==null || id.length()==0) {
                    String ptype = rp.getType();
                    id = NameResolution.getParticipantName(ptype, rp.getDistinguishedName());
                    // fall back to the description if the name resolved to the DN itself
                    if (id!=null && id.equals(rp.getDistinguishedName().getAsString())) {
                        id = auditInfo.getParticipantDescription();
                    }
                    rp.setId(id); // remember evaluation
                }
            }
        }
        // The ID is resolved from the participant type and DN only when it is null or empty.
        RuntimeParticipant rp = auditInfo.getParticipant();
        if (rp!=null) {
            String id = rp.getId();
            if (id==null || id.length()==0) {
                String ptype = rp.getType();
                id = NameResolution.getParticipantName(ptype, rp.getDistinguishedName());
                // fall back to the description if the name resolved to the DN itself
                if (id!=null && id.equals(rp.getDistinguishedName().getAsString())) {
                    id = auditInfo.getParticipantDescription();
                }
                rp.setId(id); // remember evaluation
            }
        }
        WorkflowRequester wfr = auditInfo.getSource();
        if (wfr!=null) {
            String id = wfr.getId();
            if (id==null || id.length()==0) {
                // The requester ID is filled from its resolved name when it is missing.
                id = NameResolution.getRequesterName(wfr);
                wfr.setId(id); // remember evaluation
            }
        }
        dataMediator.addDeferredWrite(new AuditWriteOperation(
                WriteOperation.INSERT, auditInfo));
    }

    public void createWorkItem(final WorkItemInfo winfo) {
        // Queued, not written. The work item exists in storage only after the mediator flushes its
        // deferred writes.
        dataMediator.addDeferredWrite(new WorkItemWriteOperation(
                WriteOperation.INSERT, winfo));
    }

    public void createWorkItemParticipant(final ParticipantInfo pinfo) {
        // Queued under a separate participant-insert operation code, so it is handled apart from
        // the work item insert above.
        dataMediator.addDeferredWrite(new WorkItemWriteOperation(
                WorkItemWriteOperation.INSERT_PARTICIPANT, pinfo));
    }

    /**
     * Queues the creation of a ScheduledMessage object.  
     * @param message Scheduled message to be stored
     * @param refId reference identifier for the message
     */
    public void createScheduledMessage(ScheduledMessage message, long refId) {
    	// The reference ID is stored with the message so it can be linked back when the message is
    	// processed.
    	dataMediator.addDeferredWrite(new ScheduleWriteOperation(WriteOperation.INSERT, 
    	        message, refId));
    }

    /**
     * Queues the creation of a ScheduledMessage object.  
     * @param message Scheduled message to be stored
     * @param refId reference identifier for the message
     * @param refId2 second reference identifier for the message
     */
    public void createScheduledMessage(ScheduledMessage message, long refId, String refId2) {
        dataMediator.addDeferredWrite(new ScheduleWriteOperation(
        		WriteOperation.INSERT, message, refId, refId2));
    }
    
    public RequestKey createPending(WorkflowProcess processInfo, DistinguishedName personDN, DistinguishedName serviceDN) {
    	// The pending request is only queued, but the request key is computed from processInfo
    	// immediately, so the caller gets it before any write happens.
    	dataMediator.addDeferredWrite(new PendingWriteOperation(WriteOperation.INSERT, 
    	        processInfo, personDN, serviceDN));
        return ProvisioningRequestManager.getRequestKey(processInfo);
    }
    
    public DeferredWriteManager getDeferredWriteManager() {
        // Exposes the mediator's queue of writes accumulated by the create methods above.
        return dataMediator.getDeferredWriteManager();
    }

    public WorkflowDataMediator getDataMediator() {
        return dataMediator;
    }
    
    public void incrementActivityLock() 
    {
        // A read-modify-write of the current activity's lock counter through the mediator. It
        // requires a current activity, since getActivity may return null.
        final ActivityInfo actinfo = getActivity();
        actinfo.incrementLockCount();
        updateActivity(actinfo);
    }
    
    public void decrementActivityLock() 
    {
        final ActivityInfo actinfo = getActivity();
        // Mirror of incrementActivityLock, using the same reload and save cycle.
        actinfo.decrementLockCount();
        updateActivity(actinfo);
    }

    public Object clone()
    {
        Object o;
        try {
            // A shallow copy: the clone shares the mediator, the cached definitions and the script
            // evaluator with this context.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            o = AssertionFailure.wrapException(this, e);
        }
        return o;
    }
    
    public String toString()
    {
        // Contains only the class name, with no process or activity IDs.
        StringBuffer result = new StringBuffer();
        result.append("[");
        result.append(CLASS_NAME);
        result.append(":");
        result.append("]");
        return result.toString();
    }	
    
    void processMessage(WorkflowContext msgctx) {
        // Package-private entry point through which the engine processes a workflow message within
        // this context.
        WorkflowEngine.processMessage(this, msgctx);
    }
    
    public void createSynchPoint(final SynchPointInfo spInfo) {
        // Written directly through the mediator rather than queued like work items and audits.
        dataMediator.create(spInfo);
    }
    
    public SynchPointInfo getSynchPoint(
            final long processId, final String actDefId, final int index) {
        try {
            // Uses the process ID passed in, not this context's own. Both failure kinds are
            // rethrown as RemoteServiceFailure.
            return dataMediator.getSynchPointInfo(processId, actDefId, index);
            
        } catch (EntityServiceFailure ex) {
            throw RemoteServiceFailure.wrapException(this, ex);

        } catch (MissingEntity ex) {
            throw RemoteServiceFailure.wrapException(this, ex);
        }
    }
    
    public void updateSynchPoint(final SynchPointInfo spInfo) {
        // Persists the changed synchronisation point straight through the mediator.
        dataMediator.update(spInfo);
    }
}
