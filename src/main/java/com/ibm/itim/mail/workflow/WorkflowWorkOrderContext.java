package com.ibm.itim.mail.workflow;

import com.ibm.itim.workflow.workorder.WorkOrderMessage;

import java.util.List;
import java.util.Locale;

/**
 * This is the base work order context information exposed to template designers. Other contexts may inherit this to
 * provide more specific information.
 */
public interface WorkflowWorkOrderContext
    extends
        WorkflowNotificationContext
{
    /**
     * @return a list of work order messages for the workflow
     */
    List getMessages();

    /**
     * @param locale the locale of the requested message
     * @return a work order message for the specified locale
     * @see #getMessages()
     */
    WorkOrderMessage getMessage( Locale locale );
}
