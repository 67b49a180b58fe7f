/*
 * Supplies the recipient for the Deprovision notification template: the person behind the
 * deprovision context's user DN, looked up through the directory model for the inherited
 * rendering.
 */
package com.ibm.itim.workflow.notification;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.mail.workflow.WorkflowDeProvisionContext;
import com.ibm.itim.mail.workflow.WorkflowNotificationContext;
import com.ibm.itim.workflow.util.ModelObjectHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;

public class TemplateDeprovisionNotification 
	extends TemplateBasedNotification
{

	private static final String CLASS_NAME = TemplateDeprovisionNotification.class.getName();
	private static final PDLogger TRC = JLogUtil.getTraceLogger(TemplateDeprovisionNotification.class);
	
	public TemplateDeprovisionNotification()
    {
        super();
        // Template key that the inherited getNotification reads when it looks up the tenant's
        // template.
        templateName = "Deprovision";
    }

    protected Collection getRecipentUsers(WorkflowNotificationContext wkCtx)
    {
        // The context must be a WorkflowDeProvisionContext; any other type throws
        // ClassCastException.
        WorkflowDeProvisionContext acctCtx = (WorkflowDeProvisionContext)wkCtx;
        Person person = null;
        ArrayList userInfoCol = new ArrayList();

        // This value is used only in the trace messages; the lookup below reads the DN from the
        // context again.
        DistinguishedName userDN = acctCtx.getUserDN();  
        try
        {
            person = (Person)ModelObjectHelper.getPerson(acctCtx.getUserDN()).getDirectoryObject();
            // At most one person is added, so the result has zero entries or one.
            userInfoCol.add(person);
        }
        catch(ModelCommunicationException re)
        {
        	// Communication failures and missing people are traced and leave the list empty, so
        	// the notification gets no recipient instead of failing.
        	TRC.exception(Level.DEBUG_MIN,CLASS_NAME,"getRecipentUsers",re,"System error when retrieving information for user:" + userDN);
        }
        catch(ObjectNotFoundException nfe)
        {
        	TRC.exception(Level.DEBUG_MIN,CLASS_NAME,"getRecipentUsers",nfe,"Invalid user:" +userDN);
        }

        return userInfoCol;
    }

    /**
     * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError.
     */
    static Class class$(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
