/*
 * Wraps another partition data handler and ties its callbacks to one workflow process and
 * activity, identified by ids. Start, completion and failure callbacks first update the engine
 * through an ExecutionContext rebuilt from those ids, then delegate. The continuation check also
 * reads the process state, so an aborted process stops partitioning. Partition data and stop
 * callbacks pass straight to the delegate.
 */
package com.ibm.itim.workflow.partition;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.partition.IPartitionDataHandler;
import com.ibm.itim.partition.PartitionException;
import com.ibm.itim.partition.PartitionFailureException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerLocal;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerLocalHome;
import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.WorkflowState;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * Wrapper for IPartitionDataHandler. Connects partitioned activity to engine.
 */
public class WorkflowPartitionWrapper implements IPartitionDataHandler {
	public static PDLogger ajc$interField$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$__TRC;

	private final static PDLogger trace;
	private long processId = 0L;
	private long activityId = 0L;

	private IPartitionDataHandler handler = null;

	/**
	 * Private, so outside code can only build a wrapper through the three-argument constructor.
	 */
	private WorkflowPartitionWrapper() {
	}

	/**
	 * Every callback after the engine update is forwarded to pdh, so it must be non-null.
	 */
	public WorkflowPartitionWrapper(long pid, long aid, IPartitionDataHandler pdh)
	{
		processId = pid;
		activityId = aid;
		handler = pdh;
	}

	public boolean shouldPartitioningContinue() throws PartitionException {
        if (trace.isLoggable(Level.DEBUG_MAX)) { trace.entry(Level.DEBUG_MAX, this, "shouldPartitioningContinue");}

        boolean continuePartitioning = true;

        try {
        	// The process manager home is looked up and a bean created on every call; nothing is
        	// cached between checks.
        	ProcessManagerLocalHome processManagerHome = (ProcessManagerLocalHome) EJBFactory.getLocalHome("java:comp/env/ejb/ProcessManagerLocalHome");
    		ProcessManagerLocal processMgr = processManagerHome.create();

    		// If the process state is aborted, this yields false and partitioning stops.
    		continuePartitioning = !WorkflowState.isAborted(processMgr.getProcessInfo(processId).getState());
        } catch (NamingException ne) {
        	if (trace.isLoggable(Level.DEBUG_MIN)) { trace.exception(Level.DEBUG_MIN, this, "shouldPartitioningContinue", ne); }

			StandardExceptionParameters sep = new StandardExceptionParameters(ne);
			// Naming and creation failures are rethrown as PartitionFailureException carrying the
			// message id and tokens taken from the cause.
			throw new PartitionFailureException(sep.getMessageId(), sep.getTokens());

		} catch (CreateException ce) {
			if (trace.isLoggable(Level.DEBUG_MIN)) { trace.exception(Level.DEBUG_MIN, this, "shouldPartitioningContinue", ce); }
			
			StandardExceptionParameters sep = new StandardExceptionParameters(ce);
			throw new PartitionFailureException(sep.getMessageId(), sep.getTokens());
		}

		// Short-circuits: for an aborted process the delegate is not asked. The result is true
		// only when the process is not aborted and the delegate also returns true.
		boolean returnValue =  continuePartitioning && handler.shouldPartitioningContinue();
		
		if (trace.isLoggable(Level.DEBUG_MAX)) { trace.exit(Level.DEBUG_MAX, this, "shouldPartitioningContinue", returnValue); }
		return returnValue;
	}

	public void handlePartition(Collection data) throws PartitionException {
		handler.handlePartition(data);
	}

	public void partitioningStarted() throws com.ibm.itim.partition.PartitionFailureException {
		ExecutionContext ctx = new ExecutionContext(processId,activityId);
		// The activity lock is incremented before the delegate hears of the start.
		ctx.incrementActivityLock();

		handler.partitioningStarted();
	}

	public void partitioningCompleted() throws com.ibm.itim.partition.PartitionFailureException {
		ExecutionContext ctx = new ExecutionContext(processId,activityId);
		// The pending activity is completed with a wait-unlock status and result code SS before
		// the delegate is told.
		ProcessResult result = new ProcessResult(ProcessResult.STATUS_WAIT_UNLOCK, "SS");
		ctx.completePendingActivity(result);

		handler.partitioningCompleted();
	}

	public void partitioningStopped() throws com.ibm.itim.partition.PartitionFailureException {
		// Stopping changes no engine state.
		handler.partitioningStopped();
	}

	public void partitioningFailed(ITIMException itime) throws com.ibm.itim.partition.PartitionFailureException {
        if (trace.isLoggable(Level.DEBUG_MAX)) { trace.entry(Level.DEBUG_MAX, this, "partitioningFailed", itime);}

		ExecutionContext ctx = new ExecutionContext(processId,activityId);

		ProcessResult result = null;
		// With an exception, its XML form goes into the abort result; with null, the abort carries
		// no detail.
		if (itime != null) {
			// Failure.
			result = new ProcessResult(ProcessResult.STATUS_ABORT, "SF",
					                   itime.toXML(), null);
		} else {
			// Failure without exception details.
			result = new ProcessResult(ProcessResult.STATUS_ABORT, "SF");
		}

		// The activity is completed before delegating, so an exception from the delegate cannot
		// skip the abort.
		ctx.completePendingActivity(result);

		handler.partitioningFailed(itime);

		if (trace.isLoggable(Level.DEBUG_MAX)) { trace.exit(Level.DEBUG_MAX, this, "partitioningFailed"); }
	}

	static {
		// The final trace field must be assigned here, before any instance logs.
		trace = JLogUtil.getTraceLogger(WorkflowPartitionWrapper.class);
	}
}
