package com.ibm.itim.workflow.engine;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.mail.workflow.TemplateWorkflowDeProvisionContext;
import com.ibm.itim.workflow.util.ModelObjectHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * The TemplateWorkflowDeProvisionRuntimeContext object is used to provide workflow
 * and attribute information to mail templates.
 * 
 * @see com.ibm.itim.mail.workflow.TemplateWorkflowDeProvisionContext
 */
public class TemplateWorkflowDeProvisionRuntimeContext extends
WorkflowDeProvisionRuntimeContext implements
TemplateWorkflowDeProvisionContext {

    /** The diagnostic trace logger. */
    private final static PDLogger TRC = JLogUtil
            .getTraceLogger(TemplateWorkflowDeProvisionRuntimeContext.class);

    /**
     * Each of these four fields stays "[undefined]" when its lookup is skipped for null input or
     * fails, so templates always get a non-null string unless the model itself returns null.
     */
    private String accountOwnerName = "[undefined]";
    private String accountUserId = "[undefined]";
    private String accountServiceName = "[undefined]";
    private String accountServiceProfileName = "[undefined]";
    
    /**
     * Constructor.
     * 
     * @param activityContext
     *            the activity execution context.
     * @param requesterDn
     *            the Distinguished Name of the requester.
     * @param serviceDn
     *            the Distinguished Name of the service of the account that is
     *            to be deprovisioned.
     * @param accountInfo
     *            additional bulk remove information about the account that is to be
     *            deprovisioned.
     * @param op
     *            a String representing the operation associated with the
     *            approval or rejection.
     * @param justification
     *            an optional String containing a justification for an approval or
     *            rejection.
     */
    public TemplateWorkflowDeProvisionRuntimeContext(ExecutionContext activityContext,
    		DistinguishedName requesterDn, DistinguishedName serviceDn, Account accountInfo, 
    		String op, String justification) {
        super(activityContext, requesterDn, serviceDn, accountInfo, op, justification);
        // Both lookups run after the superclass constructor, and their failures are traced and
        // swallowed, so building the context never fails because an owner or service cannot be
        // found.
        initAccountUserIdAndOwnerName(accountInfo);
        initAccountServiceNameAndProfileName(serviceDn);
    }

    /**
     * A null account leaves both the user id and the owner name at their defaults. The user id is
     * set before the owner lookup, so it survives even when that lookup throws.
     */
    private void initAccountUserIdAndOwnerName(Account accountToDeprovision) {
    	if (accountToDeprovision !=null) {
    	   final String METHODNAME = "initAccountOwnerName";
        	
    	   accountUserId = accountToDeprovision.getUserId();
    	
    	   try {
    		   //get the name of the owner of the account
    		   accountOwnerName = ModelObjectHelper.getPerson(accountToDeprovision.getOwnerDN()).getDirectoryObject().getName();
    	   } catch (ModelCommunicationException e) {
    		  // A failed owner lookup keeps the default owner name and is only traced at debug
    		  // level.
    		  TRC.exception(Level.DEBUG_MIN, this, METHODNAME, e);
    	   } catch (ObjectNotFoundException e) {
    		  TRC.exception(Level.DEBUG_MIN, this, METHODNAME, e);
    	   }
    	}
    }
    
    /**
     * The service is resolved from the service DN passed to the constructor, not from the account,
     * so a null DN leaves both names at their defaults.
     */
    private void initAccountServiceNameAndProfileName(DistinguishedName requestTarget) {

    	if (requestTarget !=null) {
    	   final String METHODNAME="initAccountServiceName";
    	   try {
        	  // The cast assumes the directory object behind the service DN is a Service. Any
        	  // other type would throw ClassCastException, which is not caught here.
        	  Service serviceForAccount = (Service)ModelObjectHelper.getService(requestTarget).getDirectoryObject(); 
        	  // If getName succeeds and getProfileName then throws, the service name is kept while
        	  // the profile name stays at its default.
        	  accountServiceName = serviceForAccount.getName();
        	  accountServiceProfileName = serviceForAccount.getProfileName();
    	   } catch (ModelCommunicationException e) {
    		  TRC.exception(Level.DEBUG_MIN, this, METHODNAME, e);
    	   } catch (ObjectNotFoundException e) {
    		  TRC.exception(Level.DEBUG_MIN, this, METHODNAME, e);
    	   }
    	}
    }

	public String getAccountUserId() {
		return (accountUserId);
	}
	
	public String getAccountServiceName() {
		return (accountServiceName);
	}


	public String getAccountServiceProfileName() {
		return (accountServiceProfileName);
	}


	public String getAccountOwnerName() {
		return (accountOwnerName);
	}


}
