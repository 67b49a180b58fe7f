/*
 * Work-order notification context that adds a list of localized work-order messages and an email
 * topic to the inherited workflow lookups. getMessage chooses one message by locale, falling back
 * to the message in the JVM default locale.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.mail.workflow.TemplateWorkflowWorkOrderContext;
import com.ibm.itim.mail.workflow.WorkflowWorkOrderContext;
import com.ibm.itim.workflow.workorder.WorkOrderMessage;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class WorkflowWorkOrderRuntimeContext 
extends WorkflowRuntimeContext
implements WorkflowWorkOrderContext, TemplateWorkflowWorkOrderContext {
    
    /**
     * Elements must be WorkOrderMessage instances, because getMessage casts each one.
     */
    List _messages = null;
    String _emailTopic = null;
    
	public WorkflowWorkOrderRuntimeContext(ExecutionContext ctx, List workOrderMessages, String emailTopic) {
		super(ctx);
        _messages = workOrderMessages;
        _emailTopic = emailTopic;
	}
    

    public List getMessages () {
        return _messages;
    }
    
    public WorkOrderMessage getMessage (Locale locale) {
        Iterator messageIt = _messages.iterator();
        WorkOrderMessage message = null;
        
        // Locale.equals is exact, so "en" does not match "en_US".
        Locale defaultLocale = Locale.getDefault();
        WorkOrderMessage defaultMessage = null;
        
        // An exact match returns at once; otherwise the last message in the default locale wins.
        // Example: messages fr and en_US with default en_US, asked for de, gives the en_US
        // message; with no default-locale message the result is null.
        while (messageIt.hasNext()) {
            message = (WorkOrderMessage) messageIt.next();
            if (message.getLocale().equals(locale)) {
                return message;
            }
            if (message.getLocale().equals(defaultLocale)) {
                defaultMessage = message;
            }
        }
        return defaultMessage;
    }

    public String getEmailTopic () { 
        return _emailTopic;
    }
}
