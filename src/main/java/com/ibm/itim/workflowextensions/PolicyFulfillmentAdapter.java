/*
 * Carries out the result of a policy compliance analysis for one account inside a workflow
 * activity. It turns an AccountEnforcement into local directory updates, remote account
 * modifications, suspensions and compliance alerts. fulfillComplianceEnforcement dispatches on the
 * action type, and most branches end in modifyAccount, which forwards the change through
 * RemoteServicesAdapter and then reconciles compliance issues. When a SystemUser account's eruid
 * changes, modifyAccount also moves work items, and in one case issues, to the new DN. The
 * ExecutionContext given at construction is the only instance state; it supplies process and
 * activity ids for orchestration and is handed to the remote adapter and the actions handler.
 * Results travel as ProcessResult objects whose summary strings (SS, SW, SF, PE) are compared with
 * equals to decide whether later steps run.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.orchestration.AbstractOrchestrationContext;
import com.ibm.itim.orchestration.OrchestrationContext;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.UserOrchestrationContext;
import com.ibm.itim.orchestration.workflow.WorkflowOrchestrationContext;
import com.ibm.itim.policy.dynanalysis.AccountCompliance;
import com.ibm.itim.policy.dynanalysis.AccountDescription;
import com.ibm.itim.policy.dynanalysis.AccountEnforcement;
import com.ibm.itim.policy.dynanalysis.FlagAccount;
import com.ibm.itim.policy.dynanalysis.GenerateComplianceAlertAction;
import com.ibm.itim.policy.dynanalysis.IAccountAction;
import com.ibm.itim.policy.dynanalysis.IEnforcementViolationReason;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisException;
import com.ibm.itim.policy.dynanalysis.SuspendAccount;
import com.ibm.itim.policy.dynanalysis.UnflagAccount;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.XMLExceptionUtil;
import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.workflow.engine.RetryException;
import com.ibm.itim.workflow.engine.WorkItemManager;
import com.ibm.itim.workflow.engine.WorkItemManagerException;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

/**
 * Holds no state besides the execution context, so its methods can be called in any order on one
 * instance.
 */
class PolicyFulfillmentAdapter {
	/**
	 * A null context makes getOrchestrationContext fall back to a user context, but
	 * enforceAccountCompliance calls getProcessId on it, so that path needs it non-null.
	 */
	private ExecutionContext context = null;
	
	private static final String CLASS_NAME = PolicyFulfillmentAdapter.class.getName();
	private static final PDLogger profilingTraceLogger = JLogUtil.getTraceLoggerByCategory("profiling."+CLASS_NAME);
	/**
	 * Used for DEBUG_MAX traces of each branch and for DEBUG_MIN records of caught exceptions.
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

	private static final String systemUser = "systemUser";
	
	/** The single constructor
	 * 
	 * @param fCtx ExecutionContext of calling Activity
	 */
	PolicyFulfillmentAdapter(ExecutionContext fCtx) {

		context = fCtx;
	}

