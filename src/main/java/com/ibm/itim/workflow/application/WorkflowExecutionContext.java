package com.ibm.itim.workflow.application;

import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.ActivityEntity;
import com.ibm.itim.workflow.model.ProcessManager;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.model.WorkflowProcessEntity;

/**
 * Just like EO and VO are used to represent the data of Workflow Activities and 
 * Processes, this interface is a container for scoping and current objects and 
 * information used by an application during its execution. The Workflow 
 * engine will provide the implementation of this interface. Applications can 
 * request objects such as the current Activity, View Object (represents current 
 * activity), EO (real activity), containing Process, etc. that may be useful for 
 * the application to perform complex operations.
 */
public interface WorkflowExecutionContext {
	/**
	 * Retrieves the process manager in effect for this process instance.
	 * @return The ProcessManager for the current process instance.
	 */
	public ProcessManager getProcessManager();
	/**
	 * Retrieves the process instance View Object. 
	 * The View Object is a transitient representation of the data 
	 * stored in the associated Process execution Object.
	 * This object should not be used to perform actual modifications of 
	 * the process data, but rather as a tool of the application to access Process or Activity 
	 * specific information.
	 * @return The process View Object for this application's process.
	 */
	public WorkflowProcess getProcessVO();
	/**
	 * Retrieves the Process Entity Object for the principal Process associated with 
	 * this application's activity.
	 * @return The process Execution Object for this application process instance.
	 */
	public WorkflowProcessEntity getProcessEO();
	/**
	 * Retrieves the activity View Object. 
	 * The View Object is a transitient representation of the data 
	 * stored in the associated Activity execution Object.
	 * This object should not be used to perform actual modifications of 
	 * the activity data, but rather as a tool of the application to access Activity 
	 * specific information, such as the name and description of the activity the application 
	 * is associated with.
	 * @return The activity View Object for this application's activity. 
	 */
	public Activity getActivityVO();
	/**
	 * Retrieves the activity entity relevant to the current activity being processed.
	 * @return The activity Execution Object for this application's activity. 
	 */
	public ActivityEntity getActivityEO();
}
