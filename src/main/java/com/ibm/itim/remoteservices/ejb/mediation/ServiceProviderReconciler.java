/*
 * Runs one reconciliation of a single service against its remote service provider and reports the
 * outcome to the workflow activity that requested it. reconcile drives a fixed order: look up the
 * service and its organization, fetch or create the service lock, load the unit's queries, mark
 * the lock reconciling, create the report and load provider information, then doRecon searches the
 * provider and hands each returned entry to a scheduler. Its finally block clears the reconciling
 * flag when this run may do so, replays requests stored for the service while it was busy, saves
 * the report and completes the workflow activity. Lock, query and stored-request reads and writes
 * each run in their own user transaction, committed on success and rolled back when a flag shows
 * the commit was not reached. The fields set in reconcile are read by the later helpers, so those
 * helpers depend on reconcile having set them first.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationQuery;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationUnit;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.SearchCriteria;
import com.ibm.itim.remoteservices.provider.SearchResult;
import com.ibm.itim.remoteservices.provider.SearchResults;
import com.ibm.itim.remoteservices.provider.ServiceProvider;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;
import com.ibm.itim.remoteservices.provider.ServiceProviderLocator;
import com.ibm.itim.transaction.UserTransactionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.WorkflowState;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.transaction.SystemException;

/**
 * Built from a service DN string, the reconciliation unit and the workflow request ID; the
 * non-final fields are filled in by reconcile as it goes and are only meaningful for the run that
 * set them.
 */
class ServiceProviderReconciler {
    /**
     * Message key used as the failure message of the process result when the terminator reports a
     * timeout; it replaces whatever result the run itself produced.
     */
    private static final String TIME_LIMIT_EXCEEDED = "com.ibm.itim.remoteservices.ejb.mediation.ServiceProviderReconciler.TIME_LIMIT_EXCEEDED";

    /**
     * Message key placed in the USER_ABORTED status built for a stored request whose originating
     * workflow is no longer running.
     */
    private static final String MSGTXT_PROCESS_ABORTED = "com.ibm.itim.remoteservices.ejb.mediation.ServiceProviderReconciler.PROCESS_ABORTED";

