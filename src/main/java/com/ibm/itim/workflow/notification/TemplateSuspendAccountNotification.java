/*
 * Resolves the recipient of a suspended-account notification, using the "SuspendedAccount"
 * template name, as the person identified by the user DN in a WorkflowDeProvisionContext.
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

public class TemplateSuspendAccountNotification extends TemplateBasedNotification {
	
	private static final String CLASS_NAME = TemplateSuspendAccountNotification.class.getName();
	
	private static final PDLogger TRC = JLogUtil.getTraceLogger(TemplateSuspendAccountNotification.class);

	
	public TemplateSuspendAccountNotification() {
		templateName = "SuspendedAccount";
	}

	protected Collection getRecipentUsers(WorkflowNotificationContext wkCtx) {
		// Any other context type throws ClassCastException.
		WorkflowDeProvisionContext acctCtx = (WorkflowDeProvisionContext)wkCtx;
		
		ArrayList userInfoCol = new ArrayList();
		// Kept only for the trace messages below.
		DistinguishedName userDN = acctCtx.getUserDN();
		try {
			// The person is looked up directly by DN, with no requester or owner fallback, so a
			// failed lookup leaves the list empty.
			Person person  = (Person)ModelObjectHelper.getPerson(acctCtx.getUserDN()).getDirectoryObject();
			userInfoCol.add(person);
		} catch (ModelCommunicationException e) {
		    // Both caught failures are traced and swallowed, so callers get an empty collection
		    // rather than an exception.
		    TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getRecipentUsers", e,
					    "System error when retrieving information for user:"+userDN);
		} catch (ObjectNotFoundException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME,"getRecipentUsers", e,
					    "Invalid user:"+userDN);
		}
		return userInfoCol;
	}

}
