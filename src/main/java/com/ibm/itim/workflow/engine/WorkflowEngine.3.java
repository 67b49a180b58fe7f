package com.ibm.itim.workflow.engine;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.scheduling.SchedulingException;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.MissingProcessDefinition;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.itim.workflow.definition.ProcessDefinitionGraph;
import com.ibm.itim.workflow.definition.RelevantDataDefinition;
import com.ibm.itim.workflow.definition.WorkflowDefinitionException;
import com.ibm.itim.workflow.definition.graph.Graph;
import com.ibm.itim.workflow.definition.graph.GraphActivity;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.ICallback;
import com.ibm.itim.workflow.model.type.ProcessData;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.ProcessInfoOC;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.RelevantDataInfoOC;
import com.ibm.itim.workflow.model.type.SynchPointInfo;
import com.ibm.itim.workflow.model.type.SynchPointInfoOC;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.itim.workflow.util.NameResolution;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class WorkflowEngine {
    /* Class Name */
    private static final String CLASS_NAME;
    private static final PDLogger TRACE;
    private static final PDLogger profilingTraceLogger;
    
    /* Workflow engine distribution flag */
    private static boolean WORKFLOW_DISTRIBUTION;

    /**
     * Create new workflow process instance.
     *
     * @param ctx                the execution context of the new process
     * @param parentCtx          the execution context of the parent process, or null
     * @param requester            the requester who submits the new process
     * @param processData        the process data containing the information for the new process
     * @param isBackground       the flag indicating a background start of the process
     * @param callback            receives the notification of process creation
     *
     * @exception InvalidDataType            the workflow data handling exception
     * @exception WorkflowDefinitionException    the workflow definition exception
     */
    public static final long createProcess(
                ExecutionContext ctx,
                ExecutionContext parentCtx,
                WorkflowRequester requester,
                ProcessData processData,
                boolean isBackground,
                ICallback callback)
            throws
                InvalidDataType,
                WorkflowDefinitionException {
        try {
            /***********************************************************************
             *    create new ProcessInfo
             **********************************************************************/

            ProcessInfo newProcess = new ProcessInfoOC();
            long processId = genUniqueId();
            newProcess.setId(processId);
            
            if(parentCtx != null ) {
            	ProcessInfo pProcessInfo = parentCtx.getProcessInfo();
                // A sub process inherits the root of its parent, so every process in a tree shares
                // one root id; a top-level process is its own root.
                newProcess.setRootProcessID(pProcessInfo.getRootProcessID());
                newProcess.setParentProcessId(pProcessInfo.getId());
                newProcess.setParentActivityId(parentCtx.getActivityId());
                if(isBackground){
                    // Background processes get the lowest priority.
                    newProcess.setPriority((short) 1);
                }  else {
                    // A foreground sub process inherits its parent's priority, which decides
                    // between message priority 3 and 7 in setMessagePriority.
                    newProcess.setPriority(pProcessInfo.getPriority());
                }
            } else {
                newProcess.setRootProcessID(newProcess.getId());
                newProcess.setParentProcessId(0);
                newProcess.setParentActivityId(0);
            	if(isBackground){
                    newProcess.setPriority((short) 1);
                }  else {
                    // Top-level foreground processes get priority 5, background ones get 1.
                    newProcess.setPriority((short) 5);
                }
            }
            newProcess.setTenantDN(processData.getTenantDN());
            newProcess.setRequester(requester);
            newProcess.setRequesterName(NameResolution.getRequesterName(requester));
            newProcess.setState("I");
            newProcess.setComment(processData.getComment());

            String processDefId = processData.getProcessDefinitionID();
            if (processDefId == null || processDefId.length() == 0) {
                throw new MissingProcessDefinition(null);
            }
            // Get process definition Id.
            ProcessDefFactory factory = ProcessDefFactory.getInstance(processData.getTenantDN(), processDefId);
            // The stored definition id is replaced by the factory's active id, so the process
            // records the version that is active now, not necessarily the id the caller passed.
            processDefId = factory.getActiveProcessID();
            ProcessDefinitionGraph processDef = (ProcessDefinitionGraph)factory.getProcessDefinition();
            newProcess.setProcessDefID(processDefId);

            String type = processDef.getID();
            if (type == null || type.length() == 0) {
                // A definition without an id gets the default process type "EP".
                type = "EP";
            }
            newProcess.setProcessType(type);

            String name = processDef.getName();
            newProcess.setName(name);

            // description can be null
            String desc = processData.getDescription();
            if (desc == null) {
                desc = processDef.getDescription();
            }
            newProcess.setDescription(desc);

            // if schedule time is null, schedule the process for now
            Date schedule = processData.getScheduleDate();
            // A null schedule means start now; the stored time is set here, but only a schedule
            // later than the current clock is sent as a scheduled message below.
            newProcess.setTimeScheduled(schedule == null ? new Date() : schedule);
            newProcess.setNotify(processData.getNotify());

            // set current time for initiation time and last modified time
            newProcess.setTimeSubmitted(new Date());
            newProcess.setLastModified(new Date());

            /********************************
             *
             *    define its RelevantData
             *
             *******************************/
            List data = processData.getInputData();            
            // The relevant data definitions drive which data objects exist; a definition with no
            // matching input parameter still gets a data object, just with no value set.
            Collection defs = processDef.getRelevantData();                    
            List parms = processDef.getInputParameters();
            HashMap defIdMap = new HashMap(parms.size());
            Hashtable dataObjs = new Hashtable(defs.size());
            
            for (int i=0; i < parms.size(); i++)  {
                Parameter p = (Parameter)parms.get(i);
                // Each input parameter is paired with the input value at the same position, so the
                // input list must hold at least as many entries as the definition has input
                // parameters or get(i) throws. Extra input values are ignored.
                defIdMap.put(p.getRelevantDataID(), data.get(i));
            }

            // build data object
            Iterator it = defs.iterator();
            while (it.hasNext()) {
                RelevantDataDefinition df = (RelevantDataDefinition)it.next();
                try {
                    RelevantDataInfo dataObj =
                        new RelevantDataInfoOC(newProcess.getId(), df);

                    // set data value
                    Object value = defIdMap.get(df.getId());
                    if (value != null) {                        
                        dataObj.setValue(value);
                        if (TRACE.isLoggable(Level.DEBUG_MID))
                            TRACE.text(Level.DEBUG_MID,CLASS_NAME,"createProcess", "Setting process input data id: " + dataObj.getId() + ", with value: " + value);                    
                    }    
                     	
                    String dataContext = df.getContext();
                    if(dataContext != null){
                    	if(dataContext.equalsIgnoreCase("Requestee") || dataContext.equalsIgnoreCase("Both")){
                    		// Runs even when value is null, so a definition with a Requestee or
                    		// Both context and no input can pass null here. A Both context sets
                    		// requestee and subject data from the same value.
                    		ExecutionContext.setRequesteeData(newProcess, value);
                    	}
                    	if(dataContext.equalsIgnoreCase("Subject") || dataContext.equalsIgnoreCase("Both")){
                    		ExecutionContext.setSubjectData(newProcess, value);
                    	}
                    }

                    // add into dataObjs
                    dataObjs.put(df.getId(), dataObj);                    
                } catch (ClassNotFoundException e) {
                    throw new InvalidDataType(ctx,
                        "com.ibm.itim.workflow.INVALID_DATA_TYPE",
                        new Object[] {df.getId()}, e);
                }
            }

            // Persist the process before initializing its relevant data
            ctx.createProcess(processDef,newProcess);
                               
            // init process RelevantData
            ProfilingEvent prof = new ProfilingEvent(CLASS_NAME, "createProcess()->initRelevantData");
            prof.start();
            try {                
                Collection coll = dataObjs.values();
                it = coll.iterator();
                while (it.hasNext()) {
                    RelevantDataInfo dataInfo = (RelevantDataInfo)it.next();                    
                    ctx.createRelevantData(dataInfo);
                }
                
                // A parent process id of 0 marks a top-level process; it is set that way only when
                // no parent context is given.
                if (newProcess.getParentProcessId() == 0) {                	
                	Set keys = defIdMap.keySet(); 
                	Iterator iter = keys.iterator();       
                	
                	while(iter.hasNext()){
                		// Only ids that came from input parameters are audited, and only for
                		// top-level processes. If a parameter names a relevant data id with no
                		// definition, get returns null and that null is passed on to the audit.
                		RelevantDataInfo dataInfo = (RelevantDataInfo)dataObjs.get(iter.next());
                    	auditInitialDataItem(ctx, dataInfo);
                    }                	               	
                }   
            } finally {
                prof.end();
                if(profilingTraceLogger.isLoggable(Level.DEBUG_MAX)){
                	profilingTraceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createMessage", prof.toString());
                }	
            }

            /**************************************************************************
             *    send workflow message to message queue
             **************************************************************************/
            WorkflowContext msgctx = new WorkflowContext(1, newProcess.getId());
            // With distribution enabled, top-level and background processes go to the shared queue.
            if (WORKFLOW_DISTRIBUTION && (newProcess.getParentProcessId() == 0 || isBackground)) {
                // The backup destination is only set for the shared queue, so messages for
                // top-level or background processes can fall back to the local message manager.
                msgctx.setDestination(new WorkflowMessageDestination(WorkflowMessageDestination.WORKFLOW_SHARED_MESSAGE_MANAGER));
                msgctx.setBackupDestination(new WorkflowMessageDestination(WorkflowMessageDestination.WORKFLOW_MESSAGE_MANAGER));
            } else
                msgctx.setDestination(new WorkflowMessageDestination(WorkflowMessageDestination.WORKFLOW_MESSAGE_MANAGER));

            /**
             * 1. Main Process: 5
             * 2. Sub Process: 3 or 7, depending on the process priority
             * 3. Background Process: 1
             */
            setMessagePriority(newProcess, isBackground, msgctx);

            // The callback is registered before the start message is sent, so it is in place
            // before the process can run.
            if (callback != null) {
                // create callback entry in Registrar
                CallbackRegistrar.registerCallback(ctx, callback);
            }

            // A schedule at or before the current time is posted at once, the same as having no
            // schedule.
            if (schedule != null && schedule.getTime() > System.currentTimeMillis()) {
                // send message to message queue for scheduled start time
                try {
                    WorkflowMessageManager.sendScheduledMessage(ctx, schedule, msgctx);
                    if (TRACE.isLoggable(Level.DEBUG_MID))
                        TRACE.text(Level.DEBUG_MID,CLASS_NAME,"createMessage", "Scheduled start of workflow process id: " + newProcess.getId());
                } catch (SchedulingException e) {
                    throw new WorkflowSchedulingException(ctx, e);
                }

            } else {
                // send workflow message to message queue
                try {
                    WorkflowMessageManager.sendMessage(ctx, msgctx);
                    if (TRACE.isLoggable(Level.DEBUG_MID))
                        TRACE.text(Level.DEBUG_MID,CLASS_NAME,"createMessage", "Posted start of workflow process id: " + newProcess.getId());
                } catch (MessagingException e) {
                    throw AsyncProcessingFailure.wrapException(ctx, e);
                }
            }
            
            // link the parent activity to the sub process unless the parent
        	// activity is automated
            if(parentCtx != null) {
            	ActivityInfo activity= parentCtx.getActivity();            	
            	// For an automated ("A") parent activity the sub process id is not stored on the
            	// activity and the activity is not updated.
            	if (!activity.getActivityType().equalsIgnoreCase("A")){                	         	
            		activity.setSubProcessId(newProcess.getId());
            		parentCtx.updateActivity(activity);
            	}
            } 
            
            if (TRACE.isLoggable(Level.DEBUG_MID))
                TRACE.text(Level.DEBUG_MID,CLASS_NAME,"createMessage", "Finished creation of workflow process id: " + newProcess.getId());

            // return process id
            return newProcess.getId();

        } catch (EntityFailure ef) {
            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "createMessage", ef);            
            // Entity failures from any step, including the database writes, reach the caller as a
            // remote service failure.
            throw RemoteServiceFailure.wrapException(ctx, ef);    
        }
    }

    /**
     * <p>Define priority of process message according to process attributes and messaging context.
     * </p>
     * @param process
     * @param ctx
     */
    private static final void setMessagePriority(ProcessInfo process, WorkflowContext ctx) {
        // Treats the process as a foreground start.
        setMessagePriority(process, false, ctx);
    }
    
    /**
     * <p>Define priority of process message according to process attributes and messaging context.
     * </p>
     * @param process
     * @param isBackgroundStart Flag indicating process back-end start or not. 
     * @param ctx
     */
    private static final void setMessagePriority(ProcessInfo process, boolean isBackgroundStart, WorkflowContext ctx) {
        /**
         * 1. Main Process: 5
         * 2. Sub Process: 3 or 7, depending on the process priority
         * 3. Background Process: 1
         */    	    	
        if (process.getParentProcessId() == 0L && !isBackgroundStart) {
            // A foreground top-level process always gets 5; a background start gets 1 whether or
            // not it has a parent.
            ctx.setPriority(5);
        } else if (isBackgroundStart) {
            ctx.setPriority(1);
        } else if (process.getPriority() == 1) {
            // Only a foreground sub process reaches here; its process priority 1 maps to 3, any
            // other priority to 7.
            ctx.setPriority(3);
        } else {
            ctx.setPriority(7);
        }    	
    }

    
    private static final void scheduleProcessTimeout(ExecutionContext ctx) {
        // If process is defined with a timeout, schedule a timeout message
        long timeout = (ctx.getProcessDef()).getLimit();
        // A limit of -1 means the process has no timeout, and no timeout message is scheduled.
        if (timeout != -1L) {
            try {
                WorkflowContext timeoutCtx = new WorkflowContext(
                                                     6,
                                                     ctx.getProcessId());
                // Timeout messages go out at priority 9, higher than any start message priority
                // set in setMessagePriority.
                timeoutCtx.setPriority(9);

                // Limits of 10 minutes (600000 ms) or more are used as they are; shorter limits
                // are widened by the activity limits below.
                if (timeout < 600000) {
                    // The process timeout is the sum of the process limit and
                    // the activity timeouts, plus a fixed percent of that sum
                    // to account for loading.


                    // Find sum of the activity timeouts for all activities in the process
                    // Any activity without a timeout will be set to the
                    // default activity timeout
                    long defaultActivityTimeout = 86400000L;

                    Collection actcol = ctx.getProcessDef().getActivities();
                    Iterator actIterator = actcol.iterator();
                    long actTimeout = 0L;

                    while (actIterator.hasNext()) {
                        ActivityDefinition actdef = (ActivityDefinition)actIterator.next();
                        actTimeout = actdef.getLimit();
                        if (actTimeout == -1L) {
                            if (TRACE.isLoggable(Level.DEBUG_MAX))
                                TRACE.text(Level.DEBUG_MAX,CLASS_NAME,"scheduleProcessTimeout", "using activity timeout of " + defaultActivityTimeout + " for activityid: " + ctx.getActivityId());
                            // Example: a 60000 ms process limit with two activities, one with no
                            // limit and one at 30000 ms, sums to 60000 + 86400000 + 30000 =
                            // 86490000 ms before the 2% margin.
                            timeout = timeout + defaultActivityTimeout;
                        } else {
                            timeout = timeout + actTimeout;
                        }
                    }

                    // Build in 2% to account for loading, and tally timeout
                    // If this is still less than 10 minutes, default it to a 24 hours
                    timeout = (long)((double)timeout*1.02);

                    if (timeout < 600000) {
                        if (TRACE.isLoggable(Level.DEBUG_MAX))
                            TRACE.text(Level.DEBUG_MAX,CLASS_NAME,"scheduleProcessTimeout", "PROCESS[" + ctx.getProcessId() + "] Setting process timeout to 24 hours.");
                        timeout = defaultActivityTimeout;
                    } else {
                        if (TRACE.isLoggable(Level.DEBUG_MAX))
                            TRACE.text(Level.DEBUG_MAX,CLASS_NAME,"scheduleProcessTimeout", "PROCESS[" + ctx.getProcessId() + "] Setting process timeout to " + timeout + " millisecs.");
                    }
                }

                Date scheduleDate = new Date();
                // The timeout is counted from now, not from the process's scheduled start.
                scheduleDate.setTime(scheduleDate.getTime() + timeout);
                WorkflowMessageManager.sendScheduledMessage(ctx, scheduleDate, timeoutCtx);
            } catch (SchedulingException e) {
                // A scheduling failure is only traced; the process carries on without a timeout
                // message.
                TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "scheduleProcessTimeout", e);
            }
        }
    }

    /**
     * Create synch point info for the synch and join activities of a graph.
     *
     * @param ctx the execution context
     * @param pDefGraph the current process def graph
     * @param graph the graph whose synch and join activities get synch points
     * @param index the index that groups the synch point info
     */
    private static final void createAndSynchPoints(ExecutionContext ctx,
            ProcessDefinitionGraph pDefGraph, Graph graph, int index) {
        if (TRACE.isLoggable(Level.DEBUG_MID)) {
            StringBuffer sb = new StringBuffer();
            sb.append("Creating synch and joins for graph ");
            sb.append(pDefGraph.getID());
            sb.append(":");
            sb.append(graph.getStartNode().getId());
            sb.append(" ");
            // The synch points and costs are read again below, so this block only builds the trace
            // text.
            GraphActivity[] synchAndJoins = graph.getSynchAndJoins();
            int[] costs = graph.getSynchAndJoinTotalCost();
            for (int i = 0; i < synchAndJoins.length; i++) {
                sb.append(synchAndJoins[i].getId());
                sb.append(":");
                // costs is indexed alongside synchAndJoins, so it must be at least as long; the
                // loop below relies on the same pairing.
                sb.append(costs[i]);
                if (i < synchAndJoins.length - 1) {
                    sb.append(", ");
                }
            }
            TRACE.text(Level.DEBUG_MID,CLASS_NAME,"createAndSynchPoints",sb.toString());
        }

        GraphActivity[] synchAndJoins = graph.getSynchAndJoins();
        int[] costs = graph.getSynchAndJoinTotalCost();
        SynchPointInfo synchInfo = null;

        // One synch point row is written per synch or join activity, tagged with index and that
        // activity's total cost; a graph with none writes nothing.
        for (int i = 0; i < synchAndJoins.length; i++) {
            // create SynchPointInfo for each synch or join activity with its total cost
            synchInfo = new SynchPointInfoOC(ctx.getProcessId(),
                    synchAndJoins[i].getId(),
                    index,
                    costs[i]);

            // create synchInfo in workflow database
            ctx.createSynchPoint(synchInfo);
        }
    }
}
