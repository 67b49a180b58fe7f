/*
 * Declares three operations over an ExecutionContext. resolveEntities maps a Participant to a
 * Collection and may throw ModelCommunicationException. execute takes input data and an entity
 * Collection, returns a ProcessResult, and may throw a workflow failure. timeout returns a
 * ProcessResult from the context alone.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.model.WorkflowException;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;

import java.util.Collection;

public interface ManualActivity
{
	public Collection resolveEntities(
		ExecutionContext context,
		Participant participant)
		throws ModelCommunicationException;

	public ProcessResult execute(
		ExecutionContext context,
		RelevantDataInfo[] inputData,
		Collection entities)
		throws ActivityExecutionFailure, WorkflowException;

	public ProcessResult timeout(ExecutionContext context);

}
