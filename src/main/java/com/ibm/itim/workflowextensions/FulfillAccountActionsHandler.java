package com.ibm.itim.workflowextensions;

import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.AccountTable;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.OrchestrationContext;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.workflow.WorkflowOrchestrationContext;
import com.ibm.itim.partition.IPartitionDataHandler;
import com.ibm.itim.policy.PasswordPolicyAuthority;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.policy.dynanalysis.AbstractPolicyAnalysisHandler;
import com.ibm.itim.policy.dynanalysis.AccountAnalysisError;
import com.ibm.itim.policy.dynanalysis.AccountDescription;
import com.ibm.itim.policy.dynanalysis.AccountEnforcementAction;
import com.ibm.itim.policy.dynanalysis.AnalysisError;
import com.ibm.itim.policy.dynanalysis.DeprovisionAccount;
import com.ibm.itim.policy.dynanalysis.FlagAccount;
import com.ibm.itim.policy.dynanalysis.GenerateComplianceAlertAction;
import com.ibm.itim.policy.dynanalysis.IAccountAction;
import com.ibm.itim.policy.dynanalysis.IEnforcementViolationReason;
import com.ibm.itim.policy.dynanalysis.IPolicyAnalysisHandler;
import com.ibm.itim.policy.dynanalysis.ModifyAccount;
import com.ibm.itim.policy.dynanalysis.PersonAccountActions;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisDAO;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisException;
import com.ibm.itim.policy.dynanalysis.ProvisionAccount;
import com.ibm.itim.policy.dynanalysis.SuspendAccount;
import com.ibm.itim.policy.dynanalysis.UnflagAccount;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.Response;
import com.ibm.itim.util.XMLExceptionUtil;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerLocal;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerLocalHome;
import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.workflow.engine.RetryException;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.WorkflowState;
import com.ibm.itim.workflow.partition.WorkflowPartitionWrapper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.IterationsExceededException;
import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * Each instance is bound to one workflow activity. Its ids route every orchestration call and
 * completion message, and its two result fields hold state shared between handleActions,
 * removeComplianceIssues, shouldContinue and onActionsHandled.
 */
class FulfillAccountActionsHandler extends AbstractPolicyAnalysisHandler implements IPolicyAnalysisHandler {
	public static PDLogger ajc$interField$com_ibm_itim_workflowextensions_FulfillAccountActionsHandlerEntryExit$__TRC;
	
	/**
	 * The -1 defaults are always replaced by the constructor. processId and activityId name the
	 * workflow activity used by the orchestration contexts, the activity lock, the partition
	 * wrapper and the CompleteActivity messages; those messages are sent only when both ids are
	 * non-zero.
	 */
	private long processId = -1;
	private long activityId = -1;
	/**
	 * Stored only so that clone can pass it on to the copy.
	 */
	private int analysisContext = -1;
	private static final String CLASS_NAME = FulfillAccountActionsHandler.class.getName();
	/**
	 * Key of the message that opens a description with a count. For example, a set of 3 account
	 * actions gives a description that starts with this message carrying the token 3, and the
	 * per-action messages are appended after it.
	 */
	public static final String ENFORCINGCNT = "com.ibm.itim.workflowextensions.enforceCount";
	
	/**
	 * Message keys that XMLExceptionUtil.toXML or SystemLog turn into result descriptions and log
	 * entries; each handler picks the key that matches the action it enforced.
	 */
	public static final String COMPLIANTACCOUNT = "com.ibm.itim.workflowextensions.CompliantAccount";  
	public static final String PROVISIONACCOUNT = "com.ibm.itim.workflowextensions.provisionAccount";
	public static final String ENFORCEDDEPROVISION = "com.ibm.itim.workflowextensions.enforcedDeprovision";
	public static final String ENFORCEDCOMPLIANCE = "com.ibm.itim.workflowextensions.enforcedCompliance";
	public static final String REINSTATEACCOUNT = "com.ibm.itim.workflowextensions.reinstatedAccount";
	public static final String NOTHING_TO_PROCESS = "com.ibm.itim.workflowextensions.NothingToProcess";
	public static final String SYNCH_PASSWORD_ERR = "com.ibm.itim.workflowextensions.SynchPasswordError";
	public static final String SYNCH_PASSWORD_INV = "com.ibm.itim.workflowextensions.SynchPasswordInvalid";
	public static final String POLICY_ANALYSIS_ERR = "com.ibm.itim.workflowextensions.PolicyAnalysisError";
	public static final String COMPLIANCE_ISSUE_REMOVE_ERR = "com.ibm.itim.workflowextensions.RESOLVE_COMPLIANCE_ISSUE_FAIL";

	//Defaults to success, summary as success
	private String resultSummary = "SS";
	/**
	 * Appended to by handleActions, removeComplianceIssues and shouldContinue, and read once by
	 * onActionsHandled. The summary field, by contrast, is overwritten on each write rather than
	 * merged, so the last writer decides the reported summary.
	 */
	private StringBuffer resultDescription = new StringBuffer();
	private transient boolean isError = false;
	
	/**
	 * Passed into every WorkflowOrchestrationContext this handler creates, so all operations it
	 * starts carry the same background flag.
	 */
	private boolean isBackground = false;

	public FulfillAccountActionsHandler(long processId, long activityId, int analysisContext, boolean isBackground) {
		super();
		this.processId = processId;
		this.activityId = activityId;
		this.analysisContext  = analysisContext;
		this.isBackground = isBackground;
	}
	
	/**
	 * analysisId is inherited. While it is null, shouldContinue skips the process-state check and
	 * always answers true. onAnalysisUnitCreate also uses it to address the analysis record whose
	 * worker count it increments.
	 */
	public void setAnalysisId(String analysisId) {
		this.analysisId = analysisId;
	}

