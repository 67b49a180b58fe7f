package com.ibm.itim.workflow.engine;

import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;

/**
 * An activity executor is a class that will execute an activity according to
 * a prescribed protocol.  Each kind of activity has its own executor.
 *
 * For processing relevant data elements, they will be supplied to the interface as
 * an array of interface objects.  Each RelevantDataInfo object will contain the data element
 * ID and its associated value.
 */
public interface ActivityExecutor
{
	///
	/// Values returned by {@link #transationSupport} to indicate whether transactions are supported.
	///
	public static final int TX_SUPPORTED = 0;
	/**
	 * The two values are distinct so callers can branch on the result of transationSupport.
	 */
	public static final int TX_NOT_SUPPORTED = 1;

	///
	/// Execute the activity described in the given context.  The relevant data elements are
	/// supplied to the interface as an array of {@link RelevantDataInfo RelevantDataInfo},
	/// each of which contains the data element ID and its associated value.
	///
	public ProcessResult execute (ExecutionContext ec, RelevantDataInfo [] rdInfo)
		throws ActivityExecutionFailure, ApplicationException, com.ibm.itim.workflow.model.WorkflowException;

	///
	/// Returns a value indicating whether the activity can participate in a long running
	/// transaction or not.
	///   {@link #TX_SUPPORTED}: if it can participate.
	///   {@link #TX_NOT_SUPPORTED}: if it can't participate ... that it must be started non-transactionally.
	/// The execution context (i.e. service context) contains the associated process ID to understand
	/// what sort of activity is being executed.

	public int transationSupport (ExecutionContext ec);
}
