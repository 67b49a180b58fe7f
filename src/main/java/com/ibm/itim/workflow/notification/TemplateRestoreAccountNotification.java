/*
 * Chooses the single recipient of an account-restore notification, using the "RestoreAccount"
 * template name. The context must be a WorkflowNewAccountRuntimeContext, which supplies both the
 * process and the restored account's DN. The recipient is the requestee person when the process
 * names one, and otherwise the account owner. If neither yields a Person and the requester is of
 * type "U", the requester's owning person is used instead.
 */
package com.ibm.itim.workflow.notification;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.mail.workflow.WorkflowNotificationContext;
import com.ibm.itim.workflow.engine.WorkflowNewAccountRuntimeContext;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.util.ModelObjectHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;

public class TemplateRestoreAccountNotification extends TemplateBasedNotification {
	
	private static final String CLASS_NAME = TemplateRestoreAccountNotification.class.getName();
	
	private static final PDLogger TRC = JLogUtil.getTraceLogger(TemplateRestoreAccountNotification.class);

	
    public TemplateRestoreAccountNotification() {
        templateName = "RestoreAccount";
    }

    @Override
    protected Collection getRecipentUsers(WorkflowNotificationContext wkCtx) {
        // Any other context type throws ClassCastException here.
        WorkflowNewAccountRuntimeContext ctx = (WorkflowNewAccountRuntimeContext)wkCtx;
        WorkflowProcess processInfo = ctx.getProcess();
        DistinguishedName accountDN = ctx.getAccountDN();
        ArrayList userInfoCol = new ArrayList();
        Person personInfo = null;
        DistinguishedName requesteeDN = processInfo.getRequesteeDN();
        try {
            // A requestee DN takes priority; when it is null or empty, the account's owner is used
            // instead.
            if (requesteeDN != null && requesteeDN.getAsString() != null
                    && requesteeDN.getAsString().length() > 0) {
                personInfo = (Person) ModelObjectHelper.getPerson(requesteeDN).getDirectoryObject();
            } else {
                // getOwnerInfo swallows its own lookup errors and returns null, so a failed owner
                // lookup falls through to the requester fallback.
                personInfo = getOwnerInfo(accountDN);
            }
            // The requester fallback runs only when no Person has been found so far; a requestee
            // lookup that throws skips it entirely because control jumps to the catch blocks.
            if (personInfo == null
                    && processInfo.getRequester().getType().equals(
                            "U")) {
                DistinguishedName requesterDN = processInfo.getRequester()
                        .getDistinguishedName();
                if (requesterDN != null && requesterDN.getAsString().length() > 0) {
                    personInfo = (Person) ModelObjectHelper.getSystemUser(requesterDN)
                            .getOwner().getDirectoryObject();
                }
            }
            if (personInfo != null) {
                userInfoCol.add(personInfo);
            }
        } catch (ModelCommunicationException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getRecipentUsers", e, "Failed to communicate to the directory server");
        } catch (ObjectNotFoundException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getRecipentUsers", e, "Invalid requestee or requester");
        } catch (ModelIntegrityException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getRecipentUsers", e, "Invalid requestee or requester");            
        }
        
        return userInfoCol;
    }
    
    /**
     * Looks up the account and casts its owner's directory object to Person, tracing and returning
     * null on communication, not-found or integrity failures.
     */
    private Person getOwnerInfo(DistinguishedName accountDN){
        try {
            AccountEntity acct = ModelObjectHelper.getAccount(accountDN);
            return (Person) acct.getOwner().getDirectoryObject();
        } catch (ModelCommunicationException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME,"getOwnerInfo", e);
        } catch (ObjectNotFoundException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getOwnerInfo", e);

        } catch (ModelIntegrityException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getOwnerInfo", e);
        }
        return null;
    }

}