	/** Executes the action of the input AccountEnforcement object
	 * @param accountEnforcement
	 * @param service 
	 * @param owner 
	 * @param account 
	 * @param accountCompliance 
	 * @param CAAction 
	 * @return ProcessResult
	 * @throws RetryException
	 */
	public ProcessResult fulfillComplianceEnforcement(final AccountEnforcement accountEnforcement,
			final Person owner, final Service service, final Account account, final AccountCompliance accountCompliance, final int CAAction) throws RetryException {	
	
		// Each path below replaces this default before it is returned.
		ProcessResult modifyResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SS");
		String result = "";
		
		if(accountEnforcement.getAction() != null)
		{
			Account existingAccount = null;
			//Get current copy of Account to generate changes
			try
			{
				//Get account entity for account
				AccountSearch acctSearch = new AccountSearch();
				// The stored copy is read before any branch runs, even for actions that only use
				// the passed account; a failed lookup ends the call with a result built by
				// ExceptionUtil, and nothing is modified.
				AccountEntity accountEntity = acctSearch.lookup(account.getDistinguishedName());
				existingAccount = (Account)accountEntity.getDirectoryObject();
			}
			catch(ModelCommunicationException mce)
			{
				return( ExceptionUtil.constructResult(mce) );
			}
			catch (ObjectNotFoundException onfe)
			{
				return( ExceptionUtil.constructResult(onfe) );
			}

			//Check the action type of Account Enforcement
			int typeOfAction = accountEnforcement.getAction().getActionType();
			// PROVISION, DEPROVISION, MODIFY, NULL and SUSPEND send the passed account, while
			// FLAG, ALERT and UNFLAG with changes merge the passed account's attributes into the
			// stored copy and send that copy instead.
			switch (typeOfAction) 
			{
				case IAccountAction.PROVISION:
				case IAccountAction.DEPROVISION:
					if(traceLogger.isLoggable(Level.DEBUG_MAX))
						traceLogger.text(Level.DEBUG_MAX, this, "fulfillComplianceEnforcement", "AccountAction is DEPROVISION");
					// Both PROVISION and DEPROVISION forward the account as it is, without
					// touching its compliance value.
					modifyResult = modifyAccount(owner, service, account, accountCompliance, CAAction);
					break;

				case IAccountAction.MODIFY:
					// Only a non-compliant state marks the account; any other state leaves its
					// compliance value as it was.
					if(accountCompliance.getComplianceState() == AccountCompliance.COMPLIANCE_STATE.NON_COMPLIANT)
					{
						account.setCompliance(Account.CONSTRAINT_VIOLATION);
					}
					//Modify account
					modifyResult = modifyAccount(owner, service, account, accountCompliance, CAAction);
					//Raise a compliance alert if non-compliant changes remain
					if( !(modifyResult.getSummary().equals("PE")) && !(modifyResult.getSummary().equals("SF"))
							&& CAAction == 3 && accountCompliance.getRequiredChanges().size() != 0 )
					{
						try
						{
							// The same GUID string becomes the numeric id of the new issues,
							// through Long.parseLong, and the fifth alert argument, so both refer
							// to one alert; it must parse as a long, and a NumberFormatException
							// is not caught by the ITIMException handler.
							String caID = GUIDGenerator.gInstance().guidString();
							OrchestrationContext alertCtx = getOrchestrationContext();
							//Create Compliance Access Issues
							Collection alertIssues = ComplianceIssueManager.getInstance().createComplianceIssues(account, accountCompliance.getRequiredAlertedChanges(), Long.parseLong(caID));
							if( alertIssues.size() != 0 )
							{
								ServiceSearch svcSearch = new ServiceSearch();
								ServiceEntity svcEntity = svcSearch.lookup(service.getDistinguishedName());
								Object alertOperationArgs[] = new Object[5];
								alertOperationArgs[0] = account;
								alertOperationArgs[1] = alertIssues;
								alertOperationArgs[2] = service;
								alertOperationArgs[3] = owner;
								alertOperationArgs[4] = caID;
								// ComplianceAlert runs on the service entity with arguments in the
								// order account, issues, service, owner, alert id; afterwards the
								// branch returns STATUS_WAIT with PE and never reaches the
								// reconcile step.
								Orchestrator sorch = new Orchestrator(svcEntity);
								sorch.executeOperation("ComplianceAlert", alertOperationArgs, alertCtx);
								modifyResult = new ProcessResult(ProcessResult.STATUS_WAIT, "PE");
							}
							else
							{
								modifyResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SS");
							}
							return modifyResult;
						}
						catch(ITIMException itme)
						{
							// An ITIMException from issue creation, the service lookup or the
							// alert operation becomes a completed SW result carrying its message.
							modifyResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW");
							modifyResult.setDescription(itme.getLocalizedMessage());
							return modifyResult;
						}
					}
					//Remove any compliance issues for this account
					if(modifyResult.getSummary().equals("SS"))
						return reconcileComplianceIssues(account, account.getChanges(), CAAction);
					// Only an SS result goes on to reconcileComplianceIssues; SF, PE and SW
					// results from modifyAccount are returned unchanged.
					return modifyResult;

				case IAccountAction.FLAG:
						FlagAccount flagAccount = (FlagAccount)accountEnforcement.getAction();
						// A DISALLOWED reason marks the account UNAUTHORIZED and any other reason
						// marks it CONSTRAINT_VIOLATION; SUSPEND and ALERT apply the same rule.
						if(flagAccount.getReasonForFlag() == IEnforcementViolationReason.DISALLOWED)
						{
							account.setCompliance(Account.UNAUTHORIZED);	
						}
						else
						{
							account.setCompliance(Account.CONSTRAINT_VIOLATION);
						}
						//Get the attributes that are being changed by Account Enforcement
						AttributeValues attributeValues = account.getAttributes();
						// Everything Setup, Set the AttributeChangeSet on Account
						generateAccountChanges(existingAccount, attributeValues);
						// The stored copy, now holding the merged values, is what modifyAccount
						// sends and reconciles, so the passed account only supplies the values.
						modifyResult = modifyAccount(owner, service, existingAccount, accountCompliance, CAAction);
						break;
						
				case IAccountAction.UNFLAG:
					// Unflagging always marks the passed account COMPLIANT; whether that reaches
					// the target system or only the local registry depends on whether the action
					// carries changes.
					UnflagAccount unflagAccount = (UnflagAccount)accountEnforcement.getAction();
					//We have set the compliance to compliant
					account.setCompliance(Account.COMPLIANT);
					//If there are changes, send them to agent and exit
					if ( unflagAccount.getChanges() != null )
					{
						//Get the attributes that are being changed by Account Enforcement
						AttributeValues atVals = account.getAttributes();
						// Set the AttributeChangeSet on Account
						generateAccountChanges(existingAccount,atVals);
						// On this path modifyAccount reconciles issues against the change set;
						// issues are not removed as a whole here.
						modifyResult = modifyAccount(owner, service, existingAccount, accountCompliance, CAAction);
					}
					else
					{
						//If there are no changes, update the registry and exit
						modifyResult = updateLocal(account);
						// Issues are removed only when the flag reason is 0 and the update succeeded.
						if(modifyResult.getSummary().equals("SS") && unflagAccount.getReasonForFlag() == IEnforcementViolationReason.DISALLOWED)
							modifyResult = removeComplianceIssues(account, 0);
					}
					break;
					
				case IAccountAction.NULL:
					modifyResult = modifyAccount(owner, service, account, accountCompliance, CAAction);
					break;

				case IAccountAction.SUSPEND:
					// The suspend goes through an Orchestrator on an AccountEntity wrapping the
					// passed account, after modifyAccount has sent the compliance value.
					SuspendAccount susAcc = (SuspendAccount)accountEnforcement.getAction();
					AccountEntity accEnt = new AccountEntity(account);
					OrchestrationContext orchCtx = getOrchestrationContext();
					//Set compliance in account
					if(susAcc.getReasonForFlag() == IEnforcementViolationReason.DISALLOWED)
					{
						account.setCompliance(Account.UNAUTHORIZED);
					}
					else
					{
						account.setCompliance(Account.CONSTRAINT_VIOLATION);
					}
					// Whatever this modify returns, a suspend request that does not throw ends the
					// branch with STATUS_WAIT and PE.
					modifyResult = modifyAccount(owner, service, account, accountCompliance, CAAction);
					//Suspend account
					try
					{
						Orchestrator aEntOrch =	new Orchestrator( accEnt );
						aEntOrch.executeOperation("suspend", null, orchCtx);
					}
					catch (OrchestrationException oe)
					{
						// An orchestration failure leaves this method as an unchecked
						// IllegalArgumentException instead of a ProcessResult.
						throw new IllegalArgumentException();
					}
					
					modifyResult = new ProcessResult(ProcessResult.STATUS_WAIT, "PE");
					break;

				case IAccountAction.ALERT:
					// Unlike MODIFY, this branch raises an alert whatever CAAction is, and it
					// takes the required changes from the action's own AccountCompliance, not from
					// the accountCompliance parameter.
					GenerateComplianceAlertAction gcaa = (GenerateComplianceAlertAction)accountEnforcement.getAction();
					OrchestrationContext gencAlerCon = getOrchestrationContext();
					if(traceLogger.isLoggable(Level.DEBUG_MAX))
						traceLogger.text(Level.DEBUG_MAX, this, "fulfillComplianceEnforcement", gcaa.toString());
					//Set compliance in account
					if(gcaa.getReason() == IEnforcementViolationReason.DISALLOWED)
					{
						account.setCompliance(Account.UNAUTHORIZED);
					}
					else
					{
						account.setCompliance(Account.CONSTRAINT_VIOLATION);
					}
					//Get the attributes that are being changed by Account Enforcement
					AttributeValues atVals = account.getAttributes();
					// Set the AttributeChangeSet on Account
					generateAccountChanges(existingAccount,atVals);
					if(traceLogger.isLoggable(Level.DEBUG_MAX))
						traceLogger.text(Level.DEBUG_MAX, this, "fulfillComplianceEnforcement", account.getChanges().toString());
					//Modify account
					modifyResult = modifyAccount(owner, service, existingAccount, accountCompliance, CAAction);
					//Check for success
					if( (modifyResult.getSummary().equals("SF")) || (modifyResult.getSummary().equals("PE")) ) 
					{
						// SF and PE end the branch before any alert work; SS and SW go on to
						// create issues.
						return modifyResult;
					}
					
					try
					{
						String caID = GUIDGenerator.gInstance().guidString();
						AccountCompliance aCompliance = gcaa.getChanges().getAccountCompliance();
						AttributeChanges nonComplianceAttrChanges = aCompliance.getRequiredChanges();
						//Create Compliance Access Issues
						Collection complianceIssues = ComplianceIssueManager.getInstance().createComplianceIssues(account, nonComplianceAttrChanges, Long.parseLong(caID));
						// With no issues there is nothing to alert on, so the branch completes
						// with SS without starting the operation.
						if( ! (complianceIssues.isEmpty()) )
						{
							ServiceSearch svcSearch = new ServiceSearch();
							ServiceEntity svcEntity = svcSearch.lookup(service.getDistinguishedName());
							Object compAlertOperationArgs[] = new Object[5];
							compAlertOperationArgs[0] = account;
							compAlertOperationArgs[1] = complianceIssues;
							compAlertOperationArgs[2] = service;
							compAlertOperationArgs[3] = owner;
							compAlertOperationArgs[4] = caID;
							String alertName = "ComplianceAlert";
							Orchestrator sorch = new Orchestrator(svcEntity);
							sorch.executeOperation(alertName, compAlertOperationArgs, gencAlerCon);
							modifyResult = new ProcessResult(ProcessResult.STATUS_WAIT, "PE");
						}
						else
						{
							modifyResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SS");
						}
						return modifyResult;
					}
					catch(ITIMException itme)
					{
						modifyResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW");
						modifyResult.setDescription(itme.getLocalizedMessage());
						return modifyResult;
					}	

				default:
					// An action type outside the handled cases is rejected with an unchecked
					// exception instead of a result.
					throw new IllegalArgumentException();
			}
		}
		else if(accountEnforcement.getError() != null)
		{
			// With no action, an analysis error becomes a completed SW carrying its message.
			result = accountEnforcement.getError().getErrorMessage();
			modifyResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW");
			modifyResult.setDescription(result);
		}
		else
		{
			// With neither action nor error the result is SF, whereas enforceAccountCompliance
			// returns SW in the same case.
			modifyResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SF");
			modifyResult.setDescription("PolicyAnalysis returned null value, could not proceed with modify");
		}
		return modifyResult;
	}

