package com.ibm.itim.workflowextensions;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.AccountTable;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.AbstractOrchestrationContext;
import com.ibm.itim.orchestration.OrchestrationContext;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.UserOrchestrationContext;
import com.ibm.itim.orchestration.workflow.WorkflowOrchestrationContext;
import com.ibm.itim.policy.dynanalysis.AccountAuthority;
import com.ibm.itim.policy.dynanalysis.AccountCompliance;
import com.ibm.itim.policy.dynanalysis.AccountEnforcement;
import com.ibm.itim.policy.dynanalysis.AnalysisError;
import com.ibm.itim.policy.dynanalysis.ComplianceAlertOption;
import com.ibm.itim.policy.dynanalysis.ManualAccountActionAnalysis;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisException;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.XMLExceptionUtil;
import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.workflow.engine.RetryException;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.ProcessType;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.standard.PasswordHistoryItem;
import com.ibm.profiling.ProfilingEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** 
 * Workflow extensions for account operations.
 */
public  class AccountExtensions {
	
	/**
	 * Logger
	 */
	private static final String CLASS_NAME =AccountExtensions.class.getName();
	/**
	 * Profiling output goes to a separate "profiling." category logger. Several methods gate it on
	 * traceLogger's level rather than on this logger's own level.
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(AccountExtensions.class);
    private static final PDLogger profilingTraceLogger = JLogUtil.getTraceLoggerByCategory("profiling."+CLASS_NAME);
    
    // Constants for service prerequisite library
	public static final String MISSING_PREREQUISITE = 
		"com.ibm.itim.workflowextensions.MissingPrerequisite";
	/**
	 * Message key used when a delete is refused because the owner still holds an account on a
	 * service that depends on this one.
	 */
	public static final String PREREQUISITE_ACCOUNT = 
		"com.ibm.itim.workflowextensions.PrerequisiteAccount";
	/**
	 * Message key used when a restore is refused because an account on a prerequisite service has
	 * status 1.
	 */
	public static final String MISSING_PREREQ_RESTORE = 
			"com.ibm.itim.workflowextensions.MissingPrereqRestore";
	/**
	 * Message key used when a suspend is refused because an account on a dependent service has
	 * status 0.
	 */
	public static final String PREREQ_ACCOUNT_SUSPEND = 
			"com.ibm.itim.workflowextensions.PrereqAccountSuspend";
	/**
	 * Current workflow execution context.
	 */
	private ExecutionContext ctx = null;

	
	/**
	 * No-arg constructor
	 */
	public AccountExtensions() {}
	
	/**
	 * Constructor
	 *
	 * @param ctx The workflow execution context for the current workflow
	 */
	public AccountExtensions(ExecutionContext ctx) {
		// A null context is allowed and means "not running inside a workflow".
		// getOrchestrationContext and the adapters then fall back to a user context.
		this.setContext(ctx);		
	}

