/*
 * Workflow extension message that enforces policy on each person in a collection of distinguished
 * names and then completes a workflow activity. execute first asks the process manager EJB whether
 * the process is aborted; if it is, execute only traces and returns. Otherwise it calls
 * PersonExtensions.enforcePolicyForPerson for each person in order. It then sends a
 * CompleteActivity carrying a STATUS_WAIT_UNLOCK result, but only when both the process id and the
 * activity id are nonzero. A RetryException on any person is rethrown wrapped, so that message
 * sends no completion.
 */
package com.ibm.itim.migration.enforcement;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.ejb.mediation.ExtensionRuntimeException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerLocal;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerLocalHome;
import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.workflow.engine.RetryException;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.WorkflowState;
import com.ibm.itim.workflowextensions.CompleteActivity;
import com.ibm.itim.workflowextensions.ExtensionMessage;
import com.ibm.itim.workflowextensions.PersonExtensions;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public class EnforcePolicy extends ExtensionMessage
{
	private static final PDLogger profile = JLogUtil.getTraceLoggerByCategory("profiling."
			+ EnforcePolicy.class.getName()); //$NON-NLS-1$

	private static final PDLogger trace = JLogUtil.getTraceLogger(EnforcePolicy.class);

	private long processId;

	private long activityId;

	/**
	 * Each element must be a DistinguishedName, because execute casts every element it iterates.
	 */
	private Collection affectedUsers;

	/**
	 * Leaves both ids zero, so an instance built this way never sends a completion.
	 */
	private EnforcePolicy()
	{
		super(true);
		this.processId = 0;
		this.activityId = 0;
		this.affectedUsers = null;
	}


	public EnforcePolicy(long processId, long activityId, Collection affectedUsers)
	{
		super(true);
		this.processId = processId;
		this.activityId = activityId;
		this.affectedUsers = affectedUsers;
	}


	public void execute()
	{
		if (trace.isLoggable(Level.DEBUG_MAX))
			trace.entry(Level.DEBUG_MAX, this, "execute");

		ProfilingEvent event = null;
		try
		{
			event = new ProfilingEvent(this, "execute()");
			event.start();

			// The abort check comes before any enforcement, so an aborted process gets neither
			// enforcement nor a completion message.
			if (isAborted() == false)
			{
				if (trace.isLoggable(Level.DEBUG_MID))
				{
					trace.text(Level.DEBUG_MID, this, "execute", "Handling " + affectedUsers.size() + " users.");
				}

				String resultSummary = "SS";
				String resultDesc = null;

				// One context, built from this message's ids, is shared by every enforcement call
				// in the loop below.
				ExecutionContext ctx = new ExecutionContext(processId, activityId);
				PersonExtensions personExt = new PersonExtensions(ctx);
				personExt.setIsBackground(true);

				// Iterate through the affected users
				Iterator userIterator = affectedUsers.iterator();

				while (userIterator.hasNext())
				{
					DistinguishedName personName = (DistinguishedName) userIterator.next();

					trace.text(Level.DEBUG_MID, this, "execute", "Enforcing policy on " + personName.getAsString());

					try
					{

						personExt.enforcePolicyForPerson(personName);

					}
					catch (RetryException re)
					{
						if (trace.isLoggable(Level.DEBUG_MIN))
							trace.exception(Level.DEBUG_MIN, this, "execute", re);
						// The underlying throwable is wrapped and thrown, which ends the loop:
						// persons earlier in the list have already been handled and the rest are
						// skipped.
						throw ExtensionRuntimeException.wrapException(re.getThrowable());
					}
				}

				// Reached only when every person was enforced without a RetryException; summary
				// and description never change, so every message completes with the same values.
				ProcessResult result = new ProcessResult(ProcessResult.STATUS_WAIT_UNLOCK, resultSummary, resultDesc, null);
				sendComplete(result);
			}
			else
			{
				// process has been aborted, ignore message
				if (trace.isLoggable(Level.DEBUG_MID))
				{
					trace.text(Level.DEBUG_MID, this, "execute", "Process has been aborted, ignoring message");
				}
			}
		}
		finally
		{
			// Runs even when execute throws, so a started profiling event is always ended; it is
			// null only if its constructor failed.
			if (event != null)
			{
				event.end();

				if (profile.isLoggable(Level.DEBUG_MAX))
				{
					profile.text(Level.DEBUG_MAX, this, "execute", event.toString());
				}
			}
		}
		if (trace.isLoggable(Level.DEBUG_MAX))
			trace.exit(Level.DEBUG_MAX, this, "execute");
	}


	/**
	 * Is the process aborted.
	 * @return <code>true</code> or <code>false</code>
	 */
	private boolean isAborted()
	{
		if (trace.isLoggable(Level.DEBUG_MAX))
			trace.entry(Level.DEBUG_MAX, this, "isAborted");

		boolean isAborted = false;
		try
		{
			ProcessManagerLocalHome processManagerHome = (ProcessManagerLocalHome)
					EJBFactory.getLocalHome("java:comp/env/ejb/ProcessManagerLocalHome");

			ProcessManagerLocal processMgr = processManagerHome.create();

			// Reads the process's current workflow state; naming or EJB creation failures below
			// become runtime exceptions rather than a false result.
			isAborted = WorkflowState.isAborted(processMgr.getProcessInfo(processId).getState());

		}
		catch (NamingException ne)
		{
			if (trace.isLoggable(Level.DEBUG_MIN))
				trace.exception(Level.DEBUG_MIN, this, "isAborted", ne);
			throw ExtensionRuntimeException.wrapException(ne);
		}
		catch (CreateException ce)
		{
			if (trace.isLoggable(Level.DEBUG_MIN))
				trace.exception(Level.DEBUG_MIN, this, "isAborted", ce);
			throw ExtensionRuntimeException.wrapException(ce);
		}

		if (trace.isLoggable(Level.DEBUG_MAX))
			trace.exit(Level.DEBUG_MAX, this, "isAborted", isAborted);

		return isAborted;
	}


	/**
	 * Send complete message.
	 * @param result The result of the activity
	 */
	private void sendComplete(ProcessResult result)
	{
		if (trace.isLoggable(Level.DEBUG_MAX))
			trace.entry(Level.DEBUG_MAX, this, "sendComplete", result);
		// With either id at zero the result is dropped without any message or error.
		if (processId != 0 && activityId != 0)
		{
			// create and send message
			CompleteActivity ca = new CompleteActivity(processId, activityId, result);
			ca.send();
		}

		if (trace.isLoggable(Level.DEBUG_MAX))
			trace.exit(Level.DEBUG_MAX, this, "sendComplete", result);
	}
}
