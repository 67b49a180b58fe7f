package com.ibm.itim.workflowextensions;

import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.AccountTable;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.orchestration.OrchestrationContext;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.workflow.WorkflowOrchestrationContext;
import com.ibm.itim.policy.dynanalysis.AccountCompliance;
import com.ibm.itim.remoteservices.ejb.mediation.ConnectionPoint;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.XMLExceptionUtil;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.engine.RetryException;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;

/**
 * This class receives the asynchronous provisioning response and completes the deferred workflow
 * activity. Where configured, it first runs compliance handling for the account.
 */
public class AsyncTaskCompletion46 implements com.ibm.itim.remoteservices.ejb.mediation.ConnectionPoint {
	public static PDLogger ajc$interField$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$__TRC;

    private final static PDLogger traceLogger;

    private final static String CLASS_NAME;

    private final static String systemUser = "systemUser"; //$NON-NLS-1$

    // parameters from WF extensions
    private long processId;

    private long activityId;

    private String accountInfo;

    /**
     * A value of -1 is set here for operationType and CAAction, but the constructor always
     * overwrites both.
     */
    private int operationType = -1;

    private int CAAction = -1;

    private DistinguishedName ownerDN = null;

    private DistinguishedName serviceDN = null;

    private AccountCompliance accountCompliance = null;

    private Collection complianceIssues = null;

    private AttributeChanges changes = null;

    static {
        CLASS_NAME = "com.ibm.itim.workflowextensions.AsyncTaskCompletion";
        traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    }

    /**
     * Constructor
     * 
     * @param processId
     * @param activityId
     * @param ownerDN
     * @param serviceDN
     * @param accountUID
     * @param accountCompliance
     * @param operationType
     * @param CAAction
     * @param complianceIssues
     * @param changes
     */
    public AsyncTaskCompletion46(long processId, long activityId, DistinguishedName ownerDN, DistinguishedName serviceDN, String accountUID,
            AccountCompliance accountCompliance, int operationType, int CAAction, Collection complianceIssues, AttributeChanges changes) {
        super();
        this.processId = processId;
        this.activityId = activityId;
        this.accountInfo = accountUID;
        this.accountCompliance = accountCompliance;
        this.operationType = operationType;
        this.CAAction = CAAction;
        this.ownerDN = ownerDN;
        this.serviceDN = serviceDN;
        this.complianceIssues = complianceIssues;
        this.changes = changes;

    }