    /**
     * Compared case-insensitively with the LOCK_WHILE_RECONCILING property, so "TRUE" or "True"
     * also switch locking on.
     */
    private static final String TRUE = "true";

    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ServiceProviderReconciler.class);

    private static final String CLASS_NAME = ServiceProviderReconciler.class.getName();

    private final DistinguishedName serviceDN;

    /**
     * DN of the organization that owns the service; set in reconcile and passed to the entry
     * handler lookup.
     */
    private DistinguishedName orgDN;

    /**
     * DN of the owning organization's parent, passed to the entry handler lookup as the root
     * organization.
     */
    private DistinguishedName tenantDN;

    /**
     * Looked up in reconcile; used to load provider information and to build entry handlers.
     */
    private ServiceEntity serviceEntity;

    /**
     * Fetched or created in reconcile; its ID keys the query lookup, the reconciling-state updates
     * and the stored-request search, and the finally block in reconcile reads it to decide whether
     * to clear the reconciling flag.
     */
    private ServiceLock serviceLock;

    /**
     * Loaded from the service entity after the lock is marked reconciling; search,
     * isLockWhileReconciling and the handler lookup all read it, so none of them may run before it
     * is loaded.
     */
    private ServiceProviderInformation serviceProviderInfo;

    /**
     * Supplies the query collection, the maximum duration and the lock-service flag; reconcile
     * also stores the queries it loads back into it.
     */
    private final ReconciliationUnit reconUnit;

    /**
     * Also passed to the provider search, to the lock state update and to the entry handler
     * lookup, so the remote side and the lock record see the same ID.
     */
    private final String requestID; // workflow activity id

    /**
     * Stays 0 when the request ID is null, empty or not a number, and then reconcile completes no
     * workflow activity at all.
     */
    private long activityID = 0;

    /**
     * Shared by the search loop and the entry scheduler so both stop early on cancellation or
     * timeout; reconcile also asks it whether the time limit passed.
     */
    private final ReconciliationTerminator reconciliationTerminator;

    /**
     * Null until the lock has been marked reconciling; the finally block saves it only when set,
     * so a run that fails earlier writes no report.
     */
    private ServiceProviderReconciliationReport report;

    /**
     * reconUnit must be non-null here, because its maximum duration is read when the terminator is
     * built.
     */
    ServiceProviderReconciler(String serviceDN, ReconciliationUnit reconUnit, String requestID) {
        this.reconUnit = reconUnit;
        this.serviceDN = new DistinguishedName(serviceDN);
        this.requestID = requestID;

        // set activityID for workflow completion

        if (requestID != null && requestID.length() > 0) {
            try {
                // For example "12345" gives activity 12345; "abc" is logged at debug level and
                // leaves activityID at 0.
                activityID = Long.parseLong(requestID);
            } catch (NumberFormatException e) {
                traceLogger.exception(Level.DEBUG_MIN, this, "ServiceProviderReconciler", e,
                        "Invalid request id \"" + requestID + "\"");
            }
        }

        // Created with the unit's maximum duration so that a run exceeding it can be stopped and
        // reported as timed out.
        reconciliationTerminator = new ReconciliationTerminator(requestID, reconUnit.getMaxDuration());

    }

    /**
     * Never declares a checked exception: each failure in the main block is turned into an "SF"
     * process result, and the finally block does the clean-up and workflow completion whether the
     * run succeeded or not.
     */
    void reconcile() {
        traceLogger.text(Level.DEBUG_MID, this, "reconcile", "starting, requestID " + requestID);

        // Stays null until doRecon returns or a catch block sets it; the finally block substitutes
        // an "Unknown" failure before completing the activity.
        ProcessResult processResult = null;

        try {
            // Get requested service
            ServiceSearch serviceSearch = new ServiceSearch();
            // Throws ObjectNotFoundException when no service exists at the DN; that case is caught
            // below and reported as "SF".
            serviceEntity = serviceSearch.lookup(serviceDN);
            OrganizationEntity organizationEntity = this.serviceEntity.getOrganization();
            orgDN = organizationEntity.getDistinguishedName();
            // The tenant DN is taken from the parent of the service's organization, one level
            // above orgDN.
            tenantDN = organizationEntity.getParent().getDistinguishedName();

            // The lock must be obtained before the queries, because the query lookup is keyed by
            // the lock's ID.
            serviceLock = getServiceLock(serviceDN);

            Collection reconQueries = getReconQueries(serviceLock.getID(), serviceDN);

            if (reconQueries != null && reconQueries.size() > 0) {
                traceLogger.text(Level.DEBUG_MID, this, "reconcile", "reconQueries: " + reconQueries);
            }

            // Stored on the unit because doRecon reads the queries from there rather than from
            // this local.
            reconUnit.setReconQueries(reconQueries);

            // Records this request ID, the unit's maximum duration and its lock flag on the lock;
            // a run that finds another already in progress surfaces as a RemoteServicesException
            // with the ALREADY_RECONCILING message id handled below.
            setReconciling();

            // The report gets a fresh GUID hex string as its ID and the service DN as a string; it
            // is created only after the reconciling mark succeeds.
            report = new ServiceProviderReconciliationReport(GUIDGenerator.gInstance().guidHexString(),
                    serviceDN.getAsString());

            ServiceProviderInfoLoader loader = new ServiceProviderInfoLoader(serviceEntity);
            // Provider information must be loaded before doRecon, since the search and the
            // lock-while-reconciling check both read it.
            serviceProviderInfo = loader.getServiceProviderInfo();

            // Perform reconciliation
            processResult = doRecon();

        } catch (RemoteServicesException e) {
            // A concurrent run is logged as plain text with the other run's request ID and start
            // time instead of a stack trace; both branches then report "SF" with the exception's
            // XML formatted message.
            if ("com.ibm.itim.remoteservices.ejb.mediation.ResourceProviderBean.ALREADY_RECONCILING".equals(e.getMessageId())) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "reconcile", "Reconcile requestID=" + requestID
                        + " not started: Recon already in progress, current requestID=" + serviceLock.getRequestID()
                        + ", started at " + new Date(serviceLock.getReconcileStartTime()).toString());
            } else {
                traceLogger.exception(Level.DEBUG_MIN, this, "reconcile", e, e.getMessage());
            }
            processResult = getProcessResult("SF", e.getXMLFormattedMessage());
        } catch (ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "reconcile", e, e.getMessage());
            // Missing service or organization objects become an "SF" result whose message names
            // the exception type.
            processResult = getProcessResult("SF", "ObjectNotFoundException, message: "
                    + e.getMessage());
        } catch (RuntimeException e) {
            // Unchecked exceptions and Errors are also caught, so an unexpected failure still
            // reaches the workflow as an "SF" result naming the exception class.
            traceLogger.exception(Level.DEBUG_MIN, this, "reconcile", e, e.getMessage());
            processResult = getProcessResult("SF", e.getClass() + ", message: "
                    + e.getMessage());
        } catch (Error e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "reconcile", e, e.getMessage());
            processResult = getProcessResult("SF", e.getClass() + ", message: "
                    + e.getMessage());
        } catch (ModelCommunicationException e) {
            // Directory communication and integrity failures are reported the same way, with the
            // exception class in the message.
            traceLogger.exception(Level.DEBUG_MIN, this, "reconcile", e, e.getMessage());
            processResult = getProcessResult("SF", e.getClass() + ", message: "
                    + e.getMessage());
        } catch (ModelIntegrityException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "reconcile", e, e.getMessage());
            processResult = getProcessResult("SF", e.getClass() + ", message: "
                    + e.getMessage());
        } finally {
            try {
                // Failures in this block are logged and not rethrown, so the workflow completion
                // in the next block still runs.
                ServiceLockDAO lockDAO = new ServiceLockDAO();
                // isReconciling is read from the lock object fetched at the start of the run. When
                // it shows reconciling and the DAO says the last run has not completed, another
                // request owns the lock, so its flag and the stored requests are left for that
                // run.
                if (!serviceLock.isReconciling() || lockDAO.lastReconCompleted(serviceLock)) {
                    setNotReconciling();
                    // Requests queued for the service while it was reconciling are replayed only
                    // after the flag has been cleared.
                    executeStoredRequests();
                } else {
                    traceLogger.text(Level.DEBUG_MIN, this, "reconcile", "Recon requestID " + requestID
                            + ", status not reset because " + "it was previously set and that reconciliation "
                            + "is still running. Executing requestID = " + serviceLock.getRequestID());
                }

                if (report != null) {
                    // The end time is stamped just before saving, so it covers the whole run
                    // including the stored-request replay.
                    report.setEndTime(System.currentTimeMillis());
                    report.save();
                }
            } catch (RemoteServicesException e) {
                traceLogger.exception(Level.DEBUG_MIN, this, "reconcile", e, e.getMessage());
            } catch (RuntimeException e) {
                traceLogger.exception(Level.DEBUG_MIN, this, "reconcile", e, e.getMessage());
            }

            try {
                // Activity 0 means there is no workflow activity to complete, so no result is sent
                // anywhere.
                if (activityID != 0) {
                    // A timeout overrides even a success: if doRecon returned "SS" but the
                    // terminator timed out, the activity receives "SF" with the time-limit message
                    // key.
                    if (reconciliationTerminator.isTimedOut()) {
                        processResult = getProcessResult("SF", TIME_LIMIT_EXCEEDED);
                    }

                    if (processResult == null) {
                        // Guarantees finishActivity receives a non-null result.
                        processResult = getProcessResult("SF", "Unknown");
                    }

                    finishActivity(activityID, processResult);
                    traceLogger.text(Level.DEBUG_MID, this, "reconcile", "result summary: "
                            + processResult.getSummary() + "; description: " + processResult.getDescription()
                            + "; detail: " + processResult.getDetail());
                }
            } catch (RemoteServicesException e) {
                traceLogger.exception(Level.DEBUG_MIN, this, "reconcile", e, e.getMessage());
            }
        }

        // log a message indicating whether reconciliation succeeded or not
        if (processResult != null && "SS".equals(processResult.getSummary())) {
            traceLogger.text(Level.DEBUG_MIN, this, "reconcile", "requestID " + requestID + " completed successfully");
        } else {
            traceLogger.text(Level.DEBUG_MIN, this, "reconcile", "requestID " + requestID + " completed with errors");
        }
    }

    /**
     * Complete workflow activity.
     * 
     * The state of the activity is checked before invoking completePendingActivity, since the
     * activity may already have been terminated.
     * 
     * @param activityID
     *            - The id of the workflow activity.
     * @param processResult
     *            - Completion result.
     * @exception RemoteServicesException
     *                thrown if completion failed.
     */
    void finishActivity(long activityID, ProcessResult processResult) throws RemoteServicesException {
        traceLogger.text(Level.DEBUG_MID, this, "finishActivity", "ActivityID " + activityID + "; ProcessResult status="
                + processResult.getStatus() + ", summary \"" + processResult.getSummary() + "\", description \""
                + processResult.getDescription() + "\", detail=" + processResult.getDetail());

        // The activity is completed only while its workflow process is still running;
        // checkTerminated returns false when its own lookups fail, so completion is still
        // attempted in that case.
        if (checkTerminated(Long.toString(activityID))) {
            // report that job terminated
            traceLogger.text(Level.DEBUG_MIN, this, "finishActivity", "ActivityID " + activityID
                    + " already terminated/aborted");
        } else {
            try {
                // complete workflow
                ProcessManagerHome processManagerHome = (ProcessManagerHome) EJBFactory.getHome(
                        "wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class);

                ProcessManager processMgr = processManagerHome.create();
                // Hands the process result to the workflow engine, which resumes the process
                // waiting on this activity.
                processMgr.completePendingActivity(activityID, processResult);
            } catch (CreateException e) {
                // Each lookup, creation or remote failure is logged and wrapped in a
                // RemoteServicesException, which reconcile's finally block logs.
                traceLogger.exception(Level.DEBUG_MIN, this, "finishActivity", e);
                throw new RemoteServicesException(e.getMessage(), e);
            } catch (NamingException e) {
                traceLogger.exception(Level.DEBUG_MIN, this, "finishActivity", e, e.getMessage());
                throw new RemoteServicesException(e.getMessage(), e);
            } catch (RemoteException e) {
                traceLogger.exception(Level.DEBUG_MIN, this, "finishActivity", e);
                throw new RemoteServicesException(e.getMessage(), e);
            } catch (SecurityException e) {
                traceLogger.exception(Level.DEBUG_MIN, this, "finishActivity", e);
                throw new RemoteServicesException(e.getMessage(), e);
            }
        }
    }

    /**
     * Perform the service reconciliation operation.
     * 
     * @return A status indicating the status of the reconciliation operation.
     * 
     * @exception RemoteServicesException
     *                thrown if the reconciliation operation fails in a catastrophic fashion.
     */
    private ProcessResult doRecon() throws RemoteServicesException {
        try {
            ReconciliationResults reconciliationResults = null;
            // Throws RemoteServicesException, InterruptedException
            if (reconUnit == null || reconUnit.getReconQueries().size() == 0) {
                // no recon queries: process a recon with no filter
                reconciliationResults = processReconciliationQuery(null);

            } else {
                // only the first query is processed
                Iterator queryItor = reconUnit.getReconQueries().iterator();
                // Only the first query is used; any further queries in the collection are not
                // processed.
                ReconciliationQuery reconQuery = (ReconciliationQuery) queryItor.next();
                reconciliationResults = processReconciliationQuery(reconQuery);
            }

            // The result comes from the search status or the scheduler, as decided in
            // processReconciliationQuery.
            ProcessResult processResult = reconciliationResults.getProcessResult();
            if ("SS".equals(processResult.getSummary())) {
                // A successful result has its description cleared; failed results keep theirs for
                // the workflow to show.
                processResult.setDescription("");
            }
            return processResult;
        } catch (RemoteServicesException e) {
            // Rethrown unchanged so reconcile can check its message id and report it as "SF".
            traceLogger.exception(Level.DEBUG_MIN, this, "doRecon", e, e.getMessage());
            // re-raising the exception for handling downstream
            throw e;
        } catch (InterruptedException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "doRecon", e, e.getMessage());
            // An interrupted run is wrapped so that reconcile handles it like any other remote
            // services failure.
            throw new RemoteServicesException(e.getMessage(), e);
        }
    }

    /**
     * Executes a stored request.
     * 
     * @param requestRecord
     *            The object that contains information about a previous request.
     */
    private void executeStoredRequest(RequestRecord requestRecord) {

        // Stays null until after the connector call; the finally block treats null as "no workflow
        // step is waiting" and removes the record.
        ConnectionPoint connectionPoint = null;
        // Stays null when the operation matches none of the branches below.
        RequestStatus status = null;
        // Shadows the field: this is the stored record's own ID, and checkTerminated parses it
        // with Long.parseLong, so it is expected to be a decimal number.
        String requestID = requestRecord.getId();

        // If the originating request has been terminated, the stored request
        // is removed and the service is left untouched.
        boolean bRequestAborted = false;

        try {
            RequestRecord.Operation operation = requestRecord.getOperation();
            traceLogger.text(Level.DEBUG_MAX, this, "executeStoredRequest", "requestID = " + requestID + ", operation = "
                    + operation);

            // A record whose workflow is no longer running is not sent to any connector; it gets a
            // USER_ABORTED status and is removed below.
            if (checkTerminated(requestID)) {
                traceLogger.text(Level.DEBUG_MIN, this, "executeStoredRequest", "request " + requestID
                        + " has been terminated.");
                bRequestAborted = true;

                status = new RequestStatus(RequestStatus.UNSUCCESSFUL, RequestStatus.USER_ABORTED, MSGTXT_PROCESS_ABORTED);
            } else {

                // Lookup taget service and get connector
                DistinguishedName target = requestRecord.getTarget();
                DistinguishedName serviceDN = requestRecord.getServiceDN();
                // The service is taken from the stored record, not from this reconciler's fields.
                ServiceEntity serviceEntity = new ServiceSearch().lookup(serviceDN);
                // The connector is chosen by the ConnectorFactory from the looked-up service
                // entity.
                Connector connector = new ConnectorFactory().getConnector(serviceEntity);

                // Execute correct connector request based on the stored operation.
                if (operation.equals(RequestRecord.Operation.ADD)) {
                    // The record's data has a different type per operation: AttributeValues for
                    // ADD, AttributeChanges for MODIFY and a byte array password for
                    // CHANGE_PASSWORD and RESTORE.
                    AttributeValues attributes = (AttributeValues) requestRecord.getData();
                    PersonSearch personSearch = new PersonSearch();
                    PersonEntity personEntity = personSearch.lookup(target);
                    status = connector.add(personEntity, attributes, requestID, null,
                            requestRecord.getConnectionPoint());
                } else if (operation.equals(RequestRecord.Operation.MODIFY)) {
                    AccountSearch accountSearch = new AccountSearch();
                    AccountEntity accountEntity = accountSearch.lookup(target);
                    // convert incoming changes into an account object to be
                    // executed.
                    Account account = (Account) accountEntity.getDirectoryObject();
                    AttributeChangeIterator i = ((AttributeChanges) requestRecord.getData()).iterator();
                    // For each change operation, every value is applied with the matching account
                    // call: add for ADD_ACTION, set for REPLACE_ACTION and remove for
                    // REMOVE_ACTION.
                    while (i.hasNext()) {
                        AttributeChangeOperation change = i.next();
                        Iterator j = change.getChangeData().iterator();
                        while (j.hasNext()) {
                            if (change.getModificationAction() == AttributeChangeOperation.ADD_ACTION) {
                                account.addAttribute((AttributeValue) j.next());
                            } else if (change.getModificationAction() == AttributeChangeOperation.REPLACE_ACTION) {
                                account.setAttribute((AttributeValue) j.next());
                            } else if (change.getModificationAction() == AttributeChangeOperation.REMOVE_ACTION) {
                                account.removeAttribute((AttributeValue) j.next());
                            }
                        }
                    }
                    status = connector.modify(accountEntity, requestID, null, requestRecord.getConnectionPoint());
                } else if (operation.equals(RequestRecord.Operation.CHANGE_PASSWORD)) {
                    AccountSearch accountSearch = new AccountSearch();
                    AccountEntity accountEntity = accountSearch.lookup(target);
                    // The new password is stored as raw bytes and passed to the connector as is.
                    byte[] newPassword = (byte[]) requestRecord.getData();
                    status = connector.changePassword(accountEntity, newPassword, requestID, null, requestRecord
                            .getConnectionPoint());
                } else if (operation.equals(RequestRecord.Operation.SUSPEND)) {
                    AccountSearch accountSearch = new AccountSearch();
                    AccountEntity accountEntity = accountSearch.lookup(target);
                    status = connector.suspend(accountEntity, requestID, null, requestRecord.getConnectionPoint());
                } else if (operation.equals(RequestRecord.Operation.RESTORE)) {
                    AccountSearch accountSearch = new AccountSearch();
                    AccountEntity accountEntity = accountSearch.lookup(target);
                    // A restore also carries a password byte array taken from the record.
                    byte[] newPassword = (byte[]) requestRecord.getData();
                    status = connector.restore(accountEntity, newPassword, requestID, null, requestRecord
                            .getConnectionPoint());
                } else if (operation.equals(RequestRecord.Operation.DELETE)) {
                    AccountSearch accountSearch = new AccountSearch();
                    AccountEntity accountEntity = accountSearch.lookup(target);
                    status = connector.delete(accountEntity, requestID, null, requestRecord.getConnectionPoint());
                }
            }

            // A null status here means no branch matched the operation, so no connector call was
            // made.
            if (status == null) {
                traceLogger.text(Level.DEBUG_MIN, this, "executeStoredRequest", "No request was executed for request "
                        + requestID);
            } else {
                // A pending status counts as succeeded, so this branch logs either "pending" or
                // "succeeded".
                if (status.succeeded()) {
                    traceLogger.text(Level.DEBUG_MAX, this, "executeStoredRequest", "request " + requestID
                            + (status.pending() ? " pending" : " succeeded"));
                } else {
                    traceLogger.text(Level.DEBUG_MIN, this, "executeStoredRequest", "Request " + requestID
                            + " failed.  Reason: [" + status.getReason() + "] " + status.getReasonMessage() + " "
                            + status.getReasonMessageArgs());
                }
            }

            // If synchronous, then continue on, else wait for callback
            connectionPoint = requestRecord.getConnectionPoint();
            // A non-null connection point means a workflow step waits for this request; it is
            // completed now with the final status, or left for a later callback when the connector
            // reports pending.
            if (connectionPoint != null) {
                if (!status.pending()) {
                    // Report the step as complete, also on failure.
                    connectionPoint.complete(status);
                } else {
                    traceLogger.text(Level.DEBUG_MAX, this, "executeStoredRequest", "Request " + requestID
                            + " state now PENDING");
                }
            }
        } catch (ObjectNotFoundException e) {
            // Lookup, communication and remote failures become an UNSUCCESSFUL status; they occur
            // before the connection point is read, so the record is removed in the finally block.
            traceLogger.exception(Level.DEBUG_MIN, this, "executeStoredRequest", e, e.getMessage());
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        } catch (ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "executeStoredRequest", e, e.getMessage());
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        } catch (RemoteServicesException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "executeStoredRequest", e, e.getMessage());
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        } finally {
            // If on aborted process or synchronous execution, remove stored request
            try {
                // Without a connection point nothing can report the outcome to the workflow, which
                // is logged unless the request was aborted on purpose.
                if (connectionPoint == null && !bRequestAborted) {
                    traceLogger.text(Level.DEBUG_MIN, this, "executeStoredRequest",
                            "The workflow activity could not be completed.");
                }

                // The record is kept only while a workflow step waits for a pending result; for
                // example a pending modify with a connection point stays stored, while a
                // synchronous or aborted request is deleted.
                if (connectionPoint == null || !status.pending()) {
                    RequestRecordDAOFactory.getRequestRecordDAO().removeRequestRecord(requestID);
                }
            } catch (Throwable t) {
                // Every failure here is logged and swallowed, so the caller's per-record
                // transaction can still commit.
                traceLogger.exception(Level.DEBUG_MIN, this, "executeStoredRequest", t);
            }
        }
    }

    /**
     * Reads every INTRA_RECON_REQUEST record stored under this service lock in one transaction,
     * then replays them one by one, each in a transaction of its own.
     */
    private void executeStoredRequests() {
        traceLogger.text(Level.DEBUG_MAX, this, "executeStoredRequests", "Entry");

        RequestRecordDAO requestRecordDAO = RequestRecordDAOFactory.getRequestRecordDAO();

        UserTransactionManager transaction = null;
        // True only between begin and commit; the finally blocks use it to roll back a transaction
        // whose commit was not reached.
        boolean bInTransaction = false;

        Vector/* of RequestRecord */requests = null;
        try {
            transaction = new UserTransactionManager();
            transaction.begin();
            bInTransaction = true;

            // Keyed by the lock ID, so only requests stored for this service are replayed.
            requests = requestRecordDAO.findRequests(serviceLock.getID(), RequestRecord.Type.INTRA_RECON_REQUEST);

            transaction.commit();
            bInTransaction = false;
        } catch (RemoteServicesException e) {
            // A failed read leaves requests null, and then nothing is replayed in this run.
            traceLogger.exception(Level.DEBUG_MIN, this, "executeStoredRequests", e, e.getMessage());
        } catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "executeStoredRequests", e, e.getMessage());
        } catch (SystemException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "executeStoredRequests", e, e.getMessage());
        } catch (SecurityException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "executeStoredRequests", e, e.getMessage());
        } catch (IllegalStateException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "executeStoredRequests", e, e.getMessage());
        } finally {
            // Rolls back only when the read failed after begin; the flag is cleared first so a
            // failing rollback cannot be retried.
            if (bInTransaction) {
                try {
                    bInTransaction = false;
                    transaction.rollback();
                } catch (Throwable t) {
                    traceLogger.exception(Level.DEBUG_MIN, this, "executeStoredRequests", t,
                            "transaction rollback failed: " + t.getMessage());
                }
            }
        }

        if (requests != null) {
            traceLogger.text(Level.DEBUG_MAX, this, "executeStoredRequests", "requests.size() = " + requests.size());

            Iterator it = requests.iterator();
            if (it != null) {
                while (it.hasNext()) {
                    RequestRecord requestRecord = (RequestRecord) it.next();
                    try {
                        // each stored request is executed in its own transaction
                        traceLogger.text(Level.DEBUG_MAX, this, "executeStoredRequests", "starting a new transaction");
                        // A separate transaction per record keeps one record's rollback from
                        // undoing the work already committed for earlier records.
                        transaction = new UserTransactionManager();
                        transaction.begin();
                        bInTransaction = true;

                        // The element is taken before the try, so a failure in the transaction
                        // setup skips it and moves on; runtime exceptions from
                        // executeStoredRequest end the loop after the rollback.
                        executeStoredRequest(requestRecord);

                        transaction.commit();
                        bInTransaction = false;
                    } catch (NamingException e) {
                        // Transaction setup, commit or security failures are logged and the loop
                        // moves on to the next record.
                        traceLogger.exception(Level.DEBUG_MIN, this, e.getMessage(), e);
                    } catch (SystemException e) {
                        traceLogger.exception(Level.DEBUG_MIN, this, e.getMessage(), e);
                    } catch (SecurityException e) {
                        traceLogger.exception(Level.DEBUG_MIN, this, e.getMessage(), e);
                    } catch (IllegalStateException e) {
                        traceLogger.exception(Level.DEBUG_MIN, this, e.getMessage(), e);
                    } finally {
                        if (bInTransaction) {
                            try {
                                bInTransaction = false;
                                transaction.rollback();
                            } catch (Throwable t) {
                                traceLogger.exception(Level.DEBUG_MIN, this, "executeStoredRequests", t,
                                        "transaction rollback failed");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Process the reconciliation query.
     * 
     * @param query
     *            The query containing the information to send to the remote service.
     * @return A reconciliation results object.
     * @throws RemoteServicesException
     *             Raised if the query was not processed properly.
     * @throws InterruptedException
     *             Raised if processing was interrupted.
     */
    private ReconciliationResults processReconciliationQuery(ReconciliationQuery query)
            throws RemoteServicesException, InterruptedException {

        // Form search criteria to send as part of search request
        SearchCriteria searchCriteria = new SearchCriteria();
        // Without a query the criteria stay empty, so the provider is asked for its entries
        // without a filter, base or attribute list.
        if (query != null) {
            traceLogger.text(Level.DEBUG_MID, this, "processReconciliationQuery", "filter = '" + query.getFilter()
                    + "', base = '" + query.getBase() + "'");

            searchCriteria.setFilter(query.getFilter());
            searchCriteria.setBase(query.getBase());

            // Set the list of attributes which the search results should contain; a list of names
            // also asks for the object classes, by which an entry is told an account or supporting data
            Collection searchAttributes = new ArrayList(query.getAttributes().values());
            if (!searchAttributes.isEmpty() && !query.getAttributes().contains("objectclass")) {
                searchAttributes.add("objectclass");
            }
            searchCriteria.setSearchAttributes(searchAttributes);
        } else {
            traceLogger.text(Level.DEBUG_MID, this, "processReconciliationQuery",
                    "processing a recon unit with no filter");
        }

        // Start time for the trace of how long the provider takes to answer the search.
        long begin = System.currentTimeMillis();

        // Invoke search on Service Provider
        SearchResults searchResults = null;
        try {
            // throws RemoteServicesException
            searchResults = search(searchCriteria);

            // Check search request status to see whether search operation
            // succeeded.
            RequestStatus status = searchResults.getRequestStatus();

            long end = System.currentTimeMillis();
            traceLogger.text(Level.DEBUG_MAX, this, "processReconciliationQuery",
                    "Time to get response from service provider (ms): " + (end - begin));

            // A search rejected up front returns a bare failure result without building handlers;
            // the finally block still closes the results.
            if (status.getStatus() == RequestStatus.UNSUCCESSFUL) {
                // Search status failed, do not continue of consume search
                // results. Log the reason for the failure.
                traceLogger.text(Level.DEBUG_MIN, this, "processReconciliationQuery",
                        "search status was UNSUCCESSFUL, reason [" + status.getReason() + "] "
                                + status.getReasonMessage() + ' ' + status.getReasonMessageArgs());

                return getReconciliationResults(status);
            }

            // The handler factory is chosen from the service, its organization, the provider
            // information, the tenant DN, the lock-while-reconciling setting, the query, the
            // report and the request ID.
            ReconEntryHandlerFactoryLookup lookup = new ReconEntryHandlerFactoryLookup(serviceEntity, orgDN,
                    serviceProviderInfo, tenantDN, // root org
                    isLockWhileReconciling(), // SafeSearch
                    query, report, requestID);
            ReconEntryHandler reconEntryHandler = lookup.getReconEntryHandler();

            // The scheduler gets the same terminator as this method, so both stop processing when
            // the run is cancelled or times out.
            ReconEntryProcessingScheduler reconEntryProcessingScheduler = new ReconEntryProcessingScheduler(
                    reconEntryHandler, reconciliationTerminator);

            // Checked before iterating so a run cancelled or timed out during the search call
            // processes no entries.
            reconciliationTerminator.checkTerminated(searchResults);
            if (reconciliationTerminator.isTerminated()) {
                return getReconciliationResults(RequestStatus.UNSUCCESSFUL);
            }

            traceLogger.text(Level.DEBUG_MID, this, "processReconciliationQuery", "Iterating through search results");

            int nResults = 0;
            // Null entries are logged and skipped without being counted.
            while (searchResults.hasNext()) {
                SearchResult reconedEntry = searchResults.next();

                if (reconedEntry == null) {
                    traceLogger.text(Level.DEBUG_MIN, this, "processReconciliationQuery", "reconedEntry is null");
                    continue;
                }

                // The count is taken before the termination check, so it includes an entry that
                // was read but not scheduled because the run stopped.
                nResults++;

                traceLogger.text(Level.DEBUG_MAX, this, "processReconciliationQuery", "reconedEntry: "
                        + reconedEntry.getDN());

                // Stop processing entries once the recon has been terminated.
                if (reconciliationTerminator.isTerminated()) {
                    break;
                }

                // Each entry is passed to the scheduler, which applies the entry handler to it.
                reconEntryProcessingScheduler.schedule(reconedEntry);
            }

            // Checked again after the loop; a run stopped during iteration returns a bare failure
            // result instead of the scheduler's results.
            reconciliationTerminator.checkTerminated(searchResults);
            if (reconciliationTerminator.isTerminated()) {
                traceLogger.text(Level.DEBUG_MIN, this, "processReconciliationQuery", "recon has been "
                        + (reconciliationTerminator.isTimedOut() ? "TimedOut" : "cancelled")
                        + ". Terminating search results processing");
                return getReconciliationResults(RequestStatus.UNSUCCESSFUL);
            }

            boolean bOverallFailure = false;
            // The status is read again because a provider can fail partway through streaming
            // results; for example 500 entries followed by an error sets bOverallFailure.
            status = searchResults.getRequestStatus();
            if (status.getStatus() == RequestStatus.UNSUCCESSFUL) {
                traceLogger
                        .text(
                                Level.DEBUG_MIN,
                                this,
                                "processReconciliationQuery",
                                "reconciliation result status was Failure. Number of entries processed: " + nResults
                                        + ",  Status Reason Message: " + status.getReasonMessage());
                bOverallFailure = true;
            } else {
                traceLogger.text(Level.DEBUG_MIN, this, "processReconciliationQuery",
                        "reconciliation was successful. Number of entries processed: " + nResults);
            }

            // The scheduler's results are gathered even on failure, with the overall failure flag
            // passed in.
            ReconciliationResults reconciliationResults = reconEntryProcessingScheduler
                    .getReconciliationResults(bOverallFailure);

            // On a failed search the scheduler's results are replaced by a bare failure result
            // carrying the provider's status.
            if (status.getStatus() == RequestStatus.UNSUCCESSFUL) {
                // Let the workflow manage the error.
                reconciliationResults = getReconciliationResults(status);
            }

            return reconciliationResults;
        } catch (RemoteServicesException e) {
            traceLogger.text(Level.DEBUG_MIN, this, "processReconciliationQuery", "Exception: " + e.getMessage());
            throw e;

        } catch (InterruptedException e) {
            traceLogger.text(Level.DEBUG_MIN, this, "processReconciliationQuery", "Exception: " + e.getMessage());
            throw e;
        } finally {
            // Runs on every exit, including the early returns, so the provider's results are
            // closed once used.
            if (searchResults != null) {
                searchResults.close();
            }
        }
    }

    /**
     * Returns a ReconciliationResults object containing a status and 2 empty collections.
     * 
     * @param status
     *            the recon request status
     * @return a ReconciliationResults object
     */
    private ReconciliationResults getReconciliationResults(RequestStatus status) {
        // Process data is always two empty lists, the same shape built by the int overload and
        // getProcessResult.
        ArrayList processData = new ArrayList();
        processData.add(new ArrayList());
        processData.add(new ArrayList());

        ReconciliationResults reconciliationResults = new ReconciliationResults(status, processData);
        return reconciliationResults;
    }

    /**
     * Reads the queries stored for the unit's ID under this lock ID and service DN in a
     * transaction of its own; naming, system and security failures are wrapped, other listed
     * exceptions pass through after the rollback.
     */
    private Collection getReconQueries(String mediatorID, DistinguishedName serviceDN) throws RemoteServicesException,
            ModelCommunicationException, ModelIntegrityException {

        UserTransactionManager transaction = null;
        boolean bInTransaction = false;

        try {
            transaction = new UserTransactionManager();
            transaction.begin();
            bInTransaction = true;
            ReconciliationDAO reconciliationDAO = new ReconciliationDAO(mediatorID, serviceDN);
            // Returns the DAO's collection unchanged; reconcile stores it on the unit as is.
            Collection reconQueries = reconciliationDAO.getReconciliationQuery(reconUnit.getID());

            transaction.commit();
            bInTransaction = false;

            return reconQueries;
        } catch (NamingException e) {
            throw new RemoteServicesException(e.getMessage(), e);
        } catch (SystemException e) {
            throw new RemoteServicesException(e.getMessage(), e);
        } catch (SecurityException e) {
            throw new RemoteServicesException(e.getMessage(), e);
        } finally {
            // Reached with the flag set only when the read or commit failed, in which case the
            // transaction is rolled back.
            if (bInTransaction) {
                try {
                    transaction.rollback();
                } catch (Throwable t) {
                    traceLogger.exception(Level.DEBUG_MIN, this, "getReconQueries", t, "transaction rollback failed");
                }
            }
        }
    }

    /**
     * Returns a ReconciliationResults object that contains a RequestStatus object with the
     * given Request Status and 2 empty collections.
     * 
     * @param requestStatus
     *            Request Status code to return.
     * @return A ReconciliationResults object.
     */
    private ReconciliationResults getReconciliationResults(int requestStatus) {
        // Same shape as the other overload, but the status is built from a bare status code such
        // as RequestStatus.UNSUCCESSFUL.
        ArrayList processData = new ArrayList();
        processData.add(new ArrayList());
        processData.add(new ArrayList());

        ReconciliationResults reconciliationResults = new ReconciliationResults(new RequestStatus(requestStatus),
                processData);
        return reconciliationResults;
    }

    /**
     * Used by reconcile with "SF" on every failure path, with a message naming the exception, a
     * message key or "Unknown".
     */
    private ProcessResult getProcessResult(String summary, String message) {
        ArrayList processData = new ArrayList();
        processData.add(new ArrayList());
        processData.add(new ArrayList());

        // STATUS_WAIT_UNLOCK with the given summary, such as "SS" or "SF"; the process data is two empty
        // lists as elsewhere.
        ProcessResult result = new ProcessResult(ProcessResult.STATUS_WAIT_UNLOCK, summary, message, processData);

        return result;
    }

    /**
     * Invoke search on Service Provider Adapter.
     * 
     * @param searchCriteria
     *            The criteria used to perform the search.
     * @return The results of the search.
     * @exception RemoteServicesException
     *                Raised if an error occurs.
     */
    private SearchResults search(SearchCriteria searchCriteria) throws RemoteServicesException {
        // Obtain a service provider instance.
        ServiceProvider serviceProvider = getServiceProvider();

        // The request ID passed with the search lets the provider tie its work to this workflow
        // request.
        traceLogger.text(Level.DEBUG_MAX, this, "search",
                "Calling Service Provider to execute reconciliation, requestID =" + requestID);

        // Invoke service provider search() operation.
        return serviceProvider.search(searchCriteria, requestID);
    }

    /**
     * Get the lock on the service. Create a new lock if one does not already exist.
     * 
     * @param serviceDN
     *            The DN of the service for which to get the lock.
     * @return The service lock.
     * @exception RemoteServicesException
     *                Raised if an error occurs.
     */
    private ServiceLock getServiceLock(DistinguishedName serviceDN) throws RemoteServicesException {
        UserTransactionManager transaction = null;
        boolean bInTransaction = false;

        try {
            transaction = new UserTransactionManager();
            transaction.begin();
            bInTransaction = true;

            // Looking up and creating the lock happen in one transaction, so a newly created lock
            // is committed together with the lookup.
            ServiceLockDAO serviceLockDAO = new ServiceLockDAO();
            ServiceLock serviceLock = null;
            try {
                serviceLock = serviceLockDAO.findByService(serviceDN);
            } catch (ServiceLockNotFoundException e) {
                traceLogger.text(Level.DEBUG_MID, this, "getServiceLock", "Creating new service lock");

                // Create service lock, no lock currently exists
                serviceLock = serviceLockDAO.create(serviceDN);
            }

            transaction.commit();
            bInTransaction = false;

            return serviceLock;
        } catch (NamingException e) {
            // Naming, system and security failures become RemoteServicesException; reconcile
            // reports them as "SF".
            throw new RemoteServicesException(e.getMessage(), e);
        } catch (SystemException e) {
            throw new RemoteServicesException(e.getMessage(), e);
        } catch (SecurityException e) {
            throw new RemoteServicesException(e.getMessage(), e);
        } finally {
            if (bInTransaction) {
                try {
                    transaction.rollback();
                } catch (Throwable t) {
                    traceLogger.exception(Level.DEBUG_MIN, this, "getServiceLock", t, "transaction rollback failed");
                }
            }
        }
    }

    /**
     * Get the service provider instance from the service provider locator.
     * 
     * @return A reference to a service provider.
     * 
     * @exception RemoteServicesException
     *                Raised if a service provider cannot be obtained.
     */
    private ServiceProvider getServiceProvider() throws RemoteServicesException {
        // serviceProviderInfo must already be loaded; the locator picks the provider from it.
        ServiceProviderLocator locator = ServiceProviderLocator.getInstance();
        return locator.getServiceProvider(serviceProviderInfo);
    }

    /**
     * Determines whether the lock should be retained for the duration of reconciliation.
     * 
     * @return A boolean indicator of whether the lock should be retained for the duration.
     */
    private boolean isLockWhileReconciling() {
        String lockPropertyStr = (String) serviceProviderInfo.getProperties().get(
                "com.ibm.itim.remoteservices.ResourceProperties.LOCK_WHILE_RECONCILING");
        // For example "TRUE" enables locking, while "yes" or a missing property does not.
        boolean lockProperty = lockPropertyStr != null && lockPropertyStr.equalsIgnoreCase(TRUE);

        // Lock if either the service property or the recon unit requests it.
        return lockProperty || reconUnit.isLockService();
    }

    /**
     * Mark the service lock as reconciling.
     */
    private void setReconciling() throws RemoteServicesException {
        // The unit's maximum duration and lock flag are written with the reconciling mark,
        // together with this request ID.
        setReconcilingState(true, reconUnit.getMaxDuration(), reconUnit.isLockService());
    }

    /**
     * Mark the service lock as not reconciling.
     */
    private void setNotReconciling() throws RemoteServicesException {
        // Clearing writes zero duration and no lock flag, so no limits remain on the lock once it
        // is released.
        setReconcilingState(false, 0, false);
    }

    /**
     * Set the reconciling state of the service lock.
     */
    private void setReconcilingState(boolean reconciling, long maxReconDuration, boolean lockedService)
            throws RemoteServicesException {

        // Writes the state by lock ID with this request ID in a transaction of its own; failures
        // are wrapped and a commit that was not reached is rolled back.
        UserTransactionManager transaction = null;
        boolean bInTransaction = false;

        try {
            transaction = new UserTransactionManager();
            transaction.begin();
            bInTransaction = true;

            ServiceLockDAO serviceLockDAO = new ServiceLockDAO();
            serviceLockDAO.setReconciling(serviceLock.getID(), reconciling, maxReconDuration, lockedService, requestID);

            transaction.commit();
            bInTransaction = false;

            traceLogger.text(Level.DEBUG_MID, this, "setReconcilingState", "New recon state=" + reconciling
                    + " for service lock ID " + serviceLock.getID() + ", requestID " + requestID);
        } catch (NamingException e) {
            throw new RemoteServicesException(e.getMessage(), e);
        } catch (SystemException e) {
            throw new RemoteServicesException(e.getMessage(), e);
        } catch (SecurityException e) {
            throw new RemoteServicesException(e.getMessage(), e);
        } finally {
            if (bInTransaction) {
                try {
                    transaction.rollback();
                } catch (Throwable t) {
                    traceLogger.exception(Level.DEBUG_MIN, this, "setReconcilingState", t,
                            "transaction rollback failed");
                }
            }
        }
    }

    /**
     * Check the state of the requested wf activity to ensure that it's still running.
     * 
     * @param requestID
     *            The request ID to the check.
     * @return A boolean indicating whether the request has been terminated.
     * @throws RemoteServicesException
     */
    private boolean checkTerminated(String requestID) throws RemoteServicesException {
        traceLogger.text(Level.DEBUG_MAX, this, "checkTerminated", "checking requestID = " + requestID);

        boolean terminated = false;
        // Parsed outside the try, so a non-numeric ID throws NumberFormatException to the caller
        // rather than being logged.
        long activityID = Long.parseLong(requestID);

        try {
            // An ID of 0 names no workflow activity and is never treated as terminated.
            if (activityID != 0) {
                ProcessManagerHome processManagerHome = (ProcessManagerHome) EJBFactory.getHome(
                        "wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class);

                ProcessManager processMgr = processManagerHome.create();

                // The activity's process ID is looked up first; a process ID of 0 is taken as a
                // process already removed from the runtime.
                long processID = processMgr.getActivityInfo(activityID).getProcessId();
                if (processID != 0) {
                    String state = processMgr.getProcessInfo(processID).getState();
                    // Any process state that is not a running state counts as terminated, for
                    // example a completed or aborted process.
                    if (!WorkflowState.isRunningState(state)) {
                        // report that job terminated
                        traceLogger.text(Level.DEBUG_MID, this, "checkTerminated", "request (activity) ID = "
                                + requestID + " is not in running state" + " (Workflow processID = " + processID
                                + ", state=" + WorkflowState.getFormattedName(state, Locale.getDefault()) + ")");
                        terminated = true;
                    } else {
                        traceLogger.text(Level.DEBUG_MAX, this, "checkTerminated", "processID = " + processID
                                + ", Workflow is in Running State (state = '" + state + "')");
                    }
                } else {
                    // assume removed from process runtime before it is completed,
                    // and report it as a terminated process
                    traceLogger.text(Level.DEBUG_MID, this, "checkTerminated", "Got processID == 0 for ActivityID = "
                            + activityID + ", assuming terminated");
                    terminated = true;
                }
            } else {
                traceLogger.text(Level.DEBUG_MID, this, "checkTerminated", "activityID == 0, noop");
            }
        } catch (CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "checkTerminated", e);
            // we continue the processing of this request, so we just
            // exception log this error.
        } catch (NamingException e) {
            // After these failures terminated stays false, so callers treat a failed check as a
            // request that is still running.
            traceLogger.exception(Level.DEBUG_MIN, this, "checkTerminated", e);
        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "checkTerminated", e);
        }

        return terminated;
    }
}