	/**
	 * Sets the workflow context for this <code>AccountExtensions</code> instance.
	 *
	 * @param ctx The workflow execution context for the current workflow
	 */
	public void setContext(ExecutionContext ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * Creates an orchestration context based on whether the current operation 
	 * is part of a workflow.
	 * 
	 * @return the orchestration context for the current operation
	 */
	private OrchestrationContext getOrchestrationContext() {
		// Use a valid orchestration context
		AbstractOrchestrationContext returnValue=null;
		// With no workflow context, orchestration runs under a user context. Otherwise it is tied
		// to the current process and activity ids, so any operations it spawns belong to this
		// workflow step.
		if (this.ctx == null) {
			// not in a workflow context
			returnValue = new UserOrchestrationContext(null);
			} 
		else {
			returnValue = new WorkflowOrchestrationContext(ctx.getProcessId(),
					ctx.getActivityId());
		}
		return returnValue;
	}

	
	/**
     * Create an account on the virtual resource.
     * @param owner owner of the account to be created.
     * @param service service with which the account is to be created.
     * @param account account to be created.
     *
     * @return ProcessResult Operation success or failure and error information.
     * @throws RetryException
     */
	public  ProcessResult createAccount45(Person owner, Service service, Account account)
		throws RetryException {
		ProcessResult returnValue=null;
		try{
		   // Check order: prerequisites first, then the password history, then the remote add. A
		   // missing prerequisite returns before anything is written to the account or sent to the
		   // adapter.
		   ProfilingEvent prof = new ProfilingEvent(this, "createAccount()->prerequisites");
			prof.start();
			try {
				ServiceEntity svcEntity = ServiceEntity.create(service);
				// An empty prerequisite list skips the owner's account search entirely.
				Collection prereq = svcEntity.getPrerequisites();
				if (prereq.size() > 0) {
					Collection <AccountEntity> userAccts = new AccountSearch().searchByOwner(owner.getDistinguishedName());
					// Membership test relies on ServiceEntity equality and hashing. Two entities
					// for the same service must compare equal for a prerequisite to count as
					// satisfied.
					HashSet<ServiceEntity> userServices = new HashSet<ServiceEntity>(userAccts.size());
					for (AccountEntity userAcct : userAccts)
					{
						userServices.add(userAcct.getService());
					}

					for (ServiceEntity preService : (Collection<ServiceEntity>)prereq)
					{
						// Only the first missing prerequisite is reported; its name is the single
						// message parameter. The finally block below still closes the profiling
						// event on this early return.
						if (!userServices.contains(preService))
						{
							Service preServiceData = (Service) preService.getDirectoryObject();
							String[] paramss = { preServiceData.getName() };

							returnValue = new ProcessResult("SF",
									XMLExceptionUtil.toXML(MISSING_PREREQUISITE, paramss), null);
							
							return returnValue;
						}
					}
				}
			} finally {
				prof.end();
				if (traceLogger.isLoggable(Level.DEBUG_MAX))
					profilingTraceLogger.text(Level.DEBUG_MAX, this, "createAccount", prof.toString());
			}
			
			prof = new ProfilingEvent(this, "createAccount()->mediator.add()");
			prof.start();
			try {
				//Building Historic Password
				AttributeValue pwdAV = null;
				// Any failure reading the password attribute is only traced. The account is then
				// created without a history entry rather than failing the request.
				try {
					pwdAV = account.getAttribute("erpassword");
				} catch (Exception e) {
					traceLogger.text(Level.DEBUG_MIN, this, "createAccount", "Exception getting password attribute from account during AccountExtensions.createAccount().");
					pwdAV = null;
				}
				if(pwdAV != null){
					// The stored value is encrypted, so it is decrypted before hashing. The
					// history item keeps the hash of the plaintext and the hash of its
					// byte-reversed form. For example, bytes "abc" give hash("abc") and
					// hash("cba"). An empty password yields two zero-length arrays, and the loop
					// does not run.
					byte [] encryptBytes = pwdAV.getBytes();
					byte [] plainBytes = EncryptionManager.getInstance().decrypt(encryptBytes);
					byte [] plainRBar = new byte[plainBytes.length];

					for(int i=0;i<plainBytes.length;i++){
						plainRBar[i]=plainBytes[plainBytes.length-i-1];
					}

					byte [] hashPass = EncryptionManager.getInstance().hash(plainBytes);
					byte [] hashPassRBar = EncryptionManager.getInstance().hash(plainRBar);
					account.addHistoricalPassword(new PasswordHistoryItem(hashPass,hashPassRBar));
				}

				//Launching remoted account creation
				RemoteServicesAdapter mediator = new RemoteServicesAdapter(this.ctx);
				// No compliance context is passed, and the action is -1: this variant sends the
				// add without any compliance evaluation.
				ProcessResult createdResult = mediator.createAccount(owner, service, account,null,-1);
				traceLogger.text(Level.DEBUG_MAX, this,
						"createAccount",
						"<ADD_ACCOUNT resultCode="+createdResult.getSummary() + " resultDescription="+createdResult.getDescription() + " owner="+owner.getName() + " service="+service.getName() + " account="+account.getName() +" />" );
				returnValue= createdResult;
			} finally {
				prof.end();
				profilingTraceLogger.text(Level.DEBUG_MAX, this, "createAccount", prof.toString());
			}
		}	catch (ITIMException e) {
				returnValue=ExceptionUtil.constructResult(e);
			}
		return returnValue;
     }

	/**
     * Create an account on the virtual resource.
     * Gather the account compliance state and pass this with create request
     * @param owner owner of the account to be created.
     * @param service service with which the account is to be created.
     * @param account account to be created.
     *
     * @return ProcessResult Operation success or failure and error information.
     * @throws RetryException
     */
	public  ProcessResult createAccount(Person owner, Service service, Account account)
			throws RetryException {
		ProcessResult returnValue=null;
		try{
			   // Unlike createAccount45, the compliance check below runs before the prerequisite
			   // check. A disallowed account is therefore refused even when prerequisites are
			   // missing. The profiling event started here is only ended in the finally of the
			   // prerequisite block, so an early return from the compliance branch leaves it open.
			   ProfilingEvent prof = new ProfilingEvent(this, "createAccount()->prerequisites");
				prof.start();
					ServiceEntity svcEntity = ServiceEntity.create(service);
					PersonEntity persoEntity= new PersonEntity(owner);
					AttributeValues attrVals=account.getAttributes();
	
					// Both values come from the service. serviceEnforcementLevel is the raw alert
					// setting, with -1 as the default. nonComplianceAction may be adjusted by
					// resolveServiceEnforcement for level 3, and is -1 if policy analysis fails.
					int serviceEnforcementLevel= ComplianceAlertOption.getComplianceAlertSetting( service, -1);
					int nonComplianceAction= resolveServiceEnforcement(service);
					AccountCompliance acctComplianceContext=
						AccountAuthority.evaluateCompliance( svcEntity, persoEntity, attrVals);
					// Compliance states 1 and 2 (non-compliant, disallowed) combined with an
					// enforcement level of 1 or 2 refuse the create before the adapter is called.
					// The result carries status 2 and summary SF.
					if ( (acctComplianceContext.getComplianceState()== AccountCompliance.COMPLIANCE_STATE.DISALLOWED ||
							acctComplianceContext.getComplianceState()== AccountCompliance.COMPLIANCE_STATE.NON_COMPLIANT) &&
						(serviceEnforcementLevel == 2 ||
						serviceEnforcementLevel== 1))
					{	
						// account is non compliant and service policy trust level indicate
						// to not perform enforcement
						Object[] paramss = { service.getName() };
						// The log method name passed here differs from this method's name. The
						// message key is the one shared with modifyAccount.
						SystemLog.getInstance().logInformation(this,"createAccount46","com.ibm.itim.workflowextensions.CREATE_ACCOUNT_IS_DISALLOWED",paramss);
						String errMsg= XMLExceptionUtil.toXML("com.ibm.itim.workflowextensions.CREATE_ACCOUNT_IS_DISALLOWED", paramss );
						return new ProcessResult(ProcessResult.STATUS_COMPLETE,
								"SF", errMsg, null );
					}
					try
					{ 
						// Same prerequisite rule as createAccount45. The first prerequisite
						// service with no account owned by this person fails the request with its
						// name.
						Collection prereq = svcEntity.getPrerequisites();
						if (prereq.size() > 0) {
							Collection <AccountEntity> userAccts = new AccountSearch().searchByOwner(owner.getDistinguishedName());
							HashSet<ServiceEntity> userServices = new HashSet<ServiceEntity>(userAccts.size());
							for (AccountEntity userAcct : userAccts)
							{
								userServices.add(userAcct.getService());
							}
	
							for (ServiceEntity preService : (Collection<ServiceEntity>)prereq)
							{
								if (!userServices.contains(preService))
								{
									Service preServiceData = (Service) preService.getDirectoryObject();
									String[] paramss = { preServiceData.getName() };
	
									returnValue = new ProcessResult("SF",
											XMLExceptionUtil.toXML(MISSING_PREREQUISITE, paramss), null);
									
									return returnValue;
								}
							}
						}
					} finally {
						prof.end();
						profilingTraceLogger.text(Level.DEBUG_MAX, this, "createAccount", prof.toString());
					}
					
					prof = new ProfilingEvent(this, "createAccount()->mediator.add()");
					prof.start();
					
					try {
						//Building Historic Password
						AttributeValue pwdAV = null;
						try {
							pwdAV = account.getAttribute("erpassword");
						}
						catch (Exception e) {
							traceLogger.text(Level.DEBUG_MAX, this, "createAccount", "Exception getting password attribute from account during AccountExtensions.createAccount().");
							pwdAV = null;
						}					
						if(pwdAV != null){
							// The decrypted bytes go through a String and back using the platform
							// default charset before hashing. The history item therefore reflects
							// the re-encoded bytes: hash(p) and hash(reverse(p)), e.g. "abc" and
							// "cba".
							String passwordAttr= new String(EncryptionManager.getInstance().decrypt(pwdAV.getBytes()));
			
							byte [] plainBytes = passwordAttr.getBytes();
							byte [] plainRBar = new byte[plainBytes.length];
							for(int i=0;i<plainBytes.length;i++){
								plainRBar[i]=plainBytes[plainBytes.length-i-1];
							}
		
							byte [] hashPass = EncryptionManager.getInstance().hash(plainBytes);
							byte [] hashPassRBar = EncryptionManager.getInstance().hash(plainRBar);
							account.addHistoricalPassword(new PasswordHistoryItem(hashPass,hashPassRBar));
						}
					
						//Launching remoted account creation
						RemoteServicesAdapter mediator = new RemoteServicesAdapter(this.ctx);
						// The compliance context and resolved action travel with the add, so the
						// adapter side also knows the evaluated state.
						ProcessResult createdResult = mediator.createAccount(owner, service, account,
								acctComplianceContext,nonComplianceAction);
						if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
							traceLogger.text(Level.DEBUG_MAX, this,
									"createAccount",
									"<ADD_ACCOUNT resultCode=" + createdResult.getSummary() +
									" resultDescription=" + createdResult.getDescription() +
									" owner=" + owner.getName() +
									" service=" + service.getName() +
									" account=" + account.getName() +" />" );
						}
						// SF (failed) and PE (pending) results are returned untouched. Enforcement
						// only runs once the account is known to exist.
						if(createdResult.getSummary().equals("SF") ||
								createdResult.getSummary().equals("PE"))
						{	// creation failed or is still pending
							return createdResult;
						}
						// A compliant account (state 0) needs no enforcement. This is the normal
						// success exit.
						if (acctComplianceContext.getComplianceState() == AccountCompliance.COMPLIANCE_STATE.COMPLIANT)
						// account is compliant, no enforcement needed
						{
							return createdResult;
						}
						String uid = account.getUserId();
						// Fetch the account currently created for enforcement and/or warning level 
						SearchResults results = getNewlyCreatedAccount(service, uid);
						SearchResultsIterator iterator = 	results.iterator();
						AccountEntity accountEntity = (AccountEntity) iterator.next();
						Account acc = (Account) accountEntity.getDirectoryObject();
						// compliance state of the created account
						int complianceStateAccount = ((Account)accountEntity.getDirectoryObject()).getCompliance();
						AccountEnforcement acctComplianceEnforcement = new AccountEnforcement();			
						// An action of -1 means mark-only enforcement. It is passed to
						// analyzeEnforcement as 0, and the final summary is forced to SW below.
						if(nonComplianceAction ==((-1)))
						{// service is on Mark Enforcement non-compliance action	
							acctComplianceEnforcement = AccountAuthority.analyzeEnforcement(0, 
									complianceStateAccount, acctComplianceContext);
						}else
						{// service has its on enforcement 				
							acctComplianceEnforcement = AccountAuthority.analyzeEnforcement(nonComplianceAction, 
							complianceStateAccount, acctComplianceContext);
						}
						PolicyFulfillmentAdapter policyEnforcement= new PolicyFulfillmentAdapter(this.ctx);
						ProcessResult enforceResult= policyEnforcement.enforceAccountCompliance(
								acctComplianceEnforcement, acc,owner, service);
						if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
							traceLogger.text(Level.DEBUG_MAX, this,
									"createAccount",
									"<Fulfillment result=" +enforceResult.getSummary()+" />");						
						}
						// Only SW or SF from enforcement override the creation summary. An SS
						// enforcement leaves it unchanged. The descriptions are concatenated with
						// no separator.
						if (enforceResult.getSummary().equals("SW") ||
								enforceResult.getSummary().equals("SF"))
						{
							createdResult.setSummary(enforceResult.getSummary());
						}
						createdResult.setDescription(createdResult.getDescription() + enforceResult.getDescription());
						// The forced SW is applied after the override above, so for action -1 the
						// summary is SW even if enforcement reported SF.
						if(nonComplianceAction ==((-1)))
						{
							// service is on Mark Enforcement non-compliance action
							createdResult.setSummary("SW");
						}
						// This suffix is appended on every path that reaches this point, not only
						// for action -1.
						createdResult.setDescription(createdResult.getDescription() + "Use Mark enforcement Level");
						returnValue= createdResult;
	
					} finally {
						prof.end();
						profilingTraceLogger.text(Level.DEBUG_MAX, this, "createAccount", prof.toString());
					}
				} catch (ITIMException e) {
					returnValue=ExceptionUtil.constructResult(e);
				}
			return returnValue;
	     }
	
	/**
     * Modify an account on the virtual resource.
     *
     * @param owner owner of the account to be modified.
     * @param service service with which the account is to be modified
     * @param account account to be modified.
     *
     * @return ProcessResult Operation success or failure and error information.
     * @throws RetryException
    */ 
	public ProcessResult modifyAccount45(Person owner, Service service, Account account)
		throws RetryException {
		ProcessResult returnValue=null;
		ProfilingEvent prof = new ProfilingEvent(this, "modifyAccount()->mediator.modify()");
		prof.start();
		try{
		RemoteServicesAdapter mediator = new RemoteServicesAdapter(this.ctx);
		// The 4.5-style modify passes no compliance context and action -1, so no compliance
		// evaluation happens here. Exceptions other than RetryException propagate to the caller.
		ProcessResult modifyResult = mediator.modifyAccount(owner, service, account,null,-1);
		returnValue= modifyResult;
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
		traceLogger.text(Level.DEBUG_MAX, this,
				"modifyAccount",
				"<MOD_ACCOUNT resultCode="+modifyResult.getSummary()+ " resultDescription="+modifyResult.getDescription()+ " owner="+owner.getName()+ " service="+service.getName()+ " account="+account.getName()+ " attributevalues="+account.getAttributes().toString()+" />" );
		}
		finally {
			prof.end();
			
			if (traceLogger.isLoggable(Level.DEBUG_MAX))
				profilingTraceLogger.text(Level.DEBUG_MAX, this, "modifyAccount", prof.toString());
		}

		return returnValue;
	}

	/**
     * Modify an account on the virtual resource.
     *
     * @param owner owner of the account to be modified.
     * @param service service with which the account is to be modified
     * @param account account to be modified.
     *
     * @return ProcessResult Operation success or failure and error information.
     * @throws RetryException
    */ 
