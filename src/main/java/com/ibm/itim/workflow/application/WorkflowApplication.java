package com.ibm.itim.workflow.application;

/**
 * <p>A Workflow application is used to provide complex behavior to activities 
 * that can only be achieved through the execution of Java code. 
 * <p>An application can be associated with Application type activities. 
 * <p>Another use of an application is in participant resolution, where the 
 * associated Application is used to determine who is the correct participant 
 * that will perform work on the activity.
 */
public interface WorkflowApplication {

	/**
	 * The workflow engine will set the context for use by 
	 * the application to get relevant information about the 
	 * context under which the application is being run. 
	 * This method will be called before the application is called. 
	 * The context is constant during the entire workflow application
	 * code execution.
	 */
	void setContext(WorkflowExecutionContext context);
}