	/**
	 * Entry point for one batch of actions. The result is returned to the analysis framework, and
	 * on success the summary and description are also folded into the handler's fields for the
	 * final report. Exceptions other than RetryException and PolicyAnalysisException propagate to
	 * the caller.
	 */
	public Object handleActions(Set abstractAccountActions) {
		PDLogger trcLogger = JLogUtil.getTraceLogger(CLASS_NAME);
		ProcessResult result = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SS");

		// An empty set, or a process found to be aborted, yields complete with summary SS and
		// leaves the fields as they are, so nothing is enforced for an aborted workflow.
		if (abstractAccountActions.size() == 0 || !shouldContinue()) {
			return result;
		}

		try {
			// the first element tells whether the set holds person or account actions
			Iterator iter =	abstractAccountActions.iterator();
			// Only the first element is inspected. The set must be homogeneous, because the chosen
			// path casts every element to the type found here.
			if (iter.next() instanceof PersonAccountActions)
			{
				result = handlePerson(abstractAccountActions);
				// The field summary is replaced by the latest batch's summary, while the
				// description keeps growing. For example, a batch ending SW followed by a batch
				// ending SS reports SS, but both descriptions.
				resultSummary = result.getSummary();
				resultDescription.append(result.getDescription());
			}
			else {
				result = handleAccount(abstractAccountActions);
				resultSummary = result.getSummary();
				resultDescription.append(result.getDescription());
			}
		} 
		catch (RetryException re) {
			trcLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "handleActions", re);
			// On these failures the fields are not touched, so this SF result and its exception
			// XML reach only the direct caller, not the report sent by onActionsHandled.
			result = new ProcessResult("SF", re.toXML(), null);
		}
		catch (PolicyAnalysisException pae) {
			trcLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "handleActions", pae);
			result = new ProcessResult("SF", pae.toXML(), null);
		}
		return result;
	}

	/**
	 * Called when analysis finds nothing worth enforcing. It completes the activity at once with
	 * summary SS and a NOTHING_TO_PROCESS description, and it returns the same result that it
	 * sent.
	 */
	public Object handleInsignificantChanges()
	{
		ProcessResult result = new ProcessResult("SS",
				XMLExceptionUtil.toXML(NOTHING_TO_PROCESS, null), null);
		// A zero process or activity id means there is no activity to complete, so the message is
		// skipped and only the framework callback runs.
		if (processId != 0 && activityId != 0) {
            CompleteActivity ca = new CompleteActivity(processId, activityId, result);
            ca.send();
        }

		super.handleInsignificantChanges();
		return result;
	}

	public void onActionsHandled()
	{
        // Everything gathered by earlier handleActions calls is reported here in one message with
        // status STATUS_WAIT_UNLOCK. This is the only place where the fields leave the handler.
        ProcessResult result = new ProcessResult(ProcessResult.STATUS_WAIT_UNLOCK, resultSummary, resultDescription.toString(), null);
        if (processId != 0 && activityId != 0) {
            CompleteActivity ca = new CompleteActivity(processId, activityId, result);
            ca.send();
        }

		super.onActionsHandled();
	}
	
    /**
     * Runs when a unit of analysis work is created. It raises the lock count on this handler's
     * activity and then records the unit as started in the analysis record.
     */
    public void onAnalysisUnitCreate() 
    {
		PDLogger trcLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    	//Take a lock on the activity
        ExecutionContext context = new ExecutionContext(processId, activityId);

        // The lock is taken before the worker count is incremented. A failure of the count step
        // below does not undo the lock.
        context.incrementActivityLock();

        // Counts the unit as started, so the analysis is marked complete once every unit is done.
        try {
            // Failure is only traced, so the unit still proceeds. A failed increment means the
            // started-worker count under-counts this unit.
            new PolicyAnalysisDAO(analysisId).incrementStartedWorkersCount();
        } catch (PolicyAnalysisException e) {
            trcLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "onAnalysisUnitCreate", e);
        }
    }


	/**
	 * Treats each PersonAccountActions as a container for four subsets, handled in a fixed order:
	 * single account actions, ordered provision lists, ordered disallowed lists and analysis
	 * errors. Any sub-result of SW or SF lowers the combined summary to SW, never to SF, and only
	 * those sub-results add their descriptions. Any STATUS_WAIT makes the combined status wait.
	 * For example, single actions giving wait/SS and an error subset giving complete/SW combine to
	 * wait/SW with only the error description.
	 */
	private ProcessResult handlePerson(Set personAccountActions) throws RetryException, PolicyAnalysisException
	{
		int resultStatus = ProcessResult.STATUS_COMPLETE;
		// A local that shadows the field of the same name. handleActions copies the returned
		// summary into the field afterwards.
		String resultSummary = "SS";	
		String resultDesc = "";

		/*
		 * As far as policy analysis is concerned, the person
		 * object is just a container for relevant accounts.
		 * We deal only with accont level enforcement actions.
		 */ 
		// for eaach person get the account actions
		Iterator iter = personAccountActions.iterator();
		while (iter.hasNext())
		{
			PersonAccountActions actionOnPerson = (PersonAccountActions) iter.next();
			ProcessResult result;

			// get the single account enforcement actions
			Set  iAccountSet = actionOnPerson.getSingleAccountActions();
			// A null subset is skipped. An empty one still goes through handleAccount, which then
			// returns only the count message with a zero count.
			if (iAccountSet != null) {	
				result = handleAccount(iAccountSet);
				if(result.getSummary().equals("SW")||
						result.getSummary().equals("SF"))
				{
					resultSummary = "SW";
					resultDesc = resultDesc + result.getDescription();
				}
				if(result.getStatus() == ProcessResult.STATUS_WAIT) {
					resultStatus = ProcessResult.STATUS_WAIT;
				}
			}
			// get the ordered provision action
			Set orderedAccountsSet = actionOnPerson.getOrderedAccountActions();
			if (orderedAccountsSet != null) {
				// Ordered provision lists are submitted after the single actions of the same
				// person, so their orchestration operations start later.
				ProcessResult orderedListResult = handleOrderedProvisionList(orderedAccountsSet);
				if(orderedListResult.getSummary().equals("SW")||
						orderedListResult.getSummary().equals("SF"))
				{
					resultSummary = "SW";
					resultDesc = resultDesc + orderedListResult.getDescription();
				}
				if(orderedListResult.getStatus() == ProcessResult.STATUS_WAIT) {
					resultStatus = ProcessResult.STATUS_WAIT;
				}
			}
			// get the ordered disallowed action
			Set orderedDisallowedSet = actionOnPerson.getOrderedDisallowedAccountActions();
			if (orderedDisallowedSet != null) {
				// Disallowed lists go after provisioning. Flag and alert entries in them are
				// enforced immediately, while suspends and deprovisions are queued.
				ProcessResult orderedListResult = handleOrderedDisallowed(orderedDisallowedSet);
				if(orderedListResult.getSummary().equals("SW")||
						orderedListResult.getSummary().equals("SF"))
				{
					resultSummary = "SW";
					resultDesc = resultDesc + orderedListResult.getDescription();
				}
				if(orderedListResult.getStatus() == ProcessResult.STATUS_WAIT) {
					resultStatus = ProcessResult.STATUS_WAIT;
				}
			}
			Set errorSet = actionOnPerson.getAccountErrors();
			if (errorSet != null) {	
				// handleError always returns SW, so any non-null error subset, even an empty one,
				// lowers this person's combined summary to SW.
				ProcessResult errorListResult = handleError(errorSet);
				if(errorListResult.getSummary().equals("SW")||
						errorListResult.getSummary().equals("SF"))
				{
					resultSummary = "SW";
					resultDesc = resultDesc + errorListResult.getDescription();
				}
				if(errorListResult.getStatus() == ProcessResult.STATUS_WAIT) {
					resultStatus = ProcessResult.STATUS_WAIT;
				}
			}

		}
		// return the combined result
		return new ProcessResult(resultStatus, resultSummary, resultDesc, null);
	}
	
    /**
     * Handles a set of AccountEnforcementAction(s).
     * 
     * @param accountActions set of AccountEnforcementAction(s)
     * 
     * @return ProcessResult result of processing
     * @throws PolicyAnalysisException error raised while handling an action.
     */
    public ProcessResult handleAccount(Set accountActions) throws RetryException, PolicyAnalysisException {
        // Fails fast on a null set with complete/SS. Otherwise it merges per-action results: SF is
        // sticky, SW applies unless SF was already seen, and one STATUS_WAIT makes the whole
        // result wait. For example, the results wait/SS, complete/SW and complete/SS merge to
        // wait/SW. All-SS results with one wait become wait/PE.
        int resultStatus = ProcessResult.STATUS_COMPLETE;
        String resultSummary = "SS";
        ProcessResult result;
        if (accountActions == null) {
            return new ProcessResult(resultStatus, resultSummary);
        }
        Iterator iter = accountActions.iterator();
        // The count covers every element of the set, including entries whose action is null and
        // that are then skipped.
        String resultDesc = XMLExceptionUtil.toXML(ENFORCINGCNT, new Object[] {
                new Integer(accountActions.size())
        });
        while (iter.hasNext()) {
            AccountEnforcementAction accountAction = (AccountEnforcementAction) iter
                    .next();
            AccountDescription acctdesc = accountAction.getAccountDescription();
            IAccountAction acctaction = accountAction.getAccountAction();
            // An entry without an action contributes nothing to status, summary or description.
            if (acctaction == null) {
                continue;
            }
            // RetryException and PolicyAnalysisException from a single action propagate at once,
            // so the remaining actions in the set are not processed.
            ProcessResult fulfilResult = handleAccountAction(acctaction,
                    acctdesc);
            if (fulfilResult.getStatus() == ProcessResult.STATUS_WAIT)
                resultStatus = ProcessResult.STATUS_WAIT;
            if (fulfilResult.getSummary().equalsIgnoreCase("SF")) {
                resultSummary = "SF";
            } else if (fulfilResult.getSummary().equalsIgnoreCase(
                    "SW")) {
                resultSummary = (resultSummary.equalsIgnoreCase("SF") ? "SF"
                        : "SW");
            }
            if (fulfilResult.getDescription() != null) {
                resultDesc = resultDesc + fulfilResult.getDescription();
            }
        }
        //if its status is 1 and still successful, then it should be set to PE.
        if (resultStatus == ProcessResult.STATUS_WAIT
                && resultSummary.equalsIgnoreCase("SS")) {
            resultSummary = "PE";
        }
        result = new ProcessResult(resultStatus, resultSummary, resultDesc, null);
        return result;
    }

    /**
     * Handles the individual account actions provided by the policy engine.
     * 
     * @param action IAccountAction object 
     * 
     * @param acctDesc description of the account
     * 
     * @return ProcessResult result of processing
     * @throws RetryException error on the enforce that indicates that the calling activity has to be retried.
     * @throws PolicyAnalysisException error raised while handling the action.
     */
	public ProcessResult handleAccountAction(IAccountAction action, AccountDescription acctDesc) throws RetryException, PolicyAnalysisException
	{
        // Dispatches on getActionType and casts the action to the class that matches the case.
        // Each branch runs its handler and then replaces the handler's description with a message
        // built from the account description. As a result, error text from a handler's
        // ProcessResult is replaced here, while its status and summary are kept.
        PDLogger trcLogger = JLogUtil.getTraceLogger(CLASS_NAME);

        ProcessResult result;

        int typeOfAction = action.getActionType();
        String resultDesc = "";
        ProcessResult aresult;
        try{
        // Each case's cast assumes that getActionType agrees with the concrete class. A mismatch
        // raises a ClassCastException, which escapes this method.
        switch (typeOfAction) {
        case IAccountAction.PROVISION :
		{
			ProvisionAccount provision = (ProvisionAccount)action;

		    if (trcLogger.isLoggable(Level.DEBUG_MAX)) {
                trcLogger.text(Level.DEBUG_MAX, this, "handleAccountAction",
                    "<PROVISION =" + provision.toString() + " />" );
            }              
			 aresult = handleProvision(provision, acctDesc);
			// The tokens are the account uid and the service name, taken from the description
			// rather than from the provisioned attributes.
			resultDesc = XMLExceptionUtil.toXML(PROVISIONACCOUNT, new Object[] {acctDesc.getUid(), acctDesc.getServiceName()});
			aresult.setDescription(resultDesc);
		    result = aresult;
		}
        	break;
        case IAccountAction.DEPROVISION :
		{
		    aresult = handleDeprovision(acctDesc);
		    resultDesc = XMLExceptionUtil.toXML(ENFORCEDDEPROVISION, new Object[] {acctDesc.getUid(), acctDesc.getOwner(), acctDesc.getServiceName()});
		    aresult.setDescription(resultDesc);
		    result = aresult;
        }
			break;
	    case IAccountAction.MODIFY :
		{
	    	ModifyAccount modAcct = (ModifyAccount)action;

	    if (trcLogger.isLoggable(Level.DEBUG_MAX)) {
		    trcLogger.text(Level.DEBUG_MAX, this, "handleAccountAction",
			    "<MODIFY =" + modAcct.toString() + " />" );
        }   	    	
		    // Only getRequiredChanges is used for modify. handleModify filters these further
		    // against the account's current attribute values.
		    AttributeChanges requiredChanges = modAcct.getAccountCompliance().getRequiredChanges();
	    	aresult = handleModify(acctDesc, requiredChanges, modAcct.getCustomProcessDN());
	    	resultDesc = XMLExceptionUtil.toXML(ENFORCEDCOMPLIANCE, new Object[] {acctDesc});
	    	aresult.setDescription(resultDesc);
	    	result = aresult;
		}
    	    break;
        case IAccountAction.FLAG : 
			{            		
	    	FlagAccount flagAccount = (FlagAccount)action;

	    if (trcLogger.isLoggable(Level.DEBUG_MAX)) {
		    trcLogger.text(Level.DEBUG_MAX, this, "handleAccountAction",
			    "<FLAG =" + flagAccount.toString() + " />" );
        }   	    	
            aresult = handleFlag(acctDesc, flagAccount);
            // A NONCOMPLIANT reason gives the compliance message; every other reason gives the
            // deprovision message. The first token names the action taken, here FLAG. The SUSPEND
            // and ALERT cases below use the same rule.
            if(flagAccount.getReasonForFlag() == IEnforcementViolationReason.NONCOMPLIANT){
            	resultDesc = XMLExceptionUtil.toXML(ENFORCEDCOMPLIANCE, new Object[] {"FLAG", acctDesc});
            } else {
            	resultDesc = XMLExceptionUtil.toXML(ENFORCEDDEPROVISION, new Object[] {"FLAG", acctDesc});            	
            }
	        aresult.setDescription(resultDesc);
	        result = aresult;
        }
    	    break;
        case IAccountAction.UNFLAG :  
		{
            UnflagAccount unflagAcct = (UnflagAccount)action;

        if (trcLogger.isLoggable(Level.DEBUG_MAX)) {
		    trcLogger.text(Level.DEBUG_MAX, this, "handleAccountAction",
			    "<UNFLAG =" + unflagAcct.toString() + " />" );
        }   	    	
    	    aresult = handleUnflag(acctDesc, unflagAcct);
        	// The tokens are uid, owner and service name. This description overrides the
        	// reinstatement message that handleUnflag builds itself.
        	resultDesc = XMLExceptionUtil.toXML(REINSTATEACCOUNT, new Object[] {acctDesc.getUid(), acctDesc.getOwner(), acctDesc.getServiceName()});
    	    aresult.setDescription(resultDesc);
        	result = aresult;
	    }
    	    break;
        case IAccountAction.SUSPEND : 
		{
        	SuspendAccount suspendAcct = (SuspendAccount)action;
            
        if (trcLogger.isLoggable(Level.DEBUG_MAX)) {
		    trcLogger.text(Level.DEBUG_MAX, this, "handleAccountAction",
			    "<SUSPEND =" + suspendAcct.toString() + " />" );
        }   	    	
        	aresult = handleSuspend(acctDesc, suspendAcct);
            if(suspendAcct.getReasonForFlag() == IEnforcementViolationReason.NONCOMPLIANT){
            	resultDesc = XMLExceptionUtil.toXML(ENFORCEDCOMPLIANCE, new Object[] {"SUSPEND", acctDesc});
            } else {
            	resultDesc = XMLExceptionUtil.toXML(ENFORCEDDEPROVISION, new Object[] {"SUSPEND", acctDesc});            	
            }
        	aresult.setDescription(resultDesc);
        	result = aresult;
        }
    	    break;
        case IAccountAction.ALERT : 
		{        	
			GenerateComplianceAlertAction alertAcct = (GenerateComplianceAlertAction)action;
	    
	    if (trcLogger.isLoggable(Level.DEBUG_MAX)) {
		    trcLogger.text(Level.DEBUG_MAX, this, "handleAccountAction",
			    "<ALERT =" + alertAcct.toString() + " />" );
        }    	    	
	    	aresult = handleAlert(acctDesc, alertAcct);
	        if(alertAcct.getReason() == IEnforcementViolationReason.NONCOMPLIANT){
	        	resultDesc = XMLExceptionUtil.toXML(ENFORCEDCOMPLIANCE, new Object[] {"ALERT", acctDesc});
	      } else {
	        	resultDesc = XMLExceptionUtil.toXML(ENFORCEDDEPROVISION, new Object[] {"ALERT", acctDesc});            	
	        }
	        aresult.setDescription(resultDesc);
	        result = aresult;
		}			
    	    break;
    	    
        // A NULL action succeeds at once without touching the account; its description only goes
        // to the trace log.
        case IAccountAction.NULL: 
        	
        if (trcLogger.isLoggable(Level.DEBUG_MAX)) {
		    trcLogger.text(Level.DEBUG_MAX, this, "handleAccountAction",
			    "<NULLACTION =" + acctDesc.toString() + " />" );
        }   	        	
        	result = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SS");
        	break;
        default:
        	/*
        	 * log as severe error - serious internal error
        	 */
            Object[] params = new Object[1];
            params[0] = new Integer(typeOfAction);
            // An unknown action type is logged as an error with the numeric type as its token, and
            // it yields complete/SF, so the merge in handleAccount marks the whole set SF.
            SystemLog.getInstance().logError(this, "handleAccountActions",
                "com.ibm.itim.workflowextensions.UNSUPPORTED_FULFILLMENT_TYPE",params);
            result = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SF");
            break;
        }
        } catch (RetryException e){
        	//We want to retry
        	throw new RetryException(e);
        }

		return result;
	}

    /**
     * Handles AnalysisErrorAccount(s). Each error is logged and its message
     * is added to the result description.
     * 
     * @param errorAccounts set of AnalysisErrorAccount(s)
     * @return ProcessResult result of processing
     */
	private ProcessResult handleError(Set errorAccounts) {
		// Builds one XML fragment per error from the wrapped exception's message id and tokens,
		// and logs each error with the POLICY_ANALYSIS_ERR key. The result is always complete/SW,
		// even for a null or empty set, in which case the description is empty.
		StringBuffer errDesc = new StringBuffer();
		/*
		 * If the object referenced by DN does not have owner - activity completed  
		 * errors are logged inside the error account
		 */ 
		if (errorAccounts != null) {
			Iterator iter =	errorAccounts.iterator();
			// for each account with error log the info
			while (iter.hasNext()) {
				AccountAnalysisError errorAccount = (AccountAnalysisError) iter.next(); 
				AnalysisError analysisError = errorAccount.getAccountError();
				AccountDescription acct = errorAccount.getAccountDescription();
				// construct message
				String emsg = "Error: " + analysisError.getErrorMessage();
				// Log tokens in order: uid, service name, owner and the error text prefixed with
				// "Error: ". A null or empty uid is logged as an empty string so that the token
				// position stays filled.
				String param[] = new String[4];
				param[0] = null;
				param[1] = acct.getServiceName();
				param[2] = acct.getOwner();
				param[3] = emsg;
				if(acct.getUid()!=null && !acct.getUid().equals("")){
					param[0] = acct.getUid();
				}
				else{
					param[0] = "";
				}
				SystemLog.getInstance().logError(this, "handleError", POLICY_ANALYSIS_ERR, param);
				param[3] = " ";				
				// getException must not return null here. Only the message id and tokens are kept,
				// not the localized text written to the log.
				errDesc.append(XMLExceptionUtil.toXML(analysisError.getException().getMessageId(), analysisError.getException().getTokens()));				
			}
		}
		ProcessResult processResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW");
		processResult.setDescription(errDesc.toString());
		return(processResult);
	}
	
    /**
     * Handles ProvisionAccount accounts. 
     * 
     * @param provisionAccount contains attribute info of the new account
     * @param acctDesc description of the account to provision
     * 
     * @return ProcessResult result of processing
     * @throws RetryException error on the enforce that indicates that the calling activity has to be retried.
     */
	private ProcessResult handleProvision(ProvisionAccount provisionAccount, AccountDescription acctDesc) throws RetryException
	{		
		// Builds a new Account from the service's account profile and the action's attribute
		// values, optionally sets a synchronized password, and starts the provisionService
		// operation. A submitted request returns wait/SS, because the provisioning outcome arrives
		// later through the workflow. Lookup and orchestration failures become results through
		// ExceptionUtil.constructResult.
		Person owner = null;
		int resultStatus = ProcessResult.STATUS_COMPLETE;
		String resultSummary = "SS";
		String resultDesc = "";
		Object[] params = new Object[4];

        try {
            /* go get details for owner - throws a wobbly if the object's ghosted*/
            PersonSearch pSearch = new PersonSearch();
            // The owner must still exist in the directory; an ObjectNotFoundException here ends
            // provisioning with a constructed error result.
            PersonEntity personEntity = pSearch.lookup(acctDesc.getOwnerDN());
            owner = (Person)personEntity.getDirectoryObject();
			DistinguishedName tenantDN = personEntity.getDirectoryObject().getTenantDN();
            /* get details for service */
            ServiceSearch sSearch = new ServiceSearch();
            ServiceEntity  serviceEntity = sSearch.lookup(acctDesc.getServiceDN());
            ServiceProfile svcProfile = serviceEntity.getConcreteServiceProfile();
			String acctProfileName = svcProfile.getAccountProfileName();
            Service service = (Service)serviceEntity.getDirectoryObject();

            // The erservice attribute links the new account to its service DN and is added after
            // the action's attributes, so it is present even if those attributes lack it.
            AttributeValue erService = new AttributeValue("erservice", acctDesc.getServiceDN().getAsString());
            Account account = new Account(acctProfileName);
            account.setAttributes(provisionAccount.getAttributeValues());
            account.addAttribute(erService);
			// Password synchronization is decided by the directory system entry of the owner's
			// tenant, looked up on each call.
			if(isPasswordSynchEnabled(tenantDN))
			{
				Collection coll_account = new Vector();
				Collection coll_service = new Vector();
				coll_account.add(account);
				coll_service.add(serviceEntity);
                          	// The account and service are wrapped in one-element collections
                          	// because the helper pairs accounts with services by position.
                          	coll_account = getPersonSynchPassword(owner,coll_account, coll_service);
                      		// A null collection means that no password could be settled
                      		// (SYNCH_PASSWORD_ERR), and an empty one maps to SYNCH_PASSWORD_INV.
                      		// Both end as complete/SF without starting provisioning.
                      		if (coll_account == null) 					 
					{ 
			   		 resultStatus = ProcessResult.STATUS_COMPLETE;
			    		 resultSummary = "SF";
			    		 resultDesc = XMLExceptionUtil.toXML(SYNCH_PASSWORD_ERR, null);
			    		 return new ProcessResult(resultStatus, resultSummary, resultDesc, null);
					}
                     		else if (coll_account.size() == 0)
					{
                          		 resultStatus = ProcessResult.STATUS_COMPLETE;
                            		 resultSummary = "SF";
                            		 resultDesc = XMLExceptionUtil.toXML(SYNCH_PASSWORD_INV, null);
                            		 return new ProcessResult(resultStatus, resultSummary, resultDesc, null);
                     		}
                        		else 
					{
							//get the first element of the returned collection	
                           			 account = (Account)coll_account.toArray()[0];
					}
			
			}
			
            params[0] = owner;
            params[1] = service;
            params[2] = account;
            params[3] = provisionAccount.getCustomProcessDN();

            // The operation runs against the Global category of the owner's tenant, not against
            // the service entity. The parameter order owner, service, account, custom process DN
            // is the contract with provisionService.
            ObjectProfileCategory profile = CategoryTable.getInstance(owner.getTenantDN()).getCategory("Global");
            Orchestrator orchestrator = new Orchestrator(profile);

            orchestrator.executeOperation("provisionService", params, getOrchestrationContext());
            resultStatus = ProcessResult.STATUS_WAIT;
		} 
        catch (ModelCommunicationException e) {
            return ExceptionUtil.constructResult(e);
        } 
        catch (ObjectNotFoundException e) {
            return ExceptionUtil.constructResult(e);
        } 
        catch (ITIMException e){
            return ExceptionUtil.constructResult(e);
        } 

		return new ProcessResult(resultStatus, resultSummary, resultDesc, null);
	}
	
    /**
     * Handles the deprovision account actions
     * 
     * @param acctDesc description of the account that is to be deprovisioned.
     * 
     * @return the results of the processing
     * 
     * @throws RetryException if we ever want to re-run this method.
     * @throws PolicyAnalysisException if the account lookup fails.
     */
	private ProcessResult handleDeprovision(AccountDescription acctDesc) throws RetryException, PolicyAnalysisException
	{
		// Marks the account UNAUTHORIZED, persists that state and starts the delete operation,
		// returning wait/SS once submitted. An account that cannot be found counts as already
		// removed and returns complete/SS. Lookup failures in lookupAccount surface as
		// PolicyAnalysisException.
		int resultStatus = ProcessResult.STATUS_COMPLETE;
		String resultSummary = "SS";
		String resultDesc = "";

        try{
        	AccountEntity accountEntity = lookupAccount(acctDesc.getServiceDN(), acctDesc.getUid(), acctDesc.getAccountDN());

        	if (accountEntity == null) {
        		return new ProcessResult(resultStatus, resultSummary, resultDesc, null);
        	}

        	Account account = (Account)accountEntity.getDirectoryObject();
        	// The compliance state is saved before delete starts, so it stays recorded even if the
        	// delete workflow later fails.
        	account.setCompliance(Account.UNAUTHORIZED);

           	accountEntity.update();
            Orchestrator orchestrator = new Orchestrator(accountEntity);
           	orchestrator.executeOperation("delete", null, getOrchestrationContext());
           	resultStatus = ProcessResult.STATUS_WAIT;
        }
        catch (ModelCommunicationException e){
        	return ExceptionUtil.constructResult(e);
        }
        catch (ObjectNotFoundException e) {
            return ExceptionUtil.constructResult(e);
        } 
        catch (OrchestrationException e){
            return ExceptionUtil.constructResult(e);
        } 

        return new ProcessResult(resultStatus, resultSummary, resultDesc, null);
	}
	
	/*
     * Applies the required attribute changes to the given account so that it
     * becomes compliant. Lookup and orchestration errors are reflected in the
     * returned ProcessResult.
     * 
     * @param accountDesc this is the specific account to change.
     */
	private ProcessResult handleModify(AccountDescription accountDesc, AttributeChanges attributeChanges, DistinguishedName customProcessDN) throws RetryException, PolicyAnalysisException
	{
        // Filters the required changes down to those not already in effect, then marks the account
        // CONSTRAINT_VIOLATION and starts modifyAccount with the changed account. If nothing
        // remains to change, it returns complete/SS with the COMPLIANTACCOUNT message. A missing
        // account raises PolicyAnalysisException, which is not caught here.
        PDLogger trcLogger = JLogUtil.getTraceLogger(CLASS_NAME);

		int resultStatus = ProcessResult.STATUS_COMPLETE;
		String resultSummary = "SS";
		String resultDesc = "";
		Person owner = null;

		
        try{
        	/*
             * Obtain the service profile for this account and then remediate the
             * account to compliance.
             */

            ServiceSearch sSearch = new ServiceSearch();
            ServiceEntity  serviceEntity = sSearch.lookup(accountDesc.getServiceDN());
            Service service = (Service)serviceEntity.getDirectoryObject();

        	AccountEntity accountEntity = lookupAccount(accountDesc.getServiceDN(), accountDesc.getUid(), accountDesc.getAccountDN());

        	if (accountEntity == null) {
    	    	throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.ACCOUNT_NOT_FOUND_ERROR",
    	    			new Object[] {accountDesc.getUid()}, null);
        	}

        	Account account = (Account) accountEntity.getDirectoryObject();
			// The comparison uses the account's stored attribute values. Required values already
			// present do not trigger a modify, which keeps repeated analysis from resubmitting the
			// same change.
			AttributeChanges changes = compareAccountState(account, attributeChanges);	     

	        //resolve the owner 
	        PersonSearch pSearch = new PersonSearch();
	        // The owner is taken from the account's own owner DN, not from the action's
	        // description. The owner's tenant selects the category used below.
	        PersonEntity personEntity = pSearch.lookup(account.getOwnerDN());
	        owner = (Person)personEntity.getDirectoryObject();

        	/* If all the required modifications are alreay in place - this account is 
        	 * compliant by definition
        	 */
        	if(changes.size() == 0)
        	{
                resultDesc = XMLExceptionUtil.toXML(COMPLIANTACCOUNT, new Object[] {account.getName(), service.getName()});        	
           		return new ProcessResult(ProcessResult.STATUS_COMPLETE, "SS", resultDesc, null);
        	}
        	
        	//Set the status to non compliance and push our the attributes...
        	account.setCompliance(Account.CONSTRAINT_VIOLATION);
	    	// Only the compliance state is persisted here; the attribute edits that follow change
	    	// the in-memory account and reach the directory through the modifyAccount operation.
	    	accountEntity.update();
        	//iterate through the required changes and make them.
	    	AttributeChangeIterator attrValueChangeOperations = changes.iterator();
	    	while (attrValueChangeOperations.hasNext()) {
	    		AttributeChangeOperation changeOp = attrValueChangeOperations.next();
	    		Iterator iter; 
                AttributeValue av;
                Collection attrValsCol;
	    		int action = changeOp.getModificationAction();
	    		switch(action){
	    		case AttributeChangeOperation.ADD_ACTION:
	    		   	// ADD and REMOVE use only the first value of the change data; any further
	    		   	// values in the same operation are not applied.
	    		   	attrValsCol = changeOp.getChangeData();
    	    		iter = attrValsCol.iterator();
    	    		av = (AttributeValue)iter.next();
	    			account.addAttribute(av);
	        	    break;
	    		case AttributeChangeOperation.REMOVE_ACTION:
	    			attrValsCol = changeOp.getChangeData();
    	    		iter = attrValsCol.iterator(); 
	    		    av = (AttributeValue)iter.next();
	        		account.removeAttribute(av);
	        	    break;
	    		// REPLACE applies every value in turn through setAttribute. Action codes not
	    		// matched by any case leave the account unchanged.
	    		case AttributeChangeOperation.REPLACE_ACTION:
	    			attrValsCol = changeOp.getChangeData();
    	    		iter = attrValsCol.iterator();
    	    		while (iter.hasNext()) {
    	    			av = (AttributeValue)iter.next();
    	    			account.setAttribute(av);
    	    		}
	        	    break;
	    		}
	    	}

	        Orchestrator orchestrator = null;
	        ObjectProfileCategory profile = CategoryTable.getInstance(owner.getTenantDN()).getCategory("Global");
	        orchestrator = new Orchestrator(profile);

	        if(trcLogger.isLoggable(Level.DEBUG_MAX)) {
	            trcLogger.text(Level.DEBUG_MAX, this, "handleModify", account.toString());
	        }
	        
        	// Parameter order owner, service, account, custom process DN matches the
        	// provisionService call; a null customProcessDN is passed through unchanged.
        	Object params [] = { owner, service, account, customProcessDN };
           	orchestrator.executeOperation("modifyAccount", params, getOrchestrationContext());
           	resultStatus = ProcessResult.STATUS_WAIT;

        }
        catch (ObjectNotFoundException e) {
            return ExceptionUtil.constructResult(e);
        }
        catch (OrchestrationException e) {
            return ExceptionUtil.constructResult(e);
        } 
        catch (ModelCommunicationException e){
            return ExceptionUtil.constructResult(e);
        }
        catch (ModelIntegrityException e){
            return ExceptionUtil.constructResult(e);
        }
		return new ProcessResult(resultStatus, resultSummary, resultDesc, null);
	}

    /**
     * Marks the account as compliant or non-compliant based on whether
     * the account is reported for deprovisiioning or non-compliance.
     * 
     * @param accountDesc this is the specific account to mark as compliant.
     */
	private ProcessResult handleFlag(AccountDescription accountDesc, FlagAccount flagAccount) throws RetryException, PolicyAnalysisException
	{
		// Records the compliance state on the account without starting any operation. NONCOMPLIANT
		// becomes CONSTRAINT_VIOLATION and every other reason becomes UNAUTHORIZED. A missing
		// account raises PolicyAnalysisException, which is not caught here.
		try {
        	AccountEntity accountEntity = lookupAccount(accountDesc.getServiceDN(), accountDesc.getUid(), accountDesc.getAccountDN());
        	if (accountEntity == null) {
    	    	throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.ACCOUNT_NOT_FOUND_ERROR",
    	    			new Object[] {accountDesc.getUid()}, null);
        	}

        	Account account = (Account) accountEntity.getDirectoryObject();
    		if(flagAccount.getReasonForFlag() == IEnforcementViolationReason.NONCOMPLIANT){
            	account.setCompliance(Account.CONSTRAINT_VIOLATION);
    		} else {
            	account.setCompliance(Account.UNAUTHORIZED);
    		}
	    	accountEntity.update();
		}
		catch (ObjectNotFoundException onfe) {
			return ExceptionUtil.constructResult(onfe);
		} catch (ModelCommunicationException mce) {
			return ExceptionUtil.constructResult(mce);
		}
        // There is no orchestration, so the result does not wait; the caller replaces the empty
        // description.
        return new ProcessResult("SS", null, null);
	}
	
    /**
     * Attempts to reinstate the account. If the policy engine suggested
     * that the account be remediated before reinstating, an attempt is made
     * to remediate .
     * 
     * @param accountDesc this is the specific account to mark as compliant.
     * @param unflagAccount holds the changes if remediation is required before reinstate. 
     */
	private ProcessResult handleUnflag(AccountDescription accountDesc, UnflagAccount unflagAccount) throws RetryException, PolicyAnalysisException
	{
		// Reinstates an account by setting it COMPLIANT and clearing its compliance issues. If the
		// action carries changes, handleModify runs first, and reinstatement goes ahead only when
		// that finds nothing to change (complete/SS). Otherwise the submitted or failed modify
		// result is returned and the account keeps its current state.
		int resultStatus = ProcessResult.STATUS_COMPLETE;
		String resultSummary = "SS";
		String resultDesc = "";
		ProcessResult result = null; 
		try {
        	AccountEntity accountEntity = lookupAccount(accountDesc.getServiceDN(), accountDesc.getUid(), accountDesc.getAccountDN());
        	if (accountEntity == null) {
    	    	throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.ACCOUNT_NOT_FOUND_ERROR",
    	    			new Object[] {accountDesc.getUid()}, null);
        	}

        	Account account = (Account) accountEntity.getDirectoryObject();

        	// do we need to do any remdiation before unflag
        	if (unflagAccount.getChanges() != null ) {
        		AttributeChanges requiredChanges = unflagAccount.getChanges().getAccountCompliance().getRequiredChanges();
        		result = handleModify(accountDesc, requiredChanges, unflagAccount.getChanges().getCustomProcessDN());
        		// For example, a modify that was submitted returns wait/SS and ends the unflag
        		// here; the account stays flagged until a later analysis finds it compliant.
        		if (result.getStatus() == ProcessResult.STATUS_WAIT || !"SS".equalsIgnoreCase(result.getSummary())) {
        			// the modification was submitted or failed - return its result
        			return result;
        		}
        	}
        	// set as compliant and exit
        	account.setCompliance(Account.COMPLIANT);
        	accountEntity.update();
        	// Issues are cleared only after the COMPLIANT state has been saved. A
        	// WorkflowExtensionException from clearing leaves the account COMPLIANT and returns a
        	// constructed error result.
        	ComplianceIssueManager.getInstance().removeComplianceIssues(account, 0);
        	Object args[] = { account.getProfileName(), accountDesc.getServiceName(), accountDesc.getUid() };
        	resultDesc = resultDesc + XMLExceptionUtil.toXML(REINSTATEACCOUNT, args);
        	result = new ProcessResult("SS", resultDesc, null);
		}
		catch (ObjectNotFoundException onfe) {
			result = ExceptionUtil.constructResult(onfe);
		} 
		catch (ModelCommunicationException mce) {
			result = ExceptionUtil.constructResult(mce);
		}
		catch(WorkflowExtensionException ex)
		{
			result = ExceptionUtil.constructResult(ex);
		}
        
		return result;
	}

    /**
     * Attempts to suspend the account. 
     * 
     * @param accountDesc this is the specific account to suspend.
     */
	private ProcessResult handleSuspend(AccountDescription accountDesc, SuspendAccount suspendAccount) throws RetryException, PolicyAnalysisException
	{
		// Like deprovisioning, but it starts the suspend operation, and the compliance state
		// depends on the reason: NONCOMPLIANT becomes CONSTRAINT_VIOLATION, anything else becomes
		// UNAUTHORIZED. A missing account raises PolicyAnalysisException, whereas
		// handleDeprovision treats a missing account as success.
		int resultStatus = ProcessResult.STATUS_COMPLETE;
		String resultSummary = "SS";
		String resultDesc = "";
        try{
        	AccountEntity accountEntity = lookupAccount(accountDesc.getServiceDN(), accountDesc.getUid(), accountDesc.getAccountDN());
        	if (accountEntity == null) {
    	    	throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.ACCOUNT_NOT_FOUND_ERROR",
    	    			new Object[] {accountDesc.getUid()}, null);
        	}

        	Account account = (Account)accountEntity.getDirectoryObject();
    		if(suspendAccount.getReasonForFlag() == IEnforcementViolationReason.NONCOMPLIANT){
    			account.setCompliance(Account.CONSTRAINT_VIOLATION); //noncompliant
    		} else {
    			account.setCompliance(Account.UNAUTHORIZED); //deprov flagged
    		}
           	// The state is saved before suspend starts, so it stays recorded even if the suspend
           	// workflow fails.
           	accountEntity.update();
            Orchestrator orchestrator = new Orchestrator(accountEntity);
           	orchestrator.executeOperation("suspend", null, getOrchestrationContext());
           	resultStatus = ProcessResult.STATUS_WAIT;
        }
        catch (ObjectNotFoundException e) {
            return ExceptionUtil.constructResult(e);
        } 
        catch (ModelCommunicationException e) {
            return ExceptionUtil.constructResult(e);
        }
        catch (OrchestrationException e) {
            return ExceptionUtil.constructResult(e);
        }        
		return new ProcessResult(resultStatus, resultSummary, resultDesc, null);
	}
	
    /**
     * Attempts to create a compliance issue. If the complinace alert
     * suggests remediation, remediation is also attempted. 
     * 
     * @param accountDesc this is the specific account compliance issue.
     * @param alertAccount compliance alert directions
     */
	private ProcessResult handleAlert(AccountDescription accountDesc, GenerateComplianceAlertAction alertAccount) throws RetryException, PolicyAnalysisException
	{
		// Sets the compliance state by reason, clears the account's earlier issues of the matching
		// kind, runs granting remediation through handleModify when changes are supplied, then
		// creates compliance issues and starts the ComplianceAlert operation on the service
		// entity. It returns wait/SS when the alert is submitted, complete/SS when no issues are
		// created, and complete/SW with the localized message when an ITIMException occurs during
		// creation or submission.
		int resultStatus = ProcessResult.STATUS_COMPLETE;
		String resultSummary = "SS";
		String resultDesc = "";
		ProcessResult result = null; 

		try {
			// resolve the account & set its compliance state
        	AccountEntity accountEntity = lookupAccount(accountDesc.getServiceDN(), accountDesc.getUid(), accountDesc.getAccountDN());
        	if (accountEntity == null) {
    	    	throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.ACCOUNT_NOT_FOUND_ERROR",
    	    			new Object[] {accountDesc.getUid()}, null);
        	}

        	Account account = (Account) accountEntity.getDirectoryObject();
    		if(alertAccount.getReason() == IEnforcementViolationReason.NONCOMPLIANT){
    			account.setCompliance(Account.CONSTRAINT_VIOLATION); //noncompliant
                // The numeric argument differs by reason, so each branch clears only the issues of
                // its own reason before new ones are created.
                ComplianceIssueManager.getInstance().removeComplianceIssues(account, 1);
    		} else {
    			account.setCompliance(Account.UNAUTHORIZED); //deprov flagged
                ComplianceIssueManager.getInstance().removeComplianceIssues(account, 2);
    		}
        	accountEntity.update();

        	// do we need to do any remdiation before unflag
        	if (alertAccount.getChanges() != null ) {
        		AttributeChanges requiredGrantingChanges = alertAccount.getChanges().getAccountCompliance().getRequiredGrantingChanges();
        		// Remediation runs only for a non-empty set of granting changes; an empty set
        		// means there is nothing to modify.
        		if(requiredGrantingChanges.size() != 0) {
        			// do the rememdiation if it exists
        			result = handleModify(accountDesc, requiredGrantingChanges, alertAccount.getChanges().getCustomProcessDN());
        		}
        	}
        	try {
	        	// create the compliance issue
	        	String caID = GUIDGenerator.gInstance().guidString();
	        	Collection complianceIssueIds = ComplianceIssueManager.getInstance().createComplianceIssues(account, alertAccount.getAlertIssues(), Long.parseLong(caID));
	        	if (complianceIssueIds.size() != 0) {
	        		// immediate generation of the access review thing
                    ServiceSearch svcSearch = new ServiceSearch();
                    ServiceEntity serviceEntity = svcSearch.lookup(accountDesc.getServiceDN());
                    Service service = (Service)serviceEntity.getDirectoryObject();

                    PersonSearch personSearch = new PersonSearch();
                    PersonEntity personEntity = personSearch.lookup(account.getOwnerDN());
                    Person owner = (Person)personEntity.getDirectoryObject();

                    // The order account, issue ids, service, owner, alert id is the argument
                    // contract of the ComplianceAlert operation.
                    Object[] args = {account, complianceIssueIds, service, owner, caID};
                    OrchestrationContext orchCtx = getOrchestrationContext();
                    Orchestrator orchestrator = new Orchestrator(serviceEntity);
                    orchestrator.executeOperation("ComplianceAlert", args, orchCtx);
                    resultStatus = ProcessResult.STATUS_WAIT;
	        	} 
	        	else {
	        		// no compliance Issues
	        		return (new ProcessResult(resultStatus, resultSummary));
	        	}
        	}
        	catch (ITIMException ie) {
        		result = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW");
        		result.setDescription(ie.getLocalizedMessage());
            	return result;
        	}
		} 
  		catch (ObjectNotFoundException onfe) {
			return ExceptionUtil.constructResult(onfe);
		} 
		catch (ModelCommunicationException mce) {
			return ExceptionUtil.constructResult(mce);
		}
		catch (WorkflowExtensionException e) {
			return ExceptionUtil.constructResult(e);
		}
		return new ProcessResult(resultStatus, resultSummary, resultDesc, null);
	}

	    /**
     * Handles the ordered provision service account actions provided by the policy engine.
     * 
     * @param orderedAccountList ProvisionAccount lists produced by the policy engine 
     * 
     * @return the status of the enforcement.
     * @throws RetryException if we ever want to re-run this method.
     */
	private ProcessResult handleOrderedProvisionList(Set orderedAccountList) throws RetryException
	{
		// Submits each ordered list of provisioning actions as one provisionOrderedAccounts
		// operation. Every list shares the owner taken from the first action of the first list,
		// and password synchronization is decided once for that owner's tenant. The outcome of
		// each list is recorded as SS or SF and combined at the end. Any exception ends the method
		// at once with a constructed error result, even if earlier lists were already submitted.
		Person owner = null;
		PersonEntity personEntity = null;
		int resultStatus = ProcessResult.STATUS_COMPLETE;
		List resultSummaries = new ArrayList();
		String resultDesc = "";
		boolean passwordSynch = false;
		// A null or empty set yields complete/SS before any lookup is made.
		if (orderedAccountList == null || orderedAccountList.size() == 0) {
            return new ProcessResult(resultStatus, "SS");
        }
		//resolve the owner from the first account of the first list
		Iterator iter =	orderedAccountList.iterator();

		Object[] params = new Object[1];

		String errDesc;

        if (iter.hasNext()) {
            List orderedAccounts = (List) iter.next();
            Iterator actionIter = orderedAccounts.iterator();
            try {
                if (actionIter.hasNext()) {

                    AccountEnforcementAction action = (AccountEnforcementAction) actionIter
                            .next();
                    AccountDescription accountDesc = action
                            .getAccountDescription();
                    PersonSearch pSearch = new PersonSearch();
                    personEntity = pSearch.lookup(accountDesc.getOwnerDN());
                    owner = (Person) personEntity.getDirectoryObject();
                }
            } catch (ObjectNotFoundException e) {
                return ExceptionUtil.constructResult(e);
            } catch (ModelCommunicationException e) {
                return ExceptionUtil.constructResult(e);
            }
        }
        try {
            // The first list must contain at least one action; otherwise personEntity stays null
            // at this point.
            passwordSynch = isPasswordSynchEnabled(personEntity
                    .getDirectoryObject().getTenantDN());
        } catch (WorkflowExtensionException e) {
            return ExceptionUtil.constructResult(e);
        }

        iter = orderedAccountList.iterator();

        try {
            while (iter.hasNext()) {
                errDesc = "";
                String errDesc2="";
                List provisionAccounts = (List) iter.next();
                Iterator actionIter = provisionAccounts.iterator();
                // The accounts, services and process DNs are kept in parallel lists, so index i in
                // each refers to the same action. The requests built below depend on this
                // alignment.
                List provisioningRequests = new ArrayList(
                        provisionAccounts.size());
                List orderedAccounts = new ArrayList(provisionAccounts.size());
                List services = new ArrayList(provisionAccounts.size());
                List processDNs = new ArrayList(provisionAccounts.size());
                int i = 0;
                Collection coll_account = new Vector();
                Collection coll_service = new Vector();
                while (actionIter.hasNext()) {
                    AccountEnforcementAction action = (AccountEnforcementAction) actionIter
                            .next();
                    AccountDescription accountDesc = action
                            .getAccountDescription();
                    ServiceSearch sSearch = new ServiceSearch();
                    ServiceEntity serviceEntity = sSearch.lookup(accountDesc
                            .getServiceDN());
                    Service service = (Service) serviceEntity
                            .getDirectoryObject();
                    ProvisionAccount provisionAccount = (ProvisionAccount) action
                            .getAccountAction();
                    ServiceProfile svcProfile = serviceEntity
                            .getConcreteServiceProfile();
                    String acctProfileName = svcProfile.getAccountProfileName();
                    Account account = new Account(acctProfileName);
                    account.setAttributes(provisionAccount.getAttributeValues());
                    orderedAccounts.add(account);
                    services.add(service);
                    coll_service.add(serviceEntity);
                    processDNs.add(provisionAccount.getCustomProcessDN());
                    i++;
                }
                //if account needs password synch, set the synch password to it
                if (passwordSynch) {
                    // The synchronized accounts come back in the order they were passed in, so
                    // pairing them by index with services and process DNs keeps each account with
                    // its own service.
                    coll_account = getPersonSynchPassword(owner, orderedAccounts,
                            coll_service);
                    // The failing list's service profile names are joined with a trailing comma,
                    // for example "A,B," for two services, and placed in the SYNCH_PASSWORD_ERR
                    // message. The SYNCH_PASSWORD_INV branch below does the same with its own key.
                    if (coll_account == null) {
                        actionIter = services.iterator();
                        while (actionIter.hasNext()) {
                            // collect the names of the affected services
                            errDesc = errDesc.concat(((Service) actionIter.next())
                                    .getServiceProfileName());
                            errDesc = errDesc.concat(",");
                        }
                        resultSummaries.add("SF");
                        Object[] param = {errDesc};
                        resultDesc = resultDesc
                                .concat(XMLExceptionUtil.toXML(SYNCH_PASSWORD_ERR,param));
                     } 
                    else if (coll_account.size() == 0) {
                         actionIter = services.iterator();
                        while (actionIter.hasNext()) {
                            // collect the names of the affected services
                            errDesc2 = errDesc2.concat(((Service) actionIter.next())
                                     .getServiceProfileName());
                           errDesc2 = errDesc2.concat(",");
                        }
                        resultSummaries.add("SF");
                        Object[] param = {errDesc2};
                        resultDesc = resultDesc.concat
                                              (XMLExceptionUtil.toXML (SYNCH_PASSWORD_INV,param));
                    }
                    else 
                    {
                        //we have accounts with synch password set here
                        //create ProvisioningRequest with new collection
                        actionIter = coll_account.iterator(); 
                        for (i = 0; actionIter.hasNext(); i++) {
                            ProvisioningRequest request = new ProvisioningRequest(
                                    owner, (Service) services.get(i),
                                    (DistinguishedName) processDNs.get(i),
                                    (Account) actionIter.next());
                            provisioningRequests.add(i, request);
                       }

                        // The single params slot is reused for each list, so every submission sees
                        // only its own list of requests.
                        params[0] = provisioningRequests;

                        ObjectProfileCategory profile = CategoryTable.getInstance(
                                owner.getTenantDN()).getCategory("Global");
                        Orchestrator orchestrator = new Orchestrator(profile);
                        orchestrator.executeOperation(
                                "provisionOrderedAccounts", params,
                                getOrchestrationContext());
                        resultSummaries.add("SS");
                    }
                } else {
                    actionIter = orderedAccounts.iterator();
                    for (i = 0; actionIter.hasNext(); i++) {
                        ProvisioningRequest request = new ProvisioningRequest(
                                owner, (Service) services.get(i),
                                (DistinguishedName) processDNs.get(i),
                                (Account) actionIter.next());
                        provisioningRequests.add(i, request);
                    }

                    params[0] = provisioningRequests;

                    ObjectProfileCategory profile = CategoryTable.getInstance(
                            owner.getTenantDN()).getCategory("Global");
                    Orchestrator orchestrator = new Orchestrator(profile);
                    orchestrator.executeOperation("provisionOrderedAccounts",
                            params, getOrchestrationContext());
                    resultSummaries.add("SS");
                }
            }
        } catch (ModelCommunicationException e) {
            return ExceptionUtil.constructResult(e);
        } catch (ObjectNotFoundException e) {
            return ExceptionUtil.constructResult(e);
        } catch (ITIMException e) {
            return ExceptionUtil.constructResult(e);
        }

		//calculate the status...
		if(resultSummaries.contains("SS")){
			//at least one ordered list was a success.
			if(resultSummaries.contains("SF")){
				//In this case, one ordered list completely failed.
				return new ProcessResult(ProcessResult.STATUS_WAIT, "SW", resultDesc, null);				
			}
			//all were a success.
			return new ProcessResult(ProcessResult.STATUS_WAIT, "SS", resultDesc, null);				
		}	
		else{
			//no ordered list was a success. 
			return new ProcessResult(ProcessResult.STATUS_COMPLETE, "SF", resultDesc, null);				
		}
	}

	    /**
     * Handles the ordered deprovision or suspend list account actions provided by the policy engine.
     * 
     * @param orderedDisallowedList list of accounts that need enforcement actions 
     * 
     * @return the status of the enforcement.
     * @throws RetryException if we ever want to re-run this method.
     */
	private ProcessResult handleOrderedDisallowed(Set orderedDisallowedList) throws RetryException
	{
		// Processes lists of disallowed accounts. Flag and alert entries are enforced one at a
		// time through handleAccountAction. Suspend and deprovision entries are marked
		// UNAUTHORIZED and collected across all lists, then submitted as one orderedsuspend and
		// one ordereddeprovision operation. Merging follows handleAccount: SF is sticky, SW
		// applies unless SF was seen, wait is sticky and wait with SS becomes PE.
		int resultStatus = ProcessResult.STATUS_COMPLETE;
		String resultSummary = "SS";
		// One orchestration context serves every operation in this call, since all of them belong
		// to the same activity.
		OrchestrationContext orchCtx = this.getOrchestrationContext();
		// The count here is the number of lists in the set, not the number of actions in them.
		String resultDesc = XMLExceptionUtil.toXML(ENFORCINGCNT, new Object[] {
				new Integer(orderedDisallowedList.size())
		});
		if (orderedDisallowedList == null || orderedDisallowedList.size() == 0) {
            return new ProcessResult(resultStatus, "SS");
        }
		Iterator iter =	orderedDisallowedList.iterator();
		DistinguishedName tenantDN = null;

		try {
			//separate the deprovision an suspend accounts needed.
			Collection suspendList = new Vector();
			Collection deprovisionList = new Vector();
			while (iter.hasNext()) {

				String errDesc = "";
				String errDesc2 = "";
				List deprovisionAccounts = (List) iter.next();
				Iterator actionIter = deprovisionAccounts.iterator();
				int i = 0;
				while (actionIter.hasNext()) {
					AccountEnforcementAction action = (AccountEnforcementAction) actionIter.next();
					AccountDescription accountDesc = action.getAccountDescription();
					ServiceSearch sSearch = new ServiceSearch();
					ServiceEntity  serviceEntity = sSearch.lookup(accountDesc.getServiceDN());
					Service service = (Service)serviceEntity.getDirectoryObject();
					IAccountAction acctAction = action.getAccountAction();
					// Flags and alerts do not wait for the ordered submission, so their effects
					// and results are in place before any suspend or deprovision starts.
					if (acctAction instanceof FlagAccount || acctAction instanceof GenerateComplianceAlertAction ) {
						// if it is Flag or Alert need to do things one at a time
						ProcessResult aresult = handleAccountAction(acctAction, accountDesc);
						if (aresult.getStatus() == ProcessResult.STATUS_WAIT) {
							resultStatus = ProcessResult.STATUS_WAIT;
                        }
						if (aresult.getSummary().equalsIgnoreCase("SF")) {
							resultSummary = "SF";
                        }
						else if (aresult.getSummary().equalsIgnoreCase("SW")) {
							resultSummary = (resultSummary.equalsIgnoreCase("SF") ? "SF" : "SW");
                        }
						if (aresult.getDescription() != null) {
							resultDesc = resultDesc + aresult.getDescription();
                        }
					}
					else  {
						//find the account
						AccountEntity accountEntity = lookupAccount(accountDesc.getServiceDN(), accountDesc.getUid(), accountDesc.getAccountDN());

						// A deprovision whose account is already gone is skipped as done; any
						// other action type on a missing account aborts the whole call.
						if (accountEntity == null) {
							if (acctAction instanceof DeprovisionAccount) {
								//account is deleted - have deleted it previously, continue
								i++;
								continue;
                            }
							else{	
								throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.ACCOUNT_NOT_FOUND_ERROR",
										new Object[] {accountDesc.getUid()}, null);
							}
						}
						Account account = (Account)accountEntity.getDirectoryObject();
						// Every collected account is marked UNAUTHORIZED whatever its reason, and
						// the state is saved before the operation is submitted.
						account.setCompliance(Account.UNAUTHORIZED);
						accountEntity.update();
                        // The tenant of the last account handled picks the category for both
                        // submissions, so all accounts in one call are taken to share a tenant.
                        tenantDN = account.getTenantDN();
						
						if (acctAction instanceof SuspendAccount) {
							suspendList.add(account);
						}
						else if (acctAction instanceof DeprovisionAccount) {
							deprovisionList.add(account);
						}
					}
					i++;
				}
			}
			Orchestrator orchestrator = null;
			
			// Suspensions are submitted before deprovisions, and each submission includes accounts
			// from every list in the set.
			if(suspendList.size() != 0){
				Object[] params = new Object[1];
				params[0]= suspendList;

                ObjectProfileCategory profile = CategoryTable.getInstance(tenantDN).getCategory("Global");
                orchestrator = new Orchestrator(profile);
                orchestrator.executeOperation("orderedsuspend", params, orchCtx);
                resultStatus = ProcessResult.STATUS_WAIT;
			}
			if(deprovisionList.size() != 0){
				Object[] params = new Object[1];
				params[0]= deprovisionList;
                
                ObjectProfileCategory profile = CategoryTable.getInstance(tenantDN).getCategory("Global");
                orchestrator = new Orchestrator(profile);
                orchestrator.executeOperation("ordereddeprovision", params, orchCtx);
                resultStatus = ProcessResult.STATUS_WAIT;
			}

		}
        catch (ModelCommunicationException e) {
            return ExceptionUtil.constructResult(e);
        } 
        catch (ObjectNotFoundException e) {
            return ExceptionUtil.constructResult(e);
        } 

        catch (ITIMException e){
            return ExceptionUtil.constructResult(e);
        } 

        //if its status is 1 and still successful, then it should be set to PE.
        if(resultStatus == ProcessResult.STATUS_WAIT && resultSummary.equalsIgnoreCase("SS")){
        	resultSummary = "PE";
        }

		return new ProcessResult(resultStatus, resultSummary, resultDesc, null);
	}

	
	/**
	 * A new context is built on each call and carries this handler's process id, activity id and
	 * background flag. That ties every operation started here to the same activity.
	 */
	private OrchestrationContext getOrchestrationContext() {
        WorkflowOrchestrationContext context = new WorkflowOrchestrationContext(processId, activityId, isBackground, null);
        return context;
	}


	/**
	 * The copy keeps the workflow identifiers and flags but starts with a fresh summary, an empty
	 * description and the inherited analysis id in its default state, so outcomes are not shared
	 * between copies.
	 */
	public Object clone()
	{
		FulfillAccountActionsHandler klone = new FulfillAccountActionsHandler(processId, activityId, analysisContext, isBackground);
		return klone;
	}


	public void onAnalysisUnitCreateFail() 
	{
		// nothing to do
	}

    /**
     * Wraps the framework's partition handler so that partition data is stored under this
     * handler's process and activity.
     */
    public IPartitionDataHandler createPartitionDataHandler(IPartitionDataHandler pdh)
	{
		return new WorkflowPartitionWrapper(processId, activityId, pdh);
	}

	/**
	 * Builds the subset of required changes that still need applying. For each operation, the
	 * first value in its change data supplies the attribute name. An operation whose action is C
	 * is kept only when the account lacks that attribute or its current values do not contain all
	 * the required values; every other operation is kept as is. For example, a C change requiring
	 * {a, b} is dropped for an account holding {a, b, c} and kept for one holding only {a}.
	 */
	private AttributeChanges compareAccountState(Account account, AttributeChanges attrChanges)
	{
		//result set from the account
		AttributeValues existingValues = account.getAttributes(); 
		//result changes to be done 
		AttributeChanges finalChanges = new AttributeChanges();
		//iterator for change set.
		AttributeChangeIterator changeIter = attrChanges.iterator();

		while (changeIter.hasNext() ) {
			AttributeChangeOperation toChange = changeIter.next();

			Collection changeAttrValCol = toChange.getChangeData();
			// Every change operation must carry at least one value, because the first element is
			// read before any other check.
			AttributeValue changeAttrVal = (AttributeValue) changeAttrValCol.toArray()[0];
			String changeAttrName = changeAttrVal.getName();
			if(toChange == null) {continue;}
			// Compare C ops;
			if(toChange.getAction() == "C")
			{
				AttributeValue existingAttrVal = existingValues.get(changeAttrName);
				if(existingAttrVal == null) {
					finalChanges.add(toChange);
				}
				else{
					Collection oldValues = existingAttrVal.getValues();
					Collection newValues = changeAttrVal.getValues();
					// containsAll makes the test one-sided: extra values already on the account do
					// not cause a change; only missing required values do.
					if(!oldValues.containsAll(newValues))
						finalChanges.add(toChange);
				}

			}
			else
			{
				finalChanges.add(toChange);
			}
		}
		return finalChanges;
	}

	/**
	 * Helper method to look up a particular account.
	 * 
	 * @param ServiceDN <code>DistinguisedName</code> of the service that 
	 * is controlling the complaince of the account of interest.
	 *  
	 * @param UID <code>String</code> form of the account name. 
	 * 
	 * @param accountDN <code>DistinguishedName</code> for disambiguation as 
	 * needed.
	 *  
	 * @return <code>AccountEntity</code> of the required account. 
	 * This could be null if none found.
	 * 
	 * @throws PolicyAnalysisException if the service cannot be found, on
	 * communication errors, partial results or an ambiguous account.
	 */
	private AccountEntity lookupAccount(DistinguishedName ServiceDN, String UID, DistinguishedName accountDN ) throws PolicyAnalysisException
	{
        // Finds the account by uid on the given service. No match returns null. Exactly one match
        // is returned without comparing DNs. Several matches are narrowed by accountDN, and if
        // none equals it, ACCOUNT_AMBIGUOUS_ERROR is thrown. Missing services, communication
        // errors and partial results are each rethrown as PolicyAnalysisException with their own
        // message key.
        PDLogger trcLogger = JLogUtil.getTraceLogger(CLASS_NAME);

		SearchResults accounts = null;
        
		try {
            ServiceSearch serviceSearch = new ServiceSearch();
            // The service must exist because accounts are searched in that service's account
            // table; a missing service becomes SERVICE_PROFILE_NOT_FOUND_ERROR with the service DN
            // as its token.
            ServiceEntity service = serviceSearch.lookup(ServiceDN);

            AccountTable accountTable = new AccountTable(service);
			accounts = accountTable.getByUserID(UID);
        }
        catch (ObjectNotFoundException onfe) { 
        	trcLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "lookupAccount", onfe);
        	throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.SERVICE_PROFILE_NOT_FOUND_ERROR",
        			new Object[] {ServiceDN}, onfe);

        } catch (ModelCommunicationException mce) {
        	trcLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "lookupAccount", mce);
        	throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.COMMUNICATION_ERROR",
    			new Object[] {mce.getLocalizedMessage()}, mce );
        }
		
        try {
        	if(accounts.size()==0) {
        		return null;
        	}    	
        	else if (accounts.size() > 1) {
        		// resolve by DN
        		for (SearchResultsIterator it = accounts.iterator(); it.hasNext();) {
        			AccountEntity accountEntity = (AccountEntity) it.next();
        			Account acc = (Account) accountEntity.getDirectoryObject();
                    DistinguishedName lookedUpDN = acc.getDistinguishedName();
        			if(lookedUpDN.equals(accountDN)) {
        				return accountEntity;
        			}
        		}
        		// if still not found - throw presently 
        		throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.ACCOUNT_AMBIGUOUS_ERROR",
        				new Object[] { ServiceDN, UID }, null);
        	} 
        	else {
        		//found it.
        		return (AccountEntity)accounts.iterator().next();
        	}
        }
        catch (PartialResultsException pre) {
        	throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.PARTIAL_SEARCH_RESULTS_ERROR",
        		new Object[] {pre.getLocalizedMessage()}, pre);
        }
	}

	/**
	 * Reads the password-synchronization setting from the directory system entry found at the
	 * tenant DN; lookup and communication failures are wrapped as WorkflowExtensionException.
	 */
	private boolean isPasswordSynchEnabled(DistinguishedName tenantDN) throws WorkflowExtensionException
	{
		boolean synch=false;
		//call search to look up the DirectorySystem entity
		DirectorySystemSearch dirSearch = new DirectorySystemSearch();
		DirectorySystemEntity dirSystemEntity = null;
		try {
			dirSystemEntity = dirSearch.lookup(tenantDN);
			DirectorySystem dirSystem = (DirectorySystem)dirSystemEntity.getDirectoryObject();
			synch = dirSystem.isPwdSyncAllowed();
		}
		catch (ModelCommunicationException mce) {
			throw WorkflowExtensionException.wrapException(mce);
		}
		catch (ObjectNotFoundException onfe) {
			throw WorkflowExtensionException.wrapException(onfe);
		}

		return synch;	
	}

	/**
	 * Returns the accounts with erpassword set so that they share one password where the rules
	 * allow. The candidate password is the person's synchronization password if present; otherwise
	 * it is the decrypted password the accounts agree on. Returns null when no password can be
	 * settled or a rule check fails, and throws WorkflowExtensionException on lookup, update or
	 * generation failures. accounts and serviceEntities must have the same size and order, because
	 * they are paired by position.
	 */
	private Collection getPersonSynchPassword(Person person, Collection accounts, Collection serviceEntities) throws WorkflowExtensionException
	{
		PDLogger trcLogger = JLogUtil.getTraceLogger(CLASS_NAME);
        EncryptionManager encryptManager = EncryptionManager.getInstance();
		byte[] personSynchPasswordB = person.getSynchPassword();
		byte[] synchPasswordB = null;
		// With no person password, the accounts' own passwords are compared. For example,
		// passwords x, none and x give candidate x, while x and y give no candidate, and a new
		// password is then generated.
		if(personSynchPasswordB == null || personSynchPasswordB.length==0)
		{
			//need to check if the passwords from accounts are identical
			Iterator it = accounts.iterator();
			while (it.hasNext()) {
				Account account = (Account)it.next();
				byte[] passwordB = account.getPassword();
				if(passwordB != null && passwordB.length != 0)
				{
					// Passwords are stored encrypted, so they are decrypted before comparison; the
					// candidate is therefore plaintext bytes.
					passwordB = EncryptionManager.getInstance().decrypt(passwordB);
					if(synchPasswordB != null && synchPasswordB.length != 0)
					{
						if(!Arrays.equals(passwordB,synchPasswordB))
						{
							//if some of the account passwords are not the same, clear the synchPasswordB and create a new one
							synchPasswordB = null;
							break;
						}
					}
					else
						synchPasswordB = passwordB;
				}
			}
		}
		else 
			synchPasswordB = personSynchPasswordB;

		PasswordPolicyAuthority ppa = new PasswordPolicyAuthority();
		
		if(synchPasswordB == null || synchPasswordB.length == 0 )
		{
			//If neither person nor account password exists
			//create a new password based on the security rules and then set the synchPassword attribute for person object
			//and encrypt this password for all accounts
			String newPassword = null;
			byte[] newPasswordB = null;
			try  
			{
				// The rules of all services are combined so that one generated password fits every
				// account. A false status from the combination ends in the null return below.
				Response resp = ppa.combinePasswordRules(serviceEntities);
				if(resp.getStatus() == true)
				{
					//get the password rule info
					newPassword = ppa.createPassword((PasswordRulesInfo)resp.getResult());
					if(trcLogger.isLoggable(Level.DEBUG_MAX)) {
						trcLogger.text(Level.DEBUG_MAX, this, "getPersonSynchPassword",
								"<synchPassword generated />" );
					}

					newPasswordB = newPassword.getBytes("UTF-8");
					// The generated password is saved on the person before the accounts are
					// updated, so later provisioning for this person reuses it as the person's
					// synchronization password.
					person.setSynchPassword(newPasswordB);
					//update the person attribute
					PersonEntity personForUpdate = new PersonEntity(person);
					personForUpdate.update();	

					// The password is encrypted once, and the same encrypted bytes are set as
					// erpassword on each account.
					byte[] encryptedSynchPasswordB = encryptManager.encrypt(newPasswordB);
					Iterator it = accounts.iterator();
					Collection synchAccounts = new Vector();
					while (it.hasNext()) {
						Account provisionAccount = (Account)it.next();
						AttributeValue av = new AttributeValue("erpassword", encryptedSynchPasswordB);
						provisionAccount.setAttribute(av);
						synchAccounts.add(provisionAccount);
					}

					return synchAccounts;
				}
			} catch (ObjectNotFoundException onfe) {
				throw WorkflowExtensionException.wrapException(onfe);
			} 
			catch (ModelCommunicationException mce) {
				throw WorkflowExtensionException.wrapException(mce);
			} 
			catch (UnsupportedEncodingException uee) {
				throw WorkflowExtensionException.wrapException(uee);
			} 
			catch (PolicyAuthorityException pae) {
				throw WorkflowExtensionException.wrapException(pae);
			} 
			catch (IterationsExceededException iee){
				throw WorkflowExtensionException.wrapException(iee);
			}		 
			return null;
		}
		else 
		{
			//If either an account or an person password exists
			//If a person password exists, construct the password to each other account and return
			//If only an account password exists, first check if it satisfys the rule and then construct to each other account password.
			//If the account password doesn't satisfy the rule, create a new password based on the security rules
			//at the same time, set the synchPassword attribute for person
			//For each account, first check if the decrypted password of that account satisfys the rule. If it doesn't satisfy the rule, 
			//set a new password satisfying the rule for the account 
			Response resp = new Response(true);
			byte[] encryptedSynchPasswordB;
			Collection synchAccounts = new Vector();
			try {
				String synchPassword = new String(synchPasswordB, "UTF-8");
				Iterator it = serviceEntities.iterator();
				// The candidate is checked per service. A service that rejects it keeps the
				// account's own password if the account has one; otherwise that account gets a
				// freshly generated, service-specific password. For example, a candidate that
				// fails one service's rules leaves only that account with its own password.
				encryptedSynchPasswordB = encryptManager.encrypt(synchPasswordB);
				 
				for (int i=0; it.hasNext(); i++){
					Account account = (Account)accounts.toArray()[i];
					HashMap attributes = new HashMap(); 
					// The account name and user id are passed as attributes so that rules which
					// compare the password with these values can be checked.
					attributes.put("name", account.getName());
					attributes.put("uid", account.getUserId());
					ServiceEntity serEntity = (ServiceEntity)it.next();
					resp = ppa.checkPassword(serEntity, synchPassword, attributes);
					if(resp.getStatus() == true)
					{
						AttributeValue av = new AttributeValue("erpassword", encryptedSynchPasswordB);
						account.setAttribute(av);
					}
					else
					{
						trcLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getPersonSynchPassword", 
								"synchPassword in person attr does not satisfy password rule for " + account.toString());
						byte[] accPasswordB = account.getPassword();
						if(accPasswordB == null || accPasswordB.length==0) 
						{
							//that means we need to generate new password and set it to the account
							String strPassword = ppa.createPassword(serEntity);
							accPasswordB = EncryptionManager.getInstance().encrypt(strPassword.getBytes("UTF-8"));
							AttributeValue av = new AttributeValue("erpassword", accPasswordB);
							account.setAttribute(av);
							trcLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getPersonSynchPassword", 
									"Set new password to " + account.toString());
						} 
					}
					synchAccounts.add(account);
				}

				// When the candidate came from the accounts, it is stored on the person as well,
				// even if some services rejected it.
				if(personSynchPasswordB == null || personSynchPasswordB.length==0) 
				{
					try {
						person.setSynchPassword(synchPasswordB);
						PersonEntity personForUpdate = new PersonEntity(person);
						personForUpdate.update();					
					} catch (ModelCommunicationException e) {
						 throw WorkflowExtensionException.wrapException(e);
					} catch (ObjectNotFoundException e) {
					 	throw WorkflowExtensionException.wrapException(e);
					} 
						
				}
				return synchAccounts;
			} catch (IterationsExceededException e) {
				 return null;
			} catch (PolicyAuthorityException e) {
				 return null;
			} catch (UnsupportedEncodingException e) {
				 return null;
			} 
		}
	}
	
	
	
	
	/**
	 * Remove the Compliance Issues regarding the specified accounts.
	 * 
	 * @param accounts The DistinguishedName array of the accounts whose comp issues are to be removed.
	 */
	public void removeComplianceIssues( DistinguishedName[] accounts ) {
		// Clears all compliance issues of each account named by DN, the same numeric argument that
		// reinstatement uses. Accounts that no longer exist are skipped. A clearing or
		// communication failure appends a localized message to resultDescription, sets
		// resultSummary to SF and stops the loop, so later DNs stay untouched and the failure
		// appears in the report sent by onActionsHandled.
		PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
		
		Collection failList = new Vector();
		
		for ( int i = 0 ; i < accounts.length ; ++i ) {
			DistinguishedName dn = accounts[i];
			try {
				AccountSearch accountSearch = new AccountSearch();
				AccountEntity entity = accountSearch.lookup(dn);
				Account account = (Account)entity.getDirectoryObject();
				try {
					ComplianceIssueManager ciManager = ComplianceIssueManager.getInstance();	
					ciManager.removeComplianceIssues(account, 0);

				}catch ( WorkflowExtensionException e ) {
        	        		I18NMessage i18m = new I18NMessage();
				        String errMsg = i18m.getMessage(e.getMessageId(), e.getTokens());
        				resultDescription.append(errMsg);
					resultSummary = "SF";
                			break;
	        			
				}
				
			}
			catch ( ObjectNotFoundException e) {
				continue;
			} catch (ModelCommunicationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "removeComplianceIssue", e);
        			I18NMessage i18m = new I18NMessage();
        			String errMsg = i18m.getMessage(e.getMessageId(), e.getTokens());
        			resultDescription.append(errMsg);
				resultSummary = "SF";
			break;
			}
			 
		}
		
		
	}

	public boolean shouldContinue()
	{
		// Without an analysis id there is no workflow state to consult, so processing always
		// continues.
		if(analysisId == null)
			return true;
		PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
		if(traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.entry(Level.DEBUG_MAX, this, "shouldContinue");
		}

		boolean continueAnalysis = true;
		try{
			// The process manager is looked up by its JNDI name on each call, and the process
			// counts as stopped only when its workflow state is aborted.
			ProcessManagerLocalHome processManagerHome = (ProcessManagerLocalHome)EJBFactory.getLocalHome("java:comp/env/ejb/ProcessManagerLocalHome");
			ProcessManagerLocal processMgr = processManagerHome.create();
			continueAnalysis = !WorkflowState.isAborted(processMgr.getProcessInfo(processId).getState());
		}catch (NamingException ne) {
			if(traceLogger.isLoggable(Level.DEBUG_MIN)) {
				traceLogger.exception(Level.DEBUG_MIN, this, "shouldContinue", ne);
			}
			I18NMessage i18m = new I18NMessage();
			String errMsg = i18m.getMessage("com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", 
					new Object[] { ne.getLocalizedMessage() });
			resultDescription.append(errMsg);
			return false;
		} catch (CreateException ce) {
			if(traceLogger.isLoggable(Level.DEBUG_MIN)) {
				traceLogger.exception(Level.DEBUG_MIN, this, "shouldContinue", ce);
			}
			I18NMessage i18m = new I18NMessage();
			String errMsg = i18m.getMessage("com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", 
					new Object[] { ce.getLocalizedMessage() });
			resultDescription.append(errMsg);
			return false;
		}
		if(traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.exit(Level.DEBUG_MAX, this, "shouldContinue", continueAnalysis);
		}
		return continueAnalysis;

	}
	
}