	/**
	 * 
	 * @param accountEnforcement
	 * @param account
	 * @param owner
	 * @param service
	 * @return
	 * @throws RetryException
	 * @throws PolicyAnalysisException
	 */
	public ProcessResult enforceAccountCompliance(AccountEnforcement accountEnforcement, Account account, Person owner, Service service) throws RetryException, PolicyAnalysisException {

		String result = "";
		ProcessResult modifyResult = null;
	
		// The description carries only identifiers and names taken from the account, owner and
		// service, so the handler works without the Account object itself.
		AccountDescription accDes = new AccountDescription();
		accDes.setAccountDN(account.getDistinguishedName());
		accDes.setOwnerDN(account.getOwnerDN());
		accDes.setOwnerName(owner.getName());
		accDes.setServiceDN(account.getServiceDN());
		accDes.setServiceName(service.getName());
		accDes.setUid(account.getUserId());
		
		if(accountEnforcement.getAction() != null)
		{
			IAccountAction actEnf = accountEnforcement.getAction();
			//In the case of a forward; will forward on to the service
			FulfillAccountActionsHandler actionsHandler = new FulfillAccountActionsHandler(context.getProcessId(), context.getActivityId(), 1, false);
			modifyResult = actionsHandler.handleAccountAction(actEnf, accDes);
		}
		else if(accountEnforcement.getError() != null)
		{
			result = accountEnforcement.getError().getErrorMessage();
			modifyResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW");
			modifyResult.setDescription(result);
		}
		else
		{
			modifyResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW");
			modifyResult.setDescription("PolicyAnalysis returned null value");
		}
		return modifyResult;
	}

