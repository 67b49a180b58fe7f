package com.ibm.itim.workflow.application.orchestration;

import com.ibm.itim.orchestration.workflow.WorkflowOrchestrationContext;
import com.ibm.itim.workflow.application.WorkflowApplication;

/**
 * Interface for orchestration applications.
 * This interface adds a setOrchestrationContext method to the WorkflowApplication interface.
 */
public interface WorkflowOrchestrationApplication extends WorkflowApplication {

	/**
	 * Sets the orchestration application's context.
	 * 
	 * @param context the orchestration application context
	 */
	public void setOrchestrationContext( WorkflowOrchestrationContext context);
}
