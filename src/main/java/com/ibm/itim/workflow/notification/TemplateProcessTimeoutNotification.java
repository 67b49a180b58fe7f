/*
 * Determines who receives a notification when a workflow process times out, using the
 * "ProcessTimeout" template name. getRecipentUsers maps the root process requester's DN to a
 * system user and takes that user's owner as the Person recipient, so it returns at most one
 * entry.
 */
package com.ibm.itim.workflow.notification;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.mail.workflow.WorkflowNotificationContext;
import com.ibm.itim.workflow.model.ProcessParticipant;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.util.ModelObjectHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;

public class TemplateProcessTimeoutNotification extends TemplateBasedNotification {
	
	private static final String CLASS_NAME = TemplateProcessTimeoutNotification.class.getName();
	
	private static final PDLogger TRC = JLogUtil.getTraceLogger(TemplateProcessTimeoutNotification.class);

	public TemplateProcessTimeoutNotification() {
		// Sets the inherited templateName field for this notification type.
		templateName = "ProcessTimeout";
	}

	protected Collection getRecipentUsers(WorkflowNotificationContext ctx) {
		
		// The root process is used, so a timeout reached inside a subprocess still goes to the
		// requester of the top-level process.
		WorkflowProcess processInfo = ctx.getRootProcess();
		ArrayList userInfoCol = new ArrayList();
		ProcessParticipant requester = processInfo.getRequester();
        // Unlike the completion notification, this type check ignores case, so "u" also qualifies.
        if (requester != null && requester.getType().equalsIgnoreCase("U")) {
        	DistinguishedName requesterDN = requester.getDistinguishedName();
            // Both a null DN string and an empty one skip the lookup.
            if (requesterDN != null && requesterDN.getAsString() != null && requesterDN.getAsString().length() > 0) {
                try {
                	SystemUserEntity user = ModelObjectHelper.getSystemUser(requesterDN);
                	Person personInfo = (Person)user.getOwner().getDirectoryObject();
                	userInfoCol.add(personInfo);
    	        } catch (ModelCommunicationException e) {
    	        	// Lookup failures are only traced, not sent to a message logger, and the list
    	        	// is returned empty.
    	        	TRC.exception(Level.DEBUG_MIN, CLASS_NAME,"getRecipentUsers", e, 
					    "Failed to retrieve requester information for "+requesterDN);                	
    	        } catch (ObjectNotFoundException e) {
    	        	TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getRecipentUsers", e,
    	        	"Failed to retrieve requester information for "+requesterDN);
    	        } catch (ModelIntegrityException e) {
    	        	TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getRecipentUsers", e, 
    	        		"Failed to retrieve requester information for "+requesterDN);             	
    	        }
        	}
        }
		return userInfoCol;
	}
	
}