	/**
	 * Forwards one modification to RemoteServicesAdapter and, unless the result is SF or PE,
	 * reconciles compliance issues against the account's change set; RetryException and lookup
	 * failures become SF results instead of being thrown.
	 */
	private ProcessResult modifyAccount(Person owner, Service service,
									Account account, AccountCompliance accountCompliance, int CAAction)
	{
		ProcessResult modifyResult = null;
		Account modifiedAccount = null;
		RemoteServicesAdapter adapter = new RemoteServicesAdapter(context);
		try
		{
			//Get the old DN value before modify
			AccountSearch acctSearch = new AccountSearch();
			DistinguishedName oldDN = account.getDistinguishedName();
			// The stored entry is read before the modify so that the old name and the profile
			// category are the ones in place before a rename; if this lookup fails, the remote
			// modify is never attempted.
			AccountEntity aEntity = acctSearch.lookup(oldDN);
			String oldUid = ((Account)aEntity.getDirectoryObject()).getName();
			
			//Forward the account modification to the remote services adapter
			modifyResult = adapter.modifyAccount(owner, service, account, accountCompliance, CAAction);
			if( traceLogger.isLoggable(Level.DEBUG_MAX) ) {
				StringBuffer traceMsg = new StringBuffer("<MOD_ACCOUNT resultCode=");
				traceMsg.append(modifyResult.getSummary()).append(" resultDescription=").append(modifyResult.getDescription()).append(" owner=").append(owner.getName()).append(" service=").append(service.getName()).append(" account=").append(account.getName()).append(" />");
				traceLogger.text(Level.DEBUG_MAX, this, "fulfillComplianceEnforcement", traceMsg.toString());
			} // end if
			
			// The summary text is compared with equals(), so any SF or PE summary skips this block.
			if( !(modifyResult.getSummary().equals("SF")) && !(modifyResult.getSummary().equals("PE")) )
			{
				try
				{
					//Reconcile compliance issues against the changes made by the modify
					AttributeChanges attrChanges = account.getChanges();
					
					//Check if we have to move a WorkItem from one participant to another.
					AttributeChangeOperation uidChangeOp = account.getChanges().get("eruid");
					// Only accounts whose profile category is SystemUser and whose change set
					// holds an eruid operation take the rename path.
					String profileCategory = aEntity.getProfile().getCategory();
					if(profileCategory.equals("SystemUser") && uidChangeOp!=null)
					{
						Collection uidChanges = uidChangeOp.getChangeData();
						Iterator i = uidChanges.iterator();
						// If the change data holds no eruid value, uid stays empty and the new DN
						// gets an empty first value.
						String uid = "";
						while(i.hasNext())
						{
							AttributeValue uidAttrVal = (AttributeValue)i.next();
							if(uidAttrVal.getName().equals("eruid"))
							{
								uid = uidAttrVal.getString();
								break;
							}
						}
						
						//form the new DN based on the new userId
						StringBuffer tmpDN = new StringBuffer(oldDN.toString());
						// The first RDN value is swapped for the new uid: for eruid=abc,ou=x, '='
						// is at index 5 and ',' at 9, so replace(6, 9, "xyz") gives
						// eruid=xyz,ou=x. The DN must contain a comma after its first '=';
						// otherwise the range is invalid and replace throws.
						int replacefrom = tmpDN.indexOf("=");
						int replaceto = tmpDN.indexOf(",");
						tmpDN.replace(replacefrom+1, replaceto,uid);
						DistinguishedName newDN = new DistinguishedName(tmpDN.toString());
						
						//Call WorkItemManager service
						WorkItemManager.getInstance().changeParticipant( oldDN, newDN);
						
						//Move the compliance issues
						if(CAAction==3)
						{
							// Only when CAAction is 3 are issues moved and the account re-read
							// under the new DN, so that reconcile works on the renamed entry;
							// otherwise reconcile gets the passed account.
							ComplianceIssueManager.getInstance().moveIssue( oldDN, newDN, oldUid, uid );
							
							//Get the account entity under the new DN
							AccountEntity modifiedACE = acctSearch.lookup(newDN);
							modifiedAccount = (Account)modifiedACE.getDirectoryObject();
							account = modifiedAccount;
						}
						ComplianceIssueManager.getInstance().reconcileComplianceIssues(account, attrChanges);
					}
					else
					{
						ComplianceIssueManager.getInstance().reconcileComplianceIssues(account, attrChanges);
					}
				}
				catch(WorkflowExtensionException wee)
				{
					// A reconcile or participant-move failure downgrades the result to SW after
					// the remote modify has already happened.
					traceLogger.exception(Level.DEBUG_MIN, this, "reconcileComplianceIssues", wee);
					modifyResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW");
				}
				catch(WorkItemManagerException wime)
				{
					traceLogger.exception(Level.DEBUG_MIN, this, "reconcileComplianceIssues", wime);
					modifyResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW");
				}		
			}
		}
		catch(RetryException re)
		{
			// The adapter's RetryException is not rethrown; it becomes SF with its message and is
			// traced at DEBUG_MIN without a level check.
			modifyResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SF");
			modifyResult.setDescription(re.getLocalizedMessage());
			
			StringBuffer traceMsg = new StringBuffer("<MOD_ACCOUNT resultCode=");
			traceMsg.append(modifyResult.getSummary()).append(" resultDescription=").append(modifyResult.getDescription()).append(" owner=").append(owner.getName()).append(" service=").append(service.getName()).append(" account=").append(account.getName()).append(" />");
			traceLogger.text(Level.DEBUG_MIN, this, "fulfillComplianceEnforcement", traceMsg.toString());
		}
		catch(ModelCommunicationException mce)
		{
			traceLogger.exception(Level.DEBUG_MIN, this, "reconcileComplianceIssues", mce);
			// These lookup failures can happen before the modify or after a rename; either way the
			// result is SF with no description.
			modifyResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SF");
		}
		catch(ObjectNotFoundException onfe)
		{
			traceLogger.exception(Level.DEBUG_MIN, this, "reconcileComplianceIssues", onfe);
			modifyResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SF");
		}
		return modifyResult;
	}

	
	/**
	 * Writes the account to the local directory through its AccountEntity without contacting the
	 * target system; lookup and communication failures become SF with the exception message.
	 */
	private ProcessResult updateLocal(final Account account)
	{
		ProcessResult updateResult = new ProcessResult("SS", null, null);
		try
		{
			AccountEntity accountEntity = new AccountEntity(account);
			accountEntity.update();
		}
		catch (ObjectNotFoundException onfe)
		{
			updateResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SF");
			updateResult.setDescription(onfe.getLocalizedMessage());
		}
		catch (ModelCommunicationException mce)
		{
			//directory error
			updateResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SF");
			updateResult.setDescription(mce.getLocalizedMessage());
		}
		return updateResult;
	}
	