    /**
     * This method is called by the Mediation Service after the response for an asynchronous provisioning request is received.
     * 
     * @param requestStatus the result of the provisioning request.
     */
    public void complete(RequestStatus requestStatus) {
        try {
            // Retrieve the deferred activity data
            ProcessManagerHome pmHome = (ProcessManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class); //$NON-NLS-1$
            ProcessManager pMgr = pmHome.create();
            ProcessResult elsResult = null;
            Service service = null;
            Person owner = null;

            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "complete", "requestStatus=" + requestStatus.getStatusAsString() + ", operationType=" + RemoteServicesAdapter.Operation.getName(operationType)); //$NON-NLS-1$ //$NON-NLS-2$

            // Map the request status to the process result summary
            if (requestStatus.getStatus() == RequestStatus.SUCCESSFUL) {
                elsResult = new ProcessResult("SS");
            } else if (requestStatus.getStatus() == RequestStatus.SUCCESSFUL_WARNING) {
                elsResult = new ProcessResult("SW", requestStatus.getReasonMessage(), null);
            } else if (requestStatus.getStatus() == RequestStatus.UNSUCCESSFUL) {
                elsResult = new ProcessResult("SF", requestStatus.getReasonMessage(), null);
            }
            switch (this.operationType) {
            case RemoteServicesAdapter.Operation.ADD_VAL:
                // An add with a failed provisioning result, or with a compliance action other than
                // 3, finishes the activity with the mapped provisioning result and skips the
                // compliance check.
                if (elsResult.getSummary().equals("SF") || CAAction != 3) {
                    pMgr.completePendingActivity(this.processId, this.activityId, elsResult);
                    break;
                }

                try {
                    // Fetch the owner and the service
                    ServiceSearch ss = new ServiceSearch();
                    ServiceEntity serviceEntity = ss.lookup(this.serviceDN);
                    service = (Service) serviceEntity.getDirectoryObject();
                    PersonSearch ps = new PersonSearch();
                    PersonEntity personEntity = ps.lookup(this.ownerDN);
                    owner = (Person) personEntity.getDirectoryObject();

                    // Reported process result should not indicate success if issued Compliance Alert
                    ProcessResult caResult = this.generateComplianceAlert(owner, serviceEntity);
                    if (caResult.getSummary().equals("SS")) {
                        pMgr.completePendingActivity(this.processId, this.activityId, elsResult);
                    } else {
                        // return compliance alert result
                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "complete", "Compliance check for Add request returned process result status=" //$NON-NLS-1$ //$NON-NLS-2$
                                + caResult.getStatus() + ", Description=" + caResult.getDescription()); //$NON-NLS-1$
                        // The provisioning description comes first and the alert description is
                        // appended to it. For example, "A" plus "B" gives "AB", with no separator
                        // added.
                        String elsDesc = elsResult.getDescription() == null ? "" : elsResult.getDescription();
                        String caDesc = caResult.getDescription() == null ? "" : caResult.getDescription();
                        String desc = elsDesc.concat(caDesc);
                        caResult.setDescription(desc);
                        pMgr.completePendingActivity(this.processId, this.activityId, caResult);
                    }
                } catch (ObjectNotFoundException onfe) {
                    elsResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW"); // Errors and warnings both return warning results
                    pMgr.completePendingActivity(this.processId, this.activityId, elsResult);
                } catch (ModelCommunicationException mce) {
                    elsResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW"); // Errors and warnings both return warning results
                    pMgr.completePendingActivity(this.processId, this.activityId, elsResult);
                }

                break;

            case RemoteServicesAdapter.Operation.MODIFY_VAL:
                //process compliance
                ProcessResult negResult = null;
                // This uses the same gate as the add case. A failed provisioning result, or an
                // action other than 3, completes the activity directly.
                if (elsResult.getSummary().equals("SF") || CAAction != 3) {
                    pMgr.completePendingActivity(this.processId, this.activityId, elsResult);
                    break;
                }
                try {
                    traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "complete", "Submitting workflow request to execute compliance changes"); //$NON-NLS-1$ //$NON-NLS-2$
                    //changes that need remediation
                    AttributeChanges requiredChanges = accountCompliance.getRequiredAlertedChanges();
                    //guid
                    String guid = GUIDGenerator.gInstance().guidString();

                    //look up the account by user id
                    SearchResults accounts = getAccount(this.serviceDN, this.accountInfo);

                    SearchResultsIterator iter = accounts.iterator();
                    // Only the first account returned for the user id is used. A later match, if
                    // any, is ignored.
                    AccountEntity accountEntity = (AccountEntity) iter.next();
                    Account account = (Account) accountEntity.getDirectoryObject();

                    // resolve existing compliance issues against the applied changes
                    ComplianceIssueManager.getInstance().reconcileComplianceIssues(account, changes);
                    // create compliance issues for newly discovered changes
                    Collection entitlementIssues = ComplianceIssueManager.getInstance().createComplianceIssues(account, requiredChanges,
                            Long.parseLong(guid));
                    // When no new issues were created, no alert is needed, and the activity
                    // completes with the provisioning result.
                    if (entitlementIssues.size() == 0) {
                        pMgr.completePendingActivity(this.processId, this.activityId, elsResult);
                        break;
                    }
                    ServiceSearch ss = new ServiceSearch();
                    ServiceEntity serviceEntity = ss.lookup(this.serviceDN);
                    service = (Service) serviceEntity.getDirectoryObject();
                    PersonSearch ps = new PersonSearch();
                    PersonEntity personEntity = ps.lookup(this.ownerDN);
                    owner = (Person) personEntity.getDirectoryObject();

                    Object[] args = { account, entitlementIssues, service, owner, guid };
                    // This context carries the same process and activity ids, so the submitted
                    // alert is tied to the pending activity.
                    OrchestrationContext ctx = new WorkflowOrchestrationContext(this.processId, this.activityId);
                    Orchestrator orchestrator = new Orchestrator(serviceEntity);
                    orchestrator.executeOperation("ComplianceAlert", args, ctx); //$NON-NLS-1$
                    // This "PE" result is not passed to completePendingActivity, because the break
                    // leaves the switch first.
                    negResult = new ProcessResult(ProcessResult.STATUS_WAIT, "PE");
                    // the activity stays pending until the compliance alert completes
                    break;

                } catch (WorkflowExtensionException wee) {
                    negResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW");
                } catch (OrchestrationException oe) {
                    negResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW");
                } catch (ObjectNotFoundException onfe) {
                    negResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW");
                } catch (ModelCommunicationException mce) {
                    negResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW"); // Errors and warnings both return warning results
                } catch (PartialResultsException pre) {
                    negResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW"); // Errors and warnings both return warning results
                } catch (com.ibm.itim.workflow.engine.RetryException rex) {
                    negResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW");
                }
                // This line is reached only through the catch blocks, because every successful
                // path above breaks out of the switch before it.
                pMgr.completePendingActivity(this.processId, this.activityId, negResult);
                break;
            case RemoteServicesAdapter.Operation.DELETE_VAL:
                // Resolve non-compliant attributes on previously non-compliant attributes that are now
                // compliant
                if (!elsResult.getSummary().equals("SF")) {
                    if (complianceIssues != null) {
                        ComplianceIssueManager.getInstance().removeCorrectedComplianceIssues(null, complianceIssues, this.ownerDN);
                    }
                }
                pMgr.completePendingActivity(this.processId, this.activityId, elsResult);
                break;
            default:
                // Any other operation type completes the activity with the mapped result and takes
                // no compliance step.
                pMgr.completePendingActivity(this.processId, this.activityId, elsResult);
                break;
            }
        } catch (java.rmi.RemoteException rre) {
            traceLogger.exception(Level.DEBUG_MIN, this, "complete", rre, //$NON-NLS-1$
                    "RemoteException processing asynchronous response: activityId = \'" + this.activityId + //$NON-NLS-1$
                            "\', result.getStatus() = \'" + requestStatus.getStatus() + "\', processResult.summary = \'" + requestStatus.getReasonMessage() + //$NON-NLS-1$ //$NON-NLS-2$
                            "\', message: " + rre.getMessage()); //$NON-NLS-1$
        } catch (javax.ejb.CreateException cex) {
            traceLogger.exception(Level.DEBUG_MIN, this, "complete", cex, //$NON-NLS-1$
                    "CreateException processing asynchronous response: activityId = \'" + this.activityId + //$NON-NLS-1$
                            "\', result.getStatus() = \'" + requestStatus.getStatus() + "\', processResult.summary = \'" + requestStatus.getReasonMessage() + //$NON-NLS-1$ //$NON-NLS-2$
                            "\', message: " + cex.getMessage()); //$NON-NLS-1$
        } catch (javax.naming.NamingException nex) {
            traceLogger.exception(Level.DEBUG_MIN, this, "complete", nex, //$NON-NLS-1$
                    "NamingException processing asynchronous response: activityId = \'" + this.activityId + //$NON-NLS-1$
                            "\', result.getStatus() = \'" + requestStatus.getStatus() + "\', processResult.summary = \'" + requestStatus.getReasonMessage() + //$NON-NLS-1$ //$NON-NLS-2$
                            "\', message: " + nex.getMessage()); //$NON-NLS-1$
        } catch (com.ibm.itim.workflowextensions.WorkflowExtensionException exc) {
            traceLogger.exception(Level.DEBUG_MIN, this, "complete", exc, //$NON-NLS-1$
                    "WorkflowExtensionException processing asynchronous response: activityId = \'" + this.activityId + //$NON-NLS-1$
                            "\', result.getStatus() = \'" + requestStatus.getStatus() + "\', processResult.summary = \'" + requestStatus.getReasonMessage() + //$NON-NLS-1$ //$NON-NLS-2$
                            "\', message: " + exc.getMessage()); //$NON-NLS-1$
        }
    }

    /**
     * @param account the {@link Account} whose compliance issues are reconciled
     * @param changes the attribute changes applied to the account
     * @param action the compliance alert option
     * @return the process result of the reconciliation
     */
    private ProcessResult reconcileComplianceIssues(Account account, AttributeChanges changes, int action) {
        ProcessResult processResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SS");

        try {
        	AccountSearch accountSearch = new AccountSearch();
        	AccountEntity accountEntity = null;
        	// convert DN to EnRole account if necessary
        	if (account.isEnroleAccount()) {
        		// account is an Enrole account
        		String enroleDn = "eruid=" + account.getUserId() +", ou=" + systemUser + ", " +  "ou=itim,"
        						+ account.getTenantDN().getAsString();     
        		DistinguishedName dn = new DistinguishedName(enroleDn);
        		accountEntity = accountSearch.lookup(dn);
        		// The looked-up account replaces the argument, so the reconciliation below runs
        		// against the persisted entry.
        		account = (Account)accountEntity.getDirectoryObject();
	        } else {
        		// fetch persisted account
        		accountEntity = accountSearch.lookup(account.getDistinguishedName());
	        }
        	
            // Resolve the account's issues
            ComplianceIssueManager.getInstance().reconcileComplianceIssues(account, changes);
            // Check for any remaining compliance issues associated with this account
            Collection issues = accountEntity.getComplianceIssues();
            // A null or empty collection both count as having no remaining issues.
            if (issues == null || issues.isEmpty()) {
                // No issues left: mark the account as compliant
                if (action == 3) {
                    Account accountForMark = (Account) accountEntity.getDirectoryObject();
                    accountForMark.setCompliance(Account.COMPLIANT);
                    processResult = this.updateLocal(accountForMark);
                }
            }
        } catch (WorkflowExtensionException wee) {
            // Every failure returns the same warning, built from the resolve-failure message key
            // with no arguments.
            traceLogger.exception(Level.DEBUG_MIN, this, "reconcileComplianceIssues", wee);
            processResult = new ProcessResult("SW", XMLExceptionUtil.toXML(
                    "com.ibm.itim.workflowextensions.RESOLVE_COMPLIANCE_ISSUE_FAIL", new String[] {}), //$NON-NLS-1$
                    null);
        } catch (ObjectNotFoundException onfe) {
            processResult = new ProcessResult("SW", XMLExceptionUtil.toXML(
                    "com.ibm.itim.workflowextensions.RESOLVE_COMPLIANCE_ISSUE_FAIL", new String[] {}), //$NON-NLS-1$
                    null);
        } catch (ModelCommunicationException mce) {
            processResult = new ProcessResult("SW", XMLExceptionUtil.toXML(
                    "com.ibm.itim.workflowextensions.RESOLVE_COMPLIANCE_ISSUE_FAIL", new String[] {}), //$NON-NLS-1$
                    null);
        }
        return processResult;
    }

    /**
     * Update the <code>account</code> using local account operation.
     * 
     * @param account to update
     * @return process result for the operation
     */
    private ProcessResult updateLocal(final Account account) {
        // The result is "SS" unless the update throws. In that case it becomes "SF", carrying the
        // exception's localized message.
        ProcessResult processResult = new ProcessResult("SS", null, null);
        try {
            AccountEntity accountEntity = new AccountEntity(account);
            accountEntity.update();
        } catch (ObjectNotFoundException onfe) {
            processResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SF");
            processResult.setDescription(onfe.getLocalizedMessage());
        } catch (ModelCommunicationException mce) {
            processResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SF");
            processResult.setDescription(mce.getLocalizedMessage());
        }
        return processResult;
    }

    /**
     * @param owner {@link Person} entity
     * @param serviceEntity {@link ServiceEntity} entity.
     * @return the process result if the an activity is submitted
     */
    private ProcessResult generateComplianceAlert(final Person owner, final ServiceEntity serviceEntity) {
        // The default "SS" means no alert was submitted. The caller relies on this value to keep
        // the provisioning result.
        ProcessResult processResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SS");
        Account account = null;
        // Check for compliance
        try {
            // The account is looked up again by user id under the service DN, and only the first
            // match is used.
            final String accountId = this.accountInfo;

            // Get the account entity based on userId
            SearchResults accounts = getAccount(this.serviceDN, accountId);

            SearchResultsIterator iter = accounts.iterator();
            AccountEntity accountEntity = (AccountEntity) iter.next();
            account = (Account) accountEntity.getDirectoryObject();

            // Submit the workflow request if the account is out of compliance;
            // otherwise, return a processResult
            if (this.accountCompliance.getComplianceState() != AccountCompliance.COMPLIANCE_STATE.COMPLIANT) {
                // Generate new guid for new set of compliance issues
                String guid = GUIDGenerator.gInstance().guidString();
                // Create compliance issues to be resolved through using compliance alert
                Collection issues = ComplianceIssueManager.getInstance().createComplianceIssues(account,
                        this.accountCompliance.getRequiredAlertedChanges(), Long.parseLong(guid));
                // Nothing to do if no compliance issues were created
                if (issues.size() != 0) {
                    Service service = (Service) serviceEntity.getDirectoryObject();
                    // Unlike the modify path, this context is built with the extra arguments false
                    // and null.
                    OrchestrationContext ctx = new WorkflowOrchestrationContext(this.processId, this.activityId, false, null);
                    // submit the compliance alert operation
                    Object[] args = { account, issues, service, owner, guid };
                    Orchestrator orchestrator = new Orchestrator(serviceEntity);
                    orchestrator.executeOperation("ComplianceAlert", args, ctx); //$NON-NLS-1$
                    // "PE" tells the caller that an alert is pending, so the caller reports the
                    // alert result in place of the provisioning one.
                    processResult = new ProcessResult(ProcessResult.STATUS_WAIT, "PE");

                    if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                        traceLogger.text(Level.DEBUG_MAX, this, "generateComplianceAlert", //$NON-NLS-1$
                                "<Fulfillment result=" + processResult.getSummary() + " />"); //$NON-NLS-1$
                    }
                }
            }
        } catch (PartialResultsException e1) {
            processResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW"); // Errors and warnings both return warning results
        } catch (WorkflowExtensionException e) {
            processResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW"); // Errors and warnings both return warning results
        } catch (OrchestrationException oe) {
            processResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW"); // Errors and warnings both return warning results
        } catch (RetryException exc) {
            processResult = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SW"); // Errors and warnings both return warning results
        }
        return processResult;
    }

    /**
     * Local wrapper method for remote operation for retrieving an {@link Account}
     * 
     * @param serviceDN {@link DistinguishedName} of the service associated with the account
     * @param accountId user id of the account
     * @return {@link SearchResults} of the matching accounts
     * @throws com.ibm.itim.workflow.engine.RetryException
     */
    private SearchResults getAccount(DistinguishedName serviceDN, String accountId) throws RetryException {
        SearchResults accountResults = null;
        try {
            // The service is resolved from its DN on every call, so a service that is missing now
            // surfaces here.
            ServiceSearch ss = new ServiceSearch();
            ServiceEntity serviceEntity = ss.lookup(serviceDN);

            AccountTable accountTable = new AccountTable(serviceEntity);
            // Results are returned without being checked, so callers take the first element and
            // assume at least one match exists.
            accountResults = accountTable.getByUserID(accountId);
        } catch (ObjectNotFoundException onfe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getNewlyCreatedAccount", onfe);
            throw new com.ibm.itim.workflow.engine.RetryException(onfe);
        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getNewlyCreatedAccount", mce);
            throw new com.ibm.itim.workflow.engine.RetryException(mce);
        }
        return accountResults;
    }

}
