package com.ibm.itim.mail.workflow;

import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.RelevantDataItem;
import com.ibm.itim.workflow.model.WorkflowProcess;

/**
 * This is a base notification context interface for accessing common workflow contextual information for
 * sending notifications. This can be extended to provide contextual information related to the specific type
 * of notification.
 */
public interface WorkflowNotificationContext
{
    /**
     * Retrieves the process associated with the activity that will generate notification messages.
     *
     * @return the process associated with the activity that will generate notification messages
     */
    WorkflowProcess getProcess();

    /**
     * Retrieves the parent process associated with the activity that will generate notification messages.
     *
     * @return the parent process associated with the activity that will generate notification messages
     */
    WorkflowProcess getParentProcess();

    /**
     * Retrieves the root process associated with the activity that will generate notification messages.
     *
     * @return the root process associated with the activity that will generate notification messages
     */
    WorkflowProcess getRootProcess();

    /**
     * Retrieves the activity that will generate notification messages.
     *
     * @return the activity that will generate notification messages
     */
    Activity getActivity();

    /**
     * Provides access to a referenced activity.
     *
     * @param key A key is a label identifying the context referenced in the workflow item.
     * @return the relevant activity based on the specified context key.
     */
    Activity getActivity( String key );

    /**
     * Provides access to a data context, gathered during the workflow execution.
     *
     * @param key key of the data being requested.
     * @return the data context as a relevant data item.
     */
    RelevantDataItem getData( String key );

}