	/**
	 * Removes non-compliance issues if a successful compliant change is detected
	 * @param account
	 * @param attributeChanges
	 * @param complianceAlertOption
	 * @return ProcessResult
	 */
	private ProcessResult reconcileComplianceIssues(Account account, final AttributeChanges attributeChanges, final int complianceAlertOption)
	{
		// The stored entity is located first because its compliance issues are read after
		// reconciliation to decide whether the account can be reset.
		ProcessResult removeResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SS");
		Account accountFromACE = null;
		AccountEntity acctEntity = null;
		
		try
		{
			//We need to look up the AE and get the non-compliance characteristics
			AccountSearch acctSearch = new AccountSearch();
			
			//If account is Enroleaccount, do a searchByUserId
			if(account.isEnroleAccount())
			{
				// Accounts for which isEnroleAccount is true are found by tenant DN and user id
				// through SystemUserSearch, and the stored object replaces the passed account for
				// the reconcile call.
				DistinguishedName tenantDn = account.getTenantDN();
				SystemUserSearch sysUSrSrch = new SystemUserSearch();
				AccountEntity accEnroleEnt =
					sysUSrSrch.searchByUserID(tenantDn, account.getUserId());
				acctEntity = accEnroleEnt;
				account = (Account)acctEntity.getDirectoryObject();
				
			}
			else
			{
				acctEntity = acctSearch.lookup(account.getDistinguishedName());	
			}
			
			ComplianceIssueManager.getInstance().reconcileComplianceIssues(account, attributeChanges);
			
			Collection ci = acctEntity.getComplianceIssues();
			
			//if there are no compliance issues and we need to alert, reset the compliance of the account
			if((ci == null || ci.isEmpty()) && complianceAlertOption == 3)
			{
				//Get the repository version of the account and reset the compliance
				accountFromACE = (Account)acctEntity.getDirectoryObject();
				// Only with option 3 and no remaining issues is the stored copy, not the caller's
				// object, marked COMPLIANT and written locally.
				accountFromACE.setCompliance(Account.COMPLIANT);
				removeResult = updateLocal(accountFromACE);
			}
			removeResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SS");
		}
		catch(WorkflowExtensionException wee)
		{
			// Each failure gives SW with the same RESOLVE_COMPLIANCE_ISSUE_FAIL XML reason built
			// with no arguments; only this case is traced.
			traceLogger.exception(Level.DEBUG_MIN, this, "reconcileComplianceIssues", wee);
			final String _reason =
								XMLExceptionUtil.toXML(
									"com.ibm.itim.workflowextensions.RESOLVE_COMPLIANCE_ISSUE_FAIL",
									new String[] {});
			removeResult = new ProcessResult("SW", _reason, null);
		}
		catch(ObjectNotFoundException onfe)
		{
			final String _reason =
								XMLExceptionUtil.toXML(
									"com.ibm.itim.workflowextensions.RESOLVE_COMPLIANCE_ISSUE_FAIL",
									new String[] {});
			removeResult = new ProcessResult("SW", _reason, null);
		}
		catch(ModelCommunicationException mce)
		{
			final String _reason =
								XMLExceptionUtil.toXML(
									"com.ibm.itim.workflowextensions.RESOLVE_COMPLIANCE_ISSUE_FAIL",
									new String[] {});
			removeResult = new ProcessResult("SW", _reason, null);
		}
		return removeResult;
	}
	
