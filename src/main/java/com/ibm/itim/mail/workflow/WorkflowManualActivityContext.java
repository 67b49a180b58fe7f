package com.ibm.itim.mail.workflow;

import com.ibm.itim.workflow.model.WorkItem;

import java.util.Collection;

/**
 * This is the data interface provided to the email template engine for manual activity notifications.
 */
public interface WorkflowManualActivityContext extends WorkflowNotificationContext {

    /**
     * @return the work item that is still pending completion
     */
    WorkItem getWorkitem();
    
    /**
     * @return the notification participants.
     */
    Collection getNotificationParticipant();
    
}
