/*
 * Determines who receives a notification when a top-level workflow process completes, using the
 * "ProcessCompletion" template name. getNotification drops any subprocess before the superclass is
 * consulted. getRecipentUsers resolves the requester to a Person through the owner of the
 * requester's system user. Recipient resolution yields at most one person. Lookup failures are
 * written to both the trace logger and the message logger and leave the list empty rather than
 * propagating.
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
import java.util.Collections;

public class TemplateProcessCompleteNotification extends TemplateBasedNotification {
	
	private static final String CLASS_NAME = TemplateProcessCompleteNotification.class.getName();
	
	private static final PDLogger TRC = JLogUtil.getTraceLogger(TemplateProcessCompleteNotification.class);

	
    public TemplateProcessCompleteNotification() {
        // Sets the inherited templateName field for this notification type.
        templateName = "ProcessCompletion";
    }

    public Collection getNotification(Object context) {
        WorkflowNotificationContext wkCtx = (WorkflowNotificationContext) context;
        WorkflowProcess processInfo = wkCtx.getProcess();
        
        // notification should only be sent if the process is not a sub process.
        // if it's a subProcess, parent process id is not zero
        if (processInfo.getParentProcessId() == 0) return super.getNotification(context);
        // Reached only for subprocesses, whose parent id is nonzero; the immutable empty list
        // means no notification entries are produced for them.
        return Collections.EMPTY_LIST;
    }
		
    protected Collection getRecipentUsers(WorkflowNotificationContext wkCtx) {
        ArrayList userInfoCol = new ArrayList();
        
        WorkflowProcess processInfo = wkCtx.getProcess();
        // A null result leaves the list empty, and the root-process check below repeats the one in
        // getNotification, so a subprocess yields no recipients even when this method is called
        // directly.
        String resultSummary = processInfo.getResult();

        // notification should only be sent if the process is not a sub process.
        // if it's a subProcess, parent process id is not zero
        if (processInfo.getParentProcessId() == 0 && resultSummary != null) {
            // The check below passes when the result equals either literal code, or when the
            // instructions equal NOTIFY_REQUESTER or NOTIFY_BOTH; for example, a result of "SF"
            // passes whatever the instructions are, while any other result needs one of those two
            // instruction values.
            int notify = processInfo.getNotificationInstructions();
            // Notify on a successful result, or when the notification instructions ask for it
            if ("SF".equals(resultSummary) ||
            		"SW".equals(resultSummary) ||
            		notify == WorkflowProcess.NOTIFY_REQUESTER ||
            		notify == WorkflowProcess.NOTIFY_BOTH) {
            	ProcessParticipant requester = processInfo.getRequester();
                // Only a requester of type "U" is looked up, and that comparison is
                // case-sensitive.
                if (requester != null && "U".equals(requester.getType())) {
                    DistinguishedName dn = requester.getDistinguishedName();
                    // An empty DN string skips the lookup.
                    if (dn != null && dn.getAsString().length() > 0) {
                        try {
                            SystemUserEntity user = ModelObjectHelper.getSystemUser(dn);
                            // The owner's directory object is cast to Person; any other type
                            // throws ClassCastException, which is not caught here.
                            Person personInfo = (Person) user.getOwner().getDirectoryObject();
                            userInfoCol.add(personInfo);
                        } catch (ModelCommunicationException e) {
                		   TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getRecipentUsers", e, "Couldn't get a SystemUserEntity because of a communication problem");
                		   // The error is also reported through the message logger with the
                		   // exception's message id and tokens.
                		   MSG.logError(CLASS_NAME,"getRecipentUsers",e.getMessageId(),e.getTokens());                		    
                        } catch (ObjectNotFoundException e) {
                            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getRecipentUsers", e, "Couldn't get a SystemUserEntity because it wasn't found");
            			    MSG.logError(CLASS_NAME,"getRecipentUsers",e.getMessageId(),e.getTokens());                	
                        } catch (ModelIntegrityException e) {
                            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getRecipentUsers", e);
            			    MSG.logError(CLASS_NAME,"getRecipentUsers",e.getMessageId(),e.getTokens());                			    
                        }                    	
                    }
                }
            }
        }
        // Empty whenever a check fails or a lookup throws; otherwise it holds exactly one Person.
        return userInfoCol;
    }
    

}