	/** Removes all Non-Compliance Issues for this entity
	 * @param account
	 * @param CAAction
	 * @return ProcessResult.
	 */
	private ProcessResult removeComplianceIssues(final Account account, final int CAAction)
	{
		// Delegates to ComplianceIssueManager; only a WorkflowExtensionException is turned into
		// SW, using the same reason key as reconcileComplianceIssues.
		ProcessResult removeResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SS");
		try
		{
			ComplianceIssueManager.getInstance().removeComplianceIssues(account, CAAction);
		}
		catch(WorkflowExtensionException wee)
		{
			final String _reason =
								XMLExceptionUtil.toXML(
									"com.ibm.itim.workflowextensions.RESOLVE_COMPLIANCE_ISSUE_FAIL",
									new String[] {});
			removeResult = new ProcessResult("SW", _reason, null);
		}
		return removeResult;
	}
	
	/**
	 * This private method returns a user context or a workflow orchestration context
	 *
	 */
	private OrchestrationContext getOrchestrationContext() {
		AbstractOrchestrationContext orchContext;
		// Without an execution context, operations run under a user context built with null;
		// otherwise they are tied to the current process and activity ids.
		if (context == null) {
			orchContext = new UserOrchestrationContext(null);
			
		} else {
			orchContext = new WorkflowOrchestrationContext(context
					.getProcessId(), context.getActivityId());
					
		} 
		return orchContext;	
	}
	
	/**
	 * Applies the given attribute values to the existing account, adding missing ones and replacing changed ones.
	 * @param existingAccount
	 * @param attrValues
	 */
	private void generateAccountChanges(Account existingAccount, AttributeValues attrValues)
	{
		// Values from attrValues are merged into existingAccount through addAttribute and
		// setAttribute: missing names are added, unequal ones replaced, and attributes only on
		// existingAccount are kept. For example, existing {a=1, b=2} with new {b=3, c=4} gives
		// {a=1, b=3, c=4}; modifyAccount later reads this copy's getChanges.
		AttributeValues existingValues = existingAccount.getAttributes();
		AttributeValueIterator i = attrValues.iterator();

		while ( i.hasNext() )
		{
			AttributeValue newAcctAttrVal = i.next();
			String attrName = newAcctAttrVal.getName();
			AttributeValue existingAttrVal = existingValues.get(attrName);
			
			//Add new attribute
			if(existingAttrVal == null)
			{
				existingAccount.addAttribute(newAcctAttrVal);
			}
			else if( ! (existingAttrVal.equals(newAcctAttrVal)) )
			{
				existingAccount.setAttribute(newAcctAttrVal);
			}
		}	
	}	
	
}