public ProcessResult modifyAccount(Person owner, Service service, Account account)
		throws RetryException, WorkflowExtensionException {
		ProcessResult returnValue=null;
		ProfilingEvent prof = new ProfilingEvent(this, "modifyAccount46()->mediator.modify()");
		prof.start();
		ProcessResult result=null;
		try{
		AttributeValues tobeModified=account.getAttributes();
		DistinguishedName svcDN=service.getDistinguishedName();
		ServiceSearch svcSearch= new ServiceSearch();
		AccountSearch acctSearch= new AccountSearch();
		try{
			// The service and the existing account are both looked up from the directory. A
			// missing one ends in the ObjectNotFoundException branch with an SF result.
			ServiceEntity serviceEntity= svcSearch.lookup(svcDN);
			PersonEntity persoEntity= new PersonEntity(owner);
			AccountEntity acctEntity= acctSearch.lookup(account.getDistinguishedName());
	
			int serviceEnforcementLevel= ComplianceAlertOption.getComplianceAlertSetting( service, -1);
			int nonComplianceAction= resolveServiceEnforcement(service);
			AccountCompliance acctComplianceContext=
				AccountAuthority.evaluateCompliance( serviceEntity, persoEntity, tobeModified);
			// Modify is refused for states 1 or 2 under a stricter rule than create: an action of
			// 2 also refuses it, in addition to enforcement levels 1 and 2.
			if ( (acctComplianceContext.getComplianceState()== AccountCompliance.COMPLIANCE_STATE.DISALLOWED ||
				acctComplianceContext.getComplianceState()== AccountCompliance.COMPLIANCE_STATE.NON_COMPLIANT) &&
				(serviceEnforcementLevel==2 ||
				serviceEnforcementLevel==1 || 
				nonComplianceAction==2 ))
			{	// account is non compliant and service policy trust level indicate
				// to disallow the operation
				Object[] paramss = { service.getName() };
				// Reuses the create message key, so the logged and returned text is the
				// create-disallowed message.
				SystemLog.getInstance().logInformation(this,"modifyAccount","com.ibm.itim.workflowextensions.CREATE_ACCOUNT_IS_DISALLOWED",paramss);
				String errMsg= XMLExceptionUtil.toXML("com.ibm.itim.workflowextensions.CREATE_ACCOUNT_IS_DISALLOWED", paramss );
				return new ProcessResult(ProcessResult.STATUS_COMPLETE,
						"SF", errMsg, null );
			}
			// The stored compliance value of the existing account, not of the requested changes,
			// is compared against the new evaluation.
			int complianceStateAccount = ((Account)acctEntity.getDirectoryObject()).getCompliance();
			AccountEnforcement acctComplianceEnforcement = AccountAuthority.analyzeEnforcement(nonComplianceAction, 
					complianceStateAccount, acctComplianceContext);    
			if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX , this,
					"modifyAccount",
					"<account=" +account.getName()+"Compliance="+acctComplianceEnforcement.toString()+" />");
			PolicyFulfillmentAdapter policyEnforcement= new PolicyFulfillmentAdapter(this.ctx);
			// Fulfillment applies the requested modification together with enforcement. Its result
			// is returned as is.
			result= policyEnforcement.fulfillComplianceEnforcement(
					acctComplianceEnforcement, owner, service, account, acctComplianceContext, 
					nonComplianceAction);
			returnValue= result;
		}catch (PolicyAnalysisException pae) {
			result=new ProcessResult("SF");
			result.setDescription(pae.getLocalizedMessage());
			returnValue= result;
		}catch (ModelCommunicationException mce) {
			result=new ProcessResult("SF");
			result.setDescription(mce.getLocalizedMessage());
			returnValue= result;
		}catch (ObjectNotFoundException onfe) {
			result=new ProcessResult("SF");
			result.setDescription(onfe.getLocalizedMessage());
			returnValue= result;
		} catch (ModelIntegrityException e) {
			result=new ProcessResult("SF");
			result.setDescription(e.getLocalizedMessage());
			returnValue= result;
		}		
		}
		finally {
			prof.end();
			if (traceLogger.isLoggable(Level.DEBUG_MAX))
				profilingTraceLogger.text(Level.DEBUG_MAX, this, "modifyAccount", prof.toString());
		}
		return returnValue;
	}


    /**
     * Assigns an existing account to a new owner and checks the account's compliance.
     * If not logged into a workflow, ctx will be null
     * @param newOwner the new owner of the account
     * @param account  the account to be adopted
     *
     * @return ProcessResult Operation success or failure and error information.
     * @throws RetryException
     */
	public  ProcessResult adoptAccount(Person newOwner, Account account)
			throws RetryException
	{
		ProcessResult returnValue=null;
        final String methodName = "adoptAccount";
        try {

        	AccountEntity accountEntity = new AccountEntity(account);
            PersonEntity newOwnerEntity = new PersonEntity(newOwner);

            if (traceLogger.isLoggable(Level.DEBUG_MAX))
            {
                traceText(methodName, "Attempting to adopt account " + accountEntity.getDistinguishedName()
                		+ " for owner " + newOwnerEntity.getDistinguishedName());
            }

    		// Ownership is changed first. Compliance is then evaluated against the new owner, so a
    		// non-compliant adoption is enforced after the fact rather than prevented.
    		accountEntity.adopt(newOwnerEntity);
    		returnValue=checkAccountCompliance(newOwnerEntity, accountEntity);
            
            
        } catch (ModelCommunicationException e) {
            traceException(methodName, e, "");
            returnValue=ExceptionUtil.constructResult(e);
        } catch (ModelIntegrityException e) {
            traceException(methodName, e, "");
            returnValue=ExceptionUtil.constructResult(e);
        } catch (AuthorizationException e) {
            traceException(methodName, e, "");
            returnValue=ExceptionUtil.constructResult(e);
        } catch (ApplicationException e) {
            traceException(methodName, e, "");
            returnValue=ExceptionUtil.constructResult(e);
        }
        
        return returnValue;
    }	

    
    /**
     * Maps compliance state to a result. 0 gives SS. 1 and 2 go through policy fulfillment. 3
     * gives SF with the analysis error only traced. Any other value leaves the result null.
     */
    private ProcessResult checkAccountCompliance(PersonEntity newOwnerEntity,
    		AccountEntity accountEntity) throws AuthorizationException, ApplicationException, RetryException
    {
    	final String methodName = "checkAccountCompliance";
    	ProcessResult returnValue=null;
    	ProcessResult result=null;
        try {
	        ServiceEntity serviceEntity = accountEntity.getService();
	        AttributeValues attributeValues = accountEntity.getDirectoryObject().getAttributes();
	        AccountCompliance compliance = AccountAuthority.evaluateCompliance(serviceEntity, newOwnerEntity, attributeValues);
	        switch (compliance.getComplianceState())
	        {
	            case AccountCompliance.COMPLIANCE_STATE.COMPLIANT :
	            {
	                traceText(methodName, "Account compliance state is COMPLIANT");
	                result= new ProcessResult("SS", 
	                        null, null);
	            }
	            break;
	            case AccountCompliance.COMPLIANCE_STATE.NON_COMPLIANT :
	            {
	                traceText(methodName, "Account compliance state is NON_COMPLIANT.  Enforcing policy.");
	                result= doPolicyFulfillment(compliance, newOwnerEntity, serviceEntity, accountEntity);
	            }
				break;
	            case AccountCompliance.COMPLIANCE_STATE.DISALLOWED :
	            {
	                traceText(methodName, "Account compliance state is DISALLOWED.  Enforcing policy.");
	                result= doPolicyFulfillment(compliance, newOwnerEntity, serviceEntity, accountEntity);
	            }
	            break;
	            case AccountCompliance.COMPLIANCE_STATE.ERROR :
	            {
	                // State 3 is expected to carry an AnalysisError; its message is only traced
	                // and is not put in the result.
	                AnalysisError error = compliance.getAnalysisError();
	                String errorMsg = error.getErrorMessage();
	                traceText(methodName, "Account compliance state is ERROR: " + errorMsg);
	                result= new ProcessResult("SF", null, null );
	            }
	            break;
	            default :
	            {
	                //This shouldn't be possible, but cover the case anyway.
	                traceText(methodName, "Account compliance is not a valid compliance state!");
	            }
	            break;
	        }
			returnValue=result;
        } catch (PolicyAnalysisException e) {
            traceException(methodName, e, "");
            returnValue=ExceptionUtil.constructResult(e);
        } catch (ModelCommunicationException e) {
            traceException(methodName, e, "");
            returnValue=ExceptionUtil.constructResult(e);
        } catch (ObjectNotFoundException e) {
            traceException(methodName, e, "");
            returnValue=ExceptionUtil.constructResult(e);
        } catch (ModelIntegrityException e) {
            traceException(methodName, e, "");
            returnValue=ExceptionUtil.constructResult(e);
        }
        return returnValue;
    }
    
    /**
     * Enforcement is recomputed from the owner, service and account entities rather than from the
     * compliance object passed in.
     */
    private ProcessResult doPolicyFulfillment(AccountCompliance compliance, PersonEntity newOwnerEntity,
    		ServiceEntity serviceEntity, AccountEntity accountEntity) throws RetryException {
        final String methodName = "doPolicyFulfillment";
        ProcessResult result=null;
        ProcessResult returnValue=null;
        try {
            // Any PolicyAnalysisException, WorkflowExtensionException or ModelIntegrityException
            // becomes a failure result. RetryException still propagates.
            AccountEnforcement enforcement = AccountAuthority.analyzeEnforcement(newOwnerEntity, serviceEntity, accountEntity);
            
            Person owner = (Person)newOwnerEntity.getDirectoryObject();
            Service service = (Service)serviceEntity.getDirectoryObject();
            Account account = (Account)accountEntity.getDirectoryObject();
            
            resolveServiceEnforcement(service);
            
            PolicyFulfillmentAdapter policyEnforcement= new PolicyFulfillmentAdapter(this.ctx);
			result= policyEnforcement.enforceAccountCompliance(enforcement, account, owner, service);
			returnValue=result;
			
        } catch (PolicyAnalysisException e) {
            traceException(methodName, e, "");
            returnValue=ExceptionUtil.constructResult(e);
        } catch (WorkflowExtensionException e) {
            traceException(methodName, e, "");
            returnValue=ExceptionUtil.constructResult(e);
        } catch (ModelIntegrityException e) {
            traceException(methodName, e, "");
            returnValue=ExceptionUtil.constructResult(e);
        }
        return returnValue;
    }

    /**
     * Writes a debug trace line for the given method.
     *
     * @param methodName name of the method the text belongs to.
     * @param debugText text to be traced.
     */
    private void traceText(String methodName, String debugText)
    {
        if (traceLogger.isLoggable(Level.DEBUG_MAX))
            traceLogger.text(Level.DEBUG_MAX, this, methodName, debugText);
    }

    /**
     * Logs the error message for the exception caught.
     *
     * @param methodName methodName of the method call for which the exception is caught.
     * @param e the exception caught.
     * @param additionalInfo additional information that is needed to identify specific details for the error.
     */
    private void traceException(String methodName, Exception e, String additionalInfo)
    {
        // A null additionalInfo is logged as an empty string.
        traceLogger.exception(Level.DEBUG_MIN, this, methodName, e, additionalInfo==null ? "" : additionalInfo);
    }

	/**
	 * Method to delete a particular account. Fails if the owner still has
	 * accounts on services that depend on this account's service.
     *
     * @param account account to be deleted.
	 * @throws RetryException 
	 */
	public ProcessResult deleteAccount(Account account)
	throws RetryException {
        ProcessResult returnValue=null;
		try {

            AccountEntity accountEntity = new AccountEntity(account);
            ServiceEntity serviceEntity = accountEntity.getService();

            Service service = (Service) serviceEntity.getDirectoryObject();
            PersonEntity ownerEntity=accountEntity.getOwner();
            // An account whose owner no longer exists gives a null owner. The prerequisite check
            // is skipped and the adapter is called with owner null.
            Person owner = ownerEntity==null? null:(Person) ownerEntity.getDirectoryObject();
            Vector CIDNs= new Vector();
            
            if ((ownerEntity == null) && traceLogger.isLoggable(Level.DEBUG_MAX))
			{
    			traceLogger.text(Level.DEBUG_MAX, this, "deleteAccount", "Skipping service " +
    						"pre-requisite check as owner of " +
    						account + " is deleted!");
			}
		
    		if (ownerEntity != null)
    		{
    			ProfilingEvent prof = new ProfilingEvent(this, "deleteAccount()->prerequisites");
    			prof.start();
    
    			try {
    				// For each service that depends on this account's service, every account of
    				// the owner is scanned. Any match refuses the delete and names the dependent
    				// service. Account status is not considered, unlike the suspend check.
    				Collection <AccountEntity> userAccts = new AccountSearch().searchByOwner(owner.getDistinguishedName());
    				Iterator acctIter = userAccts.iterator();
					ServiceSearch svcSearch= new ServiceSearch();
					SearchResults svcs= svcSearch.getDependantServices(service.getDistinguishedName());
    				SearchResultsIterator iterate= svcs.iterator();
    				while (iterate.hasNext())
    				{
    					serviceEntity= (ServiceEntity)iterate.next();
    					while (acctIter.hasNext())
    					{
    						AccountEntity acctEntity = (AccountEntity)acctIter.next();
    						if (serviceEntity.equals(acctEntity.getService()))
    						{
            	      			String[] params = new String[] {serviceEntity.getDirectoryObject().getName()};
            	                return new ProcessResult("SF", 
            	                        XMLExceptionUtil.toXML(PREREQUISITE_ACCOUNT, params), null);
    						} 
    					}
    					// The inner loop exhausts the iterator, so a fresh one is needed for the
    					// next dependent service. Without this, only the first dependent service
    					// would be checked.
    					acctIter = userAccts.iterator();
    				}
    			} finally {
    				prof.end();
    
    				if (traceLogger.isLoggable(Level.DEBUG_MAX))
    					profilingTraceLogger.text(Level.DEBUG_MAX, this, "deleteAccount", prof.toString());
    			}
    		}
			
            Collection CIs=new Vector();
            try
			{
				// Distinguished names of the account's compliance issues are collected so the
				// adapter and the cleanup below can refer to them.
				CIs = accountEntity.getComplianceIssues();
				if(CIs.size() > 0)
	            { 	
	                Iterator iter = CIs.iterator();
	                
	                while (iter.hasNext()) 
	                {
	                	CIDNs.add(((DirectoryObjectEntity)iter.next()).getDistinguishedName());
	                }
	            }
			} catch (ObjectNotFoundException onfe)
			{
				// compliance issue not found, finish without calling the adapter
				returnValue = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SS");
				// If a compliance issue cannot be found, the method returns SS with status 2 and
				// the adapter is never called, so the account is not deleted by this call.
				return returnValue;
			} 
            
            RemoteServicesAdapter mediator = new RemoteServicesAdapter(this.ctx);
            ProcessResult deleteResult = mediator.deleteAccount(owner, service, account, CIDNs);
            if (traceLogger.isLoggable(Level.DEBUG_MAX))
                traceLogger.text(Level.DEBUG_MAX, this,
                        "deleteAccount",
                        "<DEL_ACCOUNT "+
                        "resultCode="+deleteResult.getSummary()+ " "+
                        "resultDescription="+deleteResult.getDescription()+ " "+
                        "owner=" + (owner == null ?
                        		"none" :
                        		owner.getName()) + " "+
                        "service="+service.getName()+ " "+
                        "account="+account.getName()+" />" );
            // Compliance issues are removed only when the delete was neither SF nor PE. A pending
            // delete keeps them until a later completion.
            if (!deleteResult.getSummary().equals("SF") &&
            		!deleteResult.getSummary().equals("PE"))
            {
                // Only remove the CI's if the operation was successful!
                if(CIs.size() > 0)
                    {
                    	DistinguishedName tenantDN = account.getTenantDN();
                        // Issues are removed under the account's tenant. The null first argument
                        // is passed as is.
                        ComplianceIssueManager.getInstance().removeCorrectedComplianceIssues(null, CIDNs, tenantDN );
                    }
            }
            returnValue= deleteResult;
			} catch (ITIMException e) {
			returnValue=ExceptionUtil.constructResult(e);
		}
			return returnValue;
	}
	
	/**
	 * This is a template method for suspending a particular account.
     *
     * @param account
	 * @return <code>ProcessResult</code> SUCCESS or FAILURE summary to be added
	 *         to request history record, along with any additional info.
	 * @throws RetryException 
	 */
	public ProcessResult suspendAccount(Account account)
			throws RetryException {
		ProcessResult returnValue=null;
		
		try {
            AccountEntity accountEntity = new AccountEntity(account);
            
            ServiceEntity serviceEntity = accountEntity.getService();
            
            Service service = (Service) serviceEntity.getDirectoryObject();
            PersonEntity ownerEntity=accountEntity.getOwner();
            Person owner = ownerEntity==null? null:(Person) ownerEntity.getDirectoryObject();
               	
			RemoteServicesAdapter mediator = new RemoteServicesAdapter(this.ctx);
			// No prerequisite or dependency check is done here; see suspendAccountCheckPreReq for
			// the checked form. A null owner is passed through to the adapter.
			ProcessResult suspendResult = mediator.suspendAccount(owner, service, account);
			if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, this,
                    "suspendAccount",
                    "<SUSPEND_ACCOUNT "+
                    "resultCode="+suspendResult.getSummary()+ " "+
					"resultDescription="+suspendResult.getDescription()+ " "+
					"owner=" + (owner == null ?
                    	    		"none" :
                    	    		owner.getName()) + " "+
                    "service="+service.getName()+ " "+
               		"account="+account.getName()+" />" );
			returnValue= suspendResult;

		} catch (ITIMException e) {

			returnValue=ExceptionUtil.constructResult(e);
		}	
		return returnValue;
	}

	/**
	 * This is a template method for restoring a particular account.
     *
     * @param account
	 * @return <code>ProcessResult</code> SUCCESS or FAILURE summary to be added
	 *         to request history record, along with any additional info.
	 * @throws RetryException 
	 */
	public ProcessResult restoreAccount(Account account)
			throws RetryException {
		ProcessResult returnValue = null;

		try {
            AccountEntity accountEntity = new AccountEntity(account);
            
            ServiceEntity serviceEntity = accountEntity.getService();
            
            Service service = (Service) serviceEntity.getDirectoryObject();
            
            PersonEntity ownerEntity=accountEntity.getOwner();
            Person owner = ownerEntity==null? null:(Person) ownerEntity.getDirectoryObject();
            
			RemoteServicesAdapter mediator = new RemoteServicesAdapter(this.ctx);
			// No prerequisite check is done here; see restoreAccountCheckPreReq for the checked
			// form.
			ProcessResult restoreResult = mediator.restoreAccount(owner, service, account);
			if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, this,
					"restoreAccount",
					"<RESTORE_ACCOUNT "+
	                "resultCode="+restoreResult.getSummary()+ " "+
					"resultDescription="+restoreResult.getDescription()+ " "+
					"owner=" + (owner == null ?
	                    		"none" :
	                    		owner.getName()) + " "+
	                "service="+service.getName()+ " "+
	                "account="+account.getName()+" />" );
			returnValue= restoreResult;
		} catch (ITIMException e) {
			returnValue=ExceptionUtil.constructResult(e);
		}
		
		return returnValue;
	}
	

	/**
	 * Method to delete multiple accounts. The accounts are grouped by owner
	 * and each owner's accounts are processed in dependency order.
     *
     * @param accounts list of accounts to be deleted.
     *
	 * @return <code>ProcessResult</code> SUCCESS or FAILURE summary to be added
	 *         to request history record, along with any additional info.
	 * @throws RetryException 
	 */
	public ProcessResult deleteAccounts(List accounts)
		throws RetryException {
		String resultSummary = "SS";

		String single_operation = "delete"; //$NON-NLS-1$
		String multi_operation = "ordereddeprovision"; //$NON-NLS-1$

		// The input may hold DistinguishedNames or Account objects. Only a list whose first
		// element is a DistinguishedName is converted.
		List accountObjList = convertDistinguishedNamesToAccounts(accounts);
			
		// Accounts are grouped by owner DN. Ownerless accounts sit under the null key, and
		// accounts whose owner lookup failed are dropped.
		HashMap PersonAccountsMap = this.sortByOwner(accountObjList);
		
		Iterator personIter = PersonAccountsMap.keySet().iterator();
		ArrayList accountList = null;
		ProcessResult personResult = null;
		while(personIter.hasNext())
		{
			
			DistinguishedName personDN = (DistinguishedName) personIter.next();
			// Ownerless accounts are sent one at a time, so each takes the single-operation path.
			// Only the result of the last one is checked below.
			if(personDN == null)
			{
				//there are accounts with no owner, delete one by one
				accountList = (ArrayList)PersonAccountsMap.get(null);
				for(int i=0;i<accountList.size();i++) 
				{
					Collection orphan = new Vector();
					orphan.add(accountList.get(i));
					personResult = performAccountsOperation(orphan, single_operation, multi_operation);
				}
			}
			else
			{
				accountList = (ArrayList)PersonAccountsMap.get(personDN);
				personResult = performAccountsOperation(accountList, single_operation, multi_operation);
			}
			// The overall summary is that of the last owner group whose result was SF or SW. Later
			// groups can replace an earlier SF with SW. The returned status is always 1.
			if(personResult.getSummary() == "SF"  ||
					personResult.getSummary() == "SW" ){
				resultSummary = personResult.getSummary();
			}
			
		} 
		

		return new ProcessResult(ProcessResult.STATUS_WAIT, resultSummary);
	} /* deleteAccounts */

	
	
	/**
	 * Method to suspend multiple accounts. The accounts are grouped by owner
	 * and each owner's accounts are processed in dependency order.
     *
     * @param accounts list of accounts to be suspended.
     *
	 * @return <code>ProcessResult</code> SUCCESS or FAILURE summary to be added
	 *         to request history record, along with any additional info.
	 * @throws RetryException 
	 */
	public ProcessResult suspendAccounts(List accounts)
		throws RetryException {
		String resultSummary = "SS";

		String single_operation = "suspend"; //$NON-NLS-1$
		String multi_operation = "orderedsuspend"; //$NON-NLS-1$

		List accountObjList = convertDistinguishedNamesToAccounts(accounts);
		
		// Same grouping and per-group dispatch as deleteAccounts, with the suspend operations.
		HashMap PersonAccountsMap = this.sortByOwner(accountObjList);
		
		Iterator personIter = PersonAccountsMap.keySet().iterator();
		ArrayList accountList = null;
		ProcessResult personResult = null;
		while(personIter.hasNext())
		{
			
			DistinguishedName personDN = (DistinguishedName) personIter.next();
			if(personDN == null)
			{
				//there are accounts with no owner, process one by one
				accountList = (ArrayList)PersonAccountsMap.get(null);
				for(int i=0;i<accountList.size();i++) 
				{
					Collection orphan = new Vector();
					orphan.add(accountList.get(i));
					personResult = performAccountsOperation(orphan, single_operation, multi_operation);
				}
			}
			else
			{
				accountList = (ArrayList)PersonAccountsMap.get(personDN);
				personResult = performAccountsOperation(accountList, single_operation, multi_operation);
			}
			if(personResult.getSummary() == "SF"  ||
					personResult.getSummary() == "SW" ){
				resultSummary = personResult.getSummary();
			}
			
		} 

		return new ProcessResult(ProcessResult.STATUS_WAIT, resultSummary);
	} /* suspendAccounts */

	
	
	/**
	 * Method to restore multiple accounts. The accounts are grouped by owner
	 * and each owner's accounts are processed in dependency order.
     *
     * @param accounts list of accounts to be restored.
     *
	 * @return <code>ProcessResult</code> SUCCESS or FAILURE summary to be added
	 *         to request history record, along with any additional info.
	 * @throws RetryException 
	 */
	public ProcessResult restoreAccounts(List accounts)
		throws RetryException {
		String resultSummary = "SS";
		
		String single_operation = "restore"; //$NON-NLS-1$
		String multi_operation = "orderedrestore"; //$NON-NLS-1$

		List accountObjList = convertDistinguishedNamesToAccounts(accounts);
		
		// Same grouping and per-group dispatch as deleteAccounts, with the restore operations.
		HashMap PersonAccountsMap = this.sortByOwner(accountObjList);
		
		Iterator personIter = PersonAccountsMap.keySet().iterator();
		ArrayList accountList = null;
		ProcessResult personResult = null;
		while(personIter.hasNext())
		{
			
			DistinguishedName personDN = (DistinguishedName) personIter.next();
			if(personDN == null)
			{
				//there are accounts with no owner, process one by one
				accountList = (ArrayList)PersonAccountsMap.get(null);
				for(int i=0;i<accountList.size();i++) 
				{
					Collection orphan = new Vector();
					orphan.add(accountList.get(i));
					personResult = performAccountsOperation(orphan, single_operation, multi_operation);
				}
			}
			else
			{
				accountList = (ArrayList)PersonAccountsMap.get(personDN);
				personResult = performAccountsOperation(accountList, single_operation, multi_operation);
			}
			if(personResult.getSummary() == "SF"  ||
					personResult.getSummary() == "SW" ){
				resultSummary = personResult.getSummary();
			}
			
		} 

		return new ProcessResult(ProcessResult.STATUS_WAIT, resultSummary);
	} /* restoreAccounts */

	
	
	
	/**
	 * This is a template method for suspending a particular account.
	 * Fails if the owner still has an active account on a dependent service.
     *
     * @param account account to be suspended.
	 * @return <code>ProcessResult</code> SUCCESS or FAILURE summary to be added
	 *         to request history record, along with any additional info.
	 * @throws RetryException 
	 */
	public ProcessResult suspendAccountCheckPreReq(Account account)
			throws RetryException {
		ProcessResult returnValue=null;
		
		try {
            AccountEntity accountEntity = new AccountEntity(account);
				
			ServiceEntity serviceEntity = accountEntity.getService();
            
            Service service = (Service) serviceEntity.getDirectoryObject();
            PersonEntity ownerEntity=accountEntity.getOwner();
            Person owner = ownerEntity==null? null:(Person) ownerEntity.getDirectoryObject();
    		// With no owner, there are no owned accounts to check against, so the dependency check
    		// is skipped.
    		if (ownerEntity == null)
			{
    			if (traceLogger.isLoggable(Level.DEBUG_MAX))
    			{
    				StringBuffer strBuffer = new StringBuffer();
    				strBuffer.append("Skipping service pre-requisite check as owner of ")
    				.append(account).append(" is deleted!");
    			
    				traceLogger.text(Level.DEBUG_MAX, this, "suspendAccountCheckPreReq", strBuffer.toString());
    			}
			}
		
    		if (ownerEntity != null)
    		{
				ProfilingEvent prof = new ProfilingEvent(this, "suspendAccountServicePreCheck()->prerequisites");
				prof.start();

				try {
					// Suspend is refused only when the owner has an account with status 0 on a
					// service that depends on this one. Dependent accounts with other statuses do
					// not block it.
					Collection <AccountEntity> userAccts = new AccountSearch().searchByOwner(owner.getDistinguishedName());
					ServiceSearch svcSearch= new ServiceSearch();
					SearchResults svcs= svcSearch.getDependantServices(service.getDistinguishedName());
    				SearchResultsIterator iterate= svcs.iterator();
    				while (iterate.hasNext())		{
						// A fresh account iterator is taken for each dependent service, since the
						// inner loop exhausts it.
						Iterator acctIter = userAccts.iterator();
    					serviceEntity= (ServiceEntity)iterate.next();
    					while (acctIter.hasNext())
    					{
    						AccountEntity acctEntity = (AccountEntity)acctIter.next();
    						if (serviceEntity.equals(acctEntity.getService()))
    						{
        						Account acct=(Account)acctEntity.getDirectoryObject();
        						int statusOfAccount=acct.getStatus();
        						if (statusOfAccount==0)	{
	            	      			String[] params = new String[] {serviceEntity.getDirectoryObject().getName()};
	            	                return new ProcessResult("SF", 
	            	                        XMLExceptionUtil.toXML(PREREQ_ACCOUNT_SUSPEND, params), null);
        						}
    						} 
    					}
    				}
				} finally {
					prof.end();
					if (traceLogger.isLoggable(Level.DEBUG_MAX))
					profilingTraceLogger.text(Level.DEBUG_MAX, this, "suspendAccountCheckPreReq", prof.toString());
				}
			
    		}    		
			RemoteServicesAdapter mediator = new RemoteServicesAdapter(this.ctx);
			ProcessResult suspendResult = mediator.suspendAccount(owner, service, account);
			if (traceLogger.isLoggable(Level.DEBUG_MAX))
			{
				StringBuffer strBuffer = new StringBuffer();
				// The trace places the summary under resultDescription and leaves resultCode
				// empty. The method name logged is restoreAccountCheckPreReq.
				strBuffer.append("<SUSPEND_ACCOUNT resultCode= ");
				strBuffer.append(" resultDescription=").append(suspendResult.getSummary());
				strBuffer.append(" owner=").append((owner == null ?
                    	    		"none" :
                    	    		owner.getName()));
				strBuffer.append(" service=").append(service.getName());
				strBuffer.append(" account=").append(account.getName()).append(" />");
				
				traceLogger.text(Level.DEBUG_MAX, this, "restoreAccountCheckPreReq", strBuffer.toString());
			}
			
			returnValue= suspendResult;

		} catch (ITIMException e) {
			returnValue=ExceptionUtil.constructResult(e);
		}	
		return returnValue;
	}
	
	
	
	/**
	 * This is a template method for restoring a particular account.
	 * Fails if the owner's account on a prerequisite service is suspended.
     *
     * @param account
	 * @return <code>ProcessResult</code> SUCCESS or FAILURE summary to be added
	 *         to request history record, along with any additional info.
	 * @throws RetryException 
	 */
	public ProcessResult restoreAccountCheckPreReq(Account account)
			throws RetryException {
		ProcessResult returnValue = null;

		try {
            AccountEntity accountEntity = new AccountEntity(account);
            ServiceEntity serviceEntity = accountEntity.getService();
            
            Service service = (Service) serviceEntity.getDirectoryObject();
            
            PersonEntity ownerEntity=accountEntity.getOwner();
            Person owner = ownerEntity==null? null:(Person) ownerEntity.getDirectoryObject();
            
    		if (ownerEntity == null)
			{
    			if (traceLogger.isLoggable(Level.DEBUG_MAX))
    			{
    				StringBuffer strBuffer = new StringBuffer();
    				strBuffer.append("Skipping service pre-requisite check as owner of ")
    				.append(account).append(" is deleted!");
    			
    				traceLogger.text(Level.DEBUG_MAX, this, "restoreAccountCheckPreReq", strBuffer.toString());
    			}
			}
		
    		if (ownerEntity != null)
    		{
				ProfilingEvent prof = new ProfilingEvent(this, "restoreAccountServicePreCheck()->prerequisites");
				prof.start();
				try {
    				Collection <AccountEntity> userAccts = new AccountSearch().searchByOwner(owner.getDistinguishedName());
    				// The cast requires getPrerequisites to return a Vector; any other Collection
    				// type throws ClassCastException, which is not caught here.
    				Vector prerequisites = (Vector) serviceEntity.getPrerequisites();
    				Iterator serviceIter = prerequisites.iterator();
    				while (serviceIter.hasNext())
    				{
						Iterator acctIter = userAccts.iterator();
    					serviceEntity= (ServiceEntity)serviceIter.next();
    					while (acctIter.hasNext())
    					{
    						AccountEntity acctEntity = (AccountEntity)acctIter.next();
    						if (serviceEntity.equals(acctEntity.getService()))
    						{
        						Account acct=(Account)acctEntity.getDirectoryObject();
        						int statusOfAccount=acct.getStatus();
        						// Restore is refused when the owner's account on any prerequisite
        						// service has status 1, so the prerequisite must be restored
        						// first.
        						if (statusOfAccount==1)	{
	            	      			String[] params = new String[] {serviceEntity.getDirectoryObject().getName()};
	            	                return new ProcessResult("SF", 
	            	                        XMLExceptionUtil.toXML(MISSING_PREREQ_RESTORE, params), null);
        						}
    						} 
    					}
    
    				}
				} finally {
					prof.end();
					if (traceLogger.isLoggable(Level.DEBUG_MAX))
					profilingTraceLogger.text(Level.DEBUG_MAX, this, "restoreAccountCheckPreReq", prof.toString());
				}
			
    		}    		
			RemoteServicesAdapter mediator = new RemoteServicesAdapter(this.ctx);
			ProcessResult restoreResult = mediator.restoreAccount(owner, service, account);
			if (traceLogger.isLoggable(Level.DEBUG_MAX))
			{
				StringBuffer strBuffer = new StringBuffer();
				strBuffer.append("<RESTORE_ACCOUNT resultCode= ");
				strBuffer.append(" resultDescription=").append(restoreResult.getSummary());
				strBuffer.append(" owner=").append((owner == null ?
                    	    		"none" :
                    	    		owner.getName()));
				strBuffer.append(" service=").append(service.getName());
				strBuffer.append(" account=").append(account.getName()).append(" />");
				
				traceLogger.text(Level.DEBUG_MAX, this, "restoreAccountCheckPreReq", strBuffer.toString());
			}
			
			returnValue= restoreResult;

		} catch (ITIMException e) {
			returnValue=ExceptionUtil.constructResult(e);
		}

		
		return returnValue;
	} /* restoreAccountCheckPreReq */
	
	/**
	 * Method to perform a given action on the specified accounts.
     *
     * @param accounts collection of accounts to peform an action on.
     * @param single_operation operation performed on a single account.
     * @param multi_operation operation performed on an ordered set of accounts.
     *
	 * @return <code>ProcessResult</code> SUCCESS or FAILURE summary to be added
	 *         to request history record, along with any additional info.
	 * @throws RetryException 
	 */
	
	private ProcessResult performAccountsOperation(Collection accounts,
			String single_operation, String multi_operation)
		throws RetryException 
	{
		
		// Status starts at 2 and becomes 1 once any orchestration call succeeds. Summary starts at
		// SS and becomes SF on any failure. Failure descriptions are concatenated without
		// separators.
		int resultStatus = ProcessResult.STATUS_COMPLETE;
		String resultSummary = "SS";
		String resultDesc = "";
		
		// Use the orchestration framework to perform delete/suspend/restore operations on accounts
		OrchestrationContext orchCtx = this.getOrchestrationContext();
		
		// A single account is handled with one orchestration operation
		if (accounts.size() == 1)
		{
			ProcessResult result;
			Account  account;
			Object[] accountList;
			Object[] input_params = null;
			accountList = accounts.toArray();
			account = (Account) accountList[0];

			AccountEntity accountEntity = new AccountEntity(account);
			
			try
			{	
				Orchestrator Orch = new Orchestrator(accountEntity);
				Orch.executeOperation(single_operation, input_params, orchCtx);
				resultStatus = ProcessResult.STATUS_WAIT;
			}
			catch (ITIMException e)
			{
				ProcessResult failure =ExceptionUtil.constructResult(e);
				resultSummary = "SF";
				resultDesc += failure.getDescription();
			}	

			result = new ProcessResult(resultStatus, resultSummary, resultDesc, null);
			return result;
		}
			
		Iterator unorderable_accounts_iterator;

		ManualAccountActionAnalysis utility = new ManualAccountActionAnalysis();

		// Calculate the ordering of the list of accounts based on the peform operation
		try
		{
			// Delete and suspend share the disallowed-actions ordering. Restore uses its own
			// ordering. Any other operation name leaves the analysis empty.
			if (single_operation.equals("delete") || single_operation.equals("suspend"))
				utility.calculateOrderedDisallowedActions(accounts);
			else
				if (single_operation.equals("restore"))
					utility.calculateOrderedRestoreActions(accounts);
			
		} 
		catch (ITIMException e) 
		{			
			// A failed ordering calculation is recorded as SF, but processing continues with
			// whatever ordered and unordered sets the utility holds.
			ProcessResult failure =ExceptionUtil.constructResult(e);
			resultSummary = "SF";
			resultDesc += failure.getDescription();
		} // calculate the deletion order of the accounts

		// Retrieve the ordered and unorderable accounts from ManualAccountActionAnalysis
		Object[] orderedAccounts = utility.getOrderedAccounts().toArray();
		Collection unorderedAccounts = utility.getUnorderedAccounts();
		Object[] input_params;

		// Perform the single operation on accounts that were unorderable
		if (unorderedAccounts.size() > 0)
		{
			// Accounts the analysis could not place in an order are processed one by one with the
			// single operation. One failure does not stop the rest.
			unorderable_accounts_iterator = unorderedAccounts.iterator();

			while (unorderable_accounts_iterator.hasNext())
			{
				Account unorderableAccount = (Account) unorderable_accounts_iterator.next();
				AccountEntity accountEntity = 
						new AccountEntity(unorderableAccount);

				try
				{
					Orchestrator orch = new Orchestrator(accountEntity); 
					input_params = null;
					orch.executeOperation(single_operation, input_params, orchCtx);
					resultStatus = ProcessResult.STATUS_WAIT;
				}
				catch (ITIMException e)
				{
					ProcessResult failure =ExceptionUtil.constructResult(e);
					resultSummary = "SF";
					resultDesc += failure.getDescription();
				}		
			}
		}
		
		// Perform the multi operation on each non-empty set of ordered accounts
		if (orderedAccounts != null)
		{
			for (int count = 0; count < orderedAccounts.length; count++)
			{
				// Empty groups are skipped. next() below needs at least one account to read the
				// tenant.
				if (((Collection)orderedAccounts[count]).size() > 0)
				{
					Collection orderedCollection = null;
					Iterator acctIter = null;
					orderedCollection = ((Collection) orderedAccounts[count]);
					acctIter = orderedCollection.iterator();
					Account pickFirstAccount = (Account)acctIter.next();
					DistinguishedName tenantdn = pickFirstAccount.getTenantDN();
					try
					{
						// The whole ordered group is passed as the single input parameter of the
						// multi operation.
						input_params = new Object[] { orderedAccounts[count] };
				
						// The operation runs on the tenant's "Global" category profile
						CategoryTable category = CategoryTable.getInstance(tenantdn);
						// Multi-account operations run against the tenant's "Global" category
						// profile rather than any one account.
						ObjectProfileCategory profile = category.getCategory("Global");
						Orchestrator orch = new Orchestrator(profile);
						orch.executeOperation(multi_operation, input_params, orchCtx);
						resultStatus = ProcessResult.STATUS_WAIT;
					}
					catch (ITIMException e)
					{
						ProcessResult failure =ExceptionUtil.constructResult(e);
						resultSummary = "SF";
						resultDesc += failure.getDescription();
					}			
				}
			}
		}

		utility = null;

		ProcessResult returnValue = new ProcessResult(resultStatus,  
					resultSummary, resultDesc, null);
				
		
		return returnValue;
	}
	


	/**
	 * Notifies the adapter of a new account, passing the distinguished name of
	 * the matching account on the service if one is found.
     *
     * @param owner owner of the account
     * @param service service of the account
     * @param account the new account
     *
	 * @return <code>ProcessResult</code> SUCCESS or FAILURE summary
	 * @throws RetryException 
	 */
	public ProcessResult notifyNewAccount(Person owner, Service service, Account account)
	    throws RetryException
	{
	    ProcessResult returnValue = null;
	    try
	    {
	        // search for the account under the owner's tenant and organization
	        DITLayout layout = DITLayoutManager.getInstance().getLayout();
	        // The search base is tenant, then organization, then service, searched over the full
	        // subtree. Both tenant and organization come from the owner's DN.
	        DistinguishedName tenantDN = layout.getNamingAuthority().getTenantDN(owner.getDistinguishedName());
	        DistinguishedName orgDN = layout.getNamingAuthority().getOrganizationDN(owner.getDistinguishedName());

	        DistinguishedName accountDN = null;
	        
	        CompoundDN searchCtx = new CompoundDN();
	        searchCtx.append(tenantDN);
            searchCtx.append(orgDN);
            searchCtx.append(service.getDistinguishedName());            
            SearchParameters param = new SearchParameters();
            param.setScope(SearchParameters.SUBTREE_SCOPE);
		    
			String uid = account.getUserId();   
			Collection searchResult = new AccountSearch().searchByUserID(searchCtx, uid , param, false);

            if(searchResult != null){		    
		    // Only the first matching account's DN is used. With no match, a null DN is passed to
		    // the adapter.
		    if(!searchResult.isEmpty()){
		        Iterator it = searchResult.iterator();
		        if (it.hasNext()){
		            AccountEntity e = (AccountEntity)it.next();
		        	accountDN = ((Account) e.getDirectoryObject()).getDistinguishedName();
		        	}
		    	}
            }
	        RemoteServicesAdapter mediator = new RemoteServicesAdapter(this.ctx);
	        ProcessResult notifyNewAccountResult = mediator.notifyNewAccount(owner, service, account, accountDN);
	        returnValue = notifyNewAccountResult;
	    } catch (ITIMException e) {
	        returnValue = ExceptionUtil.constructResult(e);
	    }

	    return returnValue;
	}

    /**
     * Enforce the given account non-compliance action. 
     * Based on the service's non-compliance action the account is marked disallowed,
     * or a "suspend" or "delete" orchestration operation is executed.
     *
     * @param account the account to be marked disallow
     * @return ProcessResult the result of the operation.
     * @throws RetryException
     */
    public ProcessResult enforcedDeprovision(Account account) throws RetryException
    {
    	ProcessResult returnValue = null;
    	try
    	{
    		// Look up the AccountEntity
    		AccountEntity accountEntity = new AccountEntity(account);
            ServiceEntity serviceEntity = accountEntity.getService();
            Service service = (Service) serviceEntity.getDirectoryObject();

            OrchestrationContext orchCtx = this.getOrchestrationContext();
            
            // Action values: 0 marks the account only. 1 marks it and launches a suspend. 2
            // launches a delete without marking. Any other value throws IllegalArgumentException,
            // which is not turned into a result.
            int action = service.getNonComplianceAction();
            switch (action)
            {
            	case Service.MARK_NONCOMPLIANT : // mark only
            	{	
            		// Compliance value 2 is written before any orchestration, so a later suspend
            		// failure still leaves the account marked.
            		account.setCompliance(Account.UNAUTHORIZED);
                    accountEntity.update();
                    returnValue=new ProcessResult("SS", null, null);

	            }
                break;
	                
            	case Service.SUSPEND_NONCOMPLIANT : // suspend
            	{
                    account.setCompliance(Account.UNAUTHORIZED);
                    accountEntity.update();
                    Orchestrator Orch = new Orchestrator(accountEntity);
                    Orch.executeOperation("suspend", null, orchCtx);
                    // Suspend and delete run asynchronously through orchestration, hence PE rather
                    // than SS.
                    returnValue=new ProcessResult(ProcessResult.STATUS_WAIT, "PE");
                    break;
                }
                case Service.CORRECT_NONCOMPLIANT : // delete
                {
 	                Orchestrator Orch = new Orchestrator(accountEntity);
	                Orch.executeOperation("delete", null, orchCtx);
	                returnValue=new ProcessResult(ProcessResult.STATUS_WAIT, "PE");
               	break;
                    
                }
                default :
                    throw new IllegalArgumentException();
            }

    	} catch (ITIMException e) {
    		returnValue=ExceptionUtil.constructResult(e);
    	}
    	
    	return returnValue;
    }

    /**
     * This method is invoked when a non-compliant account has been fixed.
     * This method updates the account's compliance state.
     * @param account
     * @return ProcessResult the result of the operation
     * @throws RetryException
     */
    public ProcessResult reinstate(Account account) throws RetryException
    {
    	ProcessResult returnValue = null;
    	
    	try
    	{    		
            AccountEntity accountEntity = new AccountEntity(account);    
            // Writes compliance value 1 and reports SS. Nothing else about the account is changed.
            account.setCompliance(Account.COMPLIANT);
            accountEntity.update();
            returnValue=new ProcessResult("SS", null, null);
            
    	}catch (ITIMException e) {
    		returnValue=ExceptionUtil.constructResult(e);
    	}
                
    	return returnValue;
    }
	
    /**
     * Changes the password of this account.
     * @param account to change password
     * @return ProcessResult
     * @throws RetryException
     */
    public ProcessResult changePassword(Account account) throws RetryException
    {
    	ProcessResult returnValue=null;
    	try {
            AccountEntity accountEntity = new AccountEntity(account);
            ServiceEntity serviceEntity = accountEntity.getService();
            Service service = (Service) serviceEntity.getDirectoryObject();
            RemoteServicesAdapter mediator = new RemoteServicesAdapter(this.ctx);
            ProcessResult changePasswordResult = mediator.changePassword(service, account);
            returnValue= changePasswordResult;
            
        } catch (ITIMException e) {
        	returnValue=ExceptionUtil.constructResult(e);
        }
        
        return returnValue;
    }

    /**
     * Same as changePassword(Account), with notifyFlag passed through to the adapter as given.
     */
    public ProcessResult changePassword(Account account, String notifyFlag) throws RetryException
    {
    	ProcessResult returnValue=null;
    	try {
            AccountEntity accountEntity = new AccountEntity(account);
            ServiceEntity serviceEntity = accountEntity.getService();
            Service service = (Service) serviceEntity.getDirectoryObject();
            RemoteServicesAdapter mediator = new RemoteServicesAdapter(this.ctx);
            ProcessResult changePasswordResult = mediator.changePassword(service, account, notifyFlag );
            returnValue=changePasswordResult;
            
        } catch (ITIMException e) {
            returnValue=ExceptionUtil.constructResult(e);
        }
        return returnValue;
    }
 
    public ProcessResult notifyPassword(Account account)
    {
        RemoteServicesAdapter mediator = new RemoteServicesAdapter(this.ctx);
    	// No exception handling: failures from the adapter propagate to the caller.
    	return mediator.notifyPassword( account.getDistinguishedName(),account.getPassword() );
    }
	
	/**
	 * Returns the service's alert setting unchanged, except for level 3. For level 3 the action is
	 * chosen from the root process type: policy change gives 1, reconciliation 0, identity change
	 * 2, account change or "LC" 3, anything else -1. If the service's option does not permit that
	 * action, the result becomes 2. A PolicyAnalysisException yields -1.
	 */
	private int resolveServiceEnforcement(Service service) throws WorkflowExtensionException {
        int level = -1;
		int returnValue;
        try
        {
        	int enforcementlevel= ComplianceAlertOption.getComplianceAlertSetting(service, -1);
			if (enforcementlevel==3){
				// level depends on the type of the root process
				String rootProcessType=getRootProcessType();
				int serviceNoncomppliantaction= -1;
				if (isMemberOfProcessType( rootProcessType , ProcessType.POLICY_CHANGE_PROCESS_TYPES)){
					serviceNoncomppliantaction= 1;
				}else if (isMemberOfProcessType( rootProcessType , ProcessType.RECON_PROCESS_TYPES)){
					serviceNoncomppliantaction=0;
				}else if (isMemberOfProcessType( rootProcessType , ProcessType.IDENTITY_CHANGE_PROCESS_TYPES))
				{
					serviceNoncomppliantaction=2;
				}else if (isMemberOfProcessType( rootProcessType , ProcessType.ACCT_CHANGE_PROCESS_TYPES) ||
						rootProcessType.equals("LC"))
				{
						serviceNoncomppliantaction=3;					
				}else
				{
					serviceNoncomppliantaction= -1;
				}
				enforcementlevel= serviceNoncomppliantaction;
				if (!ComplianceAlertOption.checkComplianceAlertOption( service, 
						serviceNoncomppliantaction))
				{	// Trust level is not sufficient for recording Audit Events enforce
					// operation disallowance
					enforcementlevel = 2; 
				}
			}
			returnValue= enforcementlevel;
        } catch (PolicyAnalysisException e) {
        	returnValue= level;
        }
		return returnValue;
	}

	private boolean isMemberOfProcessType(String process,
			 String[] processType) {
		 boolean returnValue=false;
		 // A null process or type list never matches.
		 if (process!=null && processType!=null){
			 for (int i=0;i<processType.length;i++){
				 if (process.equals(processType[i])){
					 returnValue=true;
					 break;
				 }
			 }
		 }
		return returnValue;
	}

	private String getRootProcessType() {
		String returnValue = "";
        ExecutionContext rootCtx = ctx;
        if (rootCtx == null) {
            return returnValue;
        }
        ProcessInfo procInfo = rootCtx.getProcessInfo();
        // Walks up the parent chain until a process with parent id 0, the root, is reached. Its
        // type decides enforcement for the whole tree.
        while (procInfo.getParentProcessId() != 0) {
            rootCtx = new ExecutionContext(procInfo.getParentProcessId());
            procInfo = rootCtx.getProcessInfo();
        }
        returnValue=procInfo.getProcessType();
		return returnValue;
	}
	
    private SearchResults getNewlyCreatedAccount(Service service, String uid)
    throws RetryException
	{
    	SearchResults returnValue = null;
        try{
	    	final ServiceSearch svcSearch = new ServiceSearch();
	        ServiceEntity svcEntity = svcSearch.lookup(service.getDistinguishedName());
	        final AccountTable accountTable = new AccountTable(svcEntity);
            // May return a result with no entries; callers take next() without checking. A missing
            // service or a communication failure is rethrown as RetryException so the workflow
            // step is retried.
            returnValue = accountTable.getByUserID(uid);
        } catch (ObjectNotFoundException onfe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getNewlyCreatedAccount", onfe);
            throw new RetryException(onfe);
        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getNewlyCreatedAccount", mce);
            throw new RetryException(mce);
        }
    	return returnValue;
	}
    
	private HashMap sortByOwner(Collection accounts)
	{
		  PersonEntity personEntity_new = null;
		  DistinguishedName personDN_new = null;
		  
		  Iterator it = accounts.iterator();
		  Account account = null;
		  AccountEntity aEntity = null;
		  HashMap person_accounts = new HashMap();
		  ArrayList tmp= new ArrayList();
		  
		  while(it.hasNext()) 
		  {
			 account = (Account) it.next();
			 aEntity= new AccountEntity(account);
			 try
			 {
				 // Owner lookup failures drop the account silently. It appears in no group and is
				 // never processed.
				 personEntity_new = aEntity.getOwner();
			 
				 if (personEntity_new != null)
				 {
					 personDN_new = personEntity_new.getDistinguishedName();
					 
					 if (!person_accounts.containsKey(personDN_new))
					 {	 
						 tmp = new ArrayList();
						 tmp.add(account);
						 person_accounts.put(personDN_new, tmp);
					 }
					 else
					 {
						 tmp = (ArrayList) person_accounts.get(personDN_new);
						 tmp.add(account);
						 person_accounts.put(personDN_new, tmp);
					 }
				 }
				 else
				 {
					 // accounts without an owner are kept under the null key
					 tmp = (ArrayList) person_accounts.get(null);
					 // Null is a valid HashMap key, so ownerless accounts collect in one list
					 // under it.
					 if (tmp == null)
					 {
						 tmp = new ArrayList();
					 }
					 tmp.add(account);
					 person_accounts.put(null, tmp);
				 }
			 }
			 catch (ModelIntegrityException eie)
			 {
			 }
			 catch (ModelCommunicationException eie)
			 {
			 }
			 
		  } /* while account iterator */
		
		return person_accounts;
	}

	private List convertDistinguishedNamesToAccounts(List accountDns)
	{
		List returnValue = null;
		
		// Only the first element is inspected. A list starting with a DistinguishedName is assumed
		// to contain only DNs, and a list starting with anything else is returned unchanged.
		if((accountDns == null) ||
				(accountDns.size() <= 0) ||  		// If there aren't any accounts in the list 
				(accountDns.get(0) == null) ||		// or the account list contains null values 
				!(accountDns.get(0) instanceof DistinguishedName))	// or the item in the list isn't a DistinguishedName 
		{
			// ...don't try to convert namespec into account objects
			// just return the bad/empty list!
			returnValue = accountDns;
		}
		else
		{
			AccountSearch accountSearch = new AccountSearch();
			returnValue = new ArrayList();

			// Now lookup all of the account objects...
			Iterator dnIterator = accountDns.iterator();
			while(dnIterator.hasNext())
			{
				DistinguishedName accountDn = (DistinguishedName) dnIterator.next();
	            try
	            {
	            	// Accounts that cannot be found or read are traced and left out. The result
	            	// can therefore be shorter than the input.
	            	returnValue.add(accountSearch.lookup(accountDn).getDirectoryObject());
	            } catch (ObjectNotFoundException onfe) {
	                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "convertDistinguishedNamesToAccounts", onfe);
	            } catch (ModelCommunicationException mce) {
	                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "convertDistinguishedNamesToAccounts", mce);
	            }
			}
			
		}
		
		return returnValue;
	}

	/**
	 * Loads a class by name. A missing class is rethrown as NoClassDefFoundError carrying the
	 * original message.
	 */
	static Class class$(String x0) {
		try {
			return Class.forName(x0);
		} catch (ClassNotFoundException x1) {
			throw new NoClassDefFoundError(x1.getMessage());
		}
	}

}
