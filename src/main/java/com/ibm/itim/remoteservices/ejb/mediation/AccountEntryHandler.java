package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.AccountTable;
import com.ibm.itim.dataservices.model.domain.IdentityExclusionList;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.mail.MailManager;
import com.ibm.itim.mail.NotificationMessage;
import com.ibm.itim.mail.itim.HTMLMessageRender;
import com.ibm.itim.mail.itim.Recipient;
import com.ibm.itim.mail.itim.RecipientFinder;
import com.ibm.itim.policy.dynanalysis.AccountAuthority;
import com.ibm.itim.policy.dynanalysis.AccountCompliance;
import com.ibm.itim.policy.dynanalysis.EnforceableAccount;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisException;
import com.ibm.itim.remoteservices.ejb.reconciliation.AvailableReconciliationAttributes;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationAttributeIterator;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationAttributes;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationQuery;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.SearchResult;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;
import com.ibm.itim.transaction.UserTransactionManager;
import com.ibm.itim.util.DirectoryAttributeEqualityComparator;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.workflow.model.type.DatabaseList;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.NamingException;
import javax.transaction.SystemException;

/**
 * Handles the entries returned by a service reconciliation: adds, updates and removes the locally stored accounts
 * and supporting data of the service, resolves orphan ownership and evaluates policy compliance of owned accounts.
 */

class AccountEntryHandler implements ReconEntryHandler {

    /** message template for the policy failure notification to the service owner */
    private static final String MSG_TEMPLATE = "notifytemplate.html";

    /** properties file holding the failure threshold setting */
    private static final String ENROLE_PROPERTIES = "enrole";

    /** enrole.properties key for failure threshold setting */
    private static final String FAILURE_THRESHOLD_PROP = "enrole.reconciliation.failurethreshold";

    /** exception key for recon entry with no UID attribute found */
    private static final String UID_NOT_FOUND = "com.ibm.itim.remoteservices.ejb.mediation.AccountEntryHandler.UID_NOT_FOUND";

    /** exception key for duplicates found in recon entries */
    private static final String DUPLICATE_UID = "com.ibm.itim.remoteservices.ejb.mediation.AccountEntryHandler.DUPLICATE_UID";

    /** exception key for database errors while updating process data list */
    private static final String EXCPT_DATABASE_ERROR = "com.ibm.itim.remoteservices.ejb.mediation.AccountEntryHandler.DATABASE_ERROR";

    /** exception key for failure threshold exceeded during reconciliation */
    private static final String EXCPT_FAILURE_THRESHOLD_EXCEEDED = "com.ibm.itim.remoteservices.ejb.mediation.AccountEntryHandler.FAILURE_THRESHOLD_EXCEEDED";

    /** Policy violation message for account changes found by reconciliation */
    private static final String POLICY_VIOLATION_RECON_DETAILS = "com.ibm.itim.remoteservices.ejb.mediation.AccountEntryHandler.POLICY_VIOLATION_RECON_DETAILS";

    /** Policy violation subject for account changes found by reconciliation */
    private static final String POLICY_VIOLATION_RECON = "com.ibm.itim.remoteservices.ejb.mediation.AccountEntryHandler.POLICY_VIOLATION_RECON";

    /** Trace logger */
    private final static PDLogger traceLogger = JLogUtil.getTraceLogger(AccountEntryHandler.class);

    /** for convenience the name of this class */
    private final static String CLASS_NAME = AccountEntryHandler.class.getName();

    /** reconciliation report */
    private final ServiceProviderReconciliationReport report;

    /** service entity */
    private final ServiceEntity serviceEntity;

    /** service */
    private final Service service;

    /** account profile name */
    private final String accountObjectProfileName;

    private final String serviceProfileName;

    /** object class of accounts for this service */
    private final String accountClassName;

    /** service provider info for this service */
    private final ServiceProviderInformation serviceProviderInfo;

    /** Used to track account changes during this reconciliation run */
    private final AccountReconCache accountReconCache = new AccountReconCache();

    /** Map of unmodified service provider data entries */
    private final Map unmodifiedSupportingDataMap;

    /** Immediate/delayed locking flag */
    private final boolean lockWhileReconciling;


    /** tenant Distinguished Name */
    private final DistinguishedName tenantDN;

    /** organization Distinguished Name */
    private final DistinguishedName orgDN;

    /** List to hold owned accounts that are not allowed by policy */
    private final List/* EnforceableAccount */disallowedAccounts = new DatabaseList();

    /** List to hold owned accounts that do not conform to policy */
    private final List/* EnforceableAccount */nonCompliantAccounts = new DatabaseList();

    /** The reconciliation attributes */
    private final ReconciliationAttributes reconciliationAttributes;

    /** Excluded Identity list for this service */
    private IdentityExclusionList identityExclusionList = null;

    /** Flag indicator that at least one policy failure has been detected for this service recon */
    private boolean policyFailureDetected;

    /** Search for an owner of an account */
    private PersonSearch personSearch = new PersonSearch();

    /** holds object for calling orphan adoption script. null value means we must use Alias lookup code */
    OrphanAdoptionScript orphanAdoptionScript = null;

    private AccountRequestHandler accountRequestHandler = null;

    /** Activity counters */
    private int nExcluded = 0;

    private int nTotalAccounts = 0;

    private int nOrphansAdopted = 0;

    private int nOrphansAdded = 0;

    private int nAccountsUnchanged = 0;

    private int nAccountsUpdatedCompliant = 0;

    private int nAccountsUpdatedUnauthorized = 0;

    private int nAccountsUpdatedConstraintViolation = 0;

    private int nAccountsUpdatedComplianceUnknown = 0;

    private int nAccountsAddedCompliant = 0;

    private int nAccountsAddedUnauthorized = 0;

    private int nAccountsAddedConstraintViolation = 0;

    private int nAccountsAddedComplianceUnknown = 0;

    private int nExistingDeleted = 0;

    private int nSupportingUpdated = 0;

    private int nSupportingUnchanged = 0;

    private int nSupportingAdded = 0;

    private int nSupportingDeleted = 0;

    private long nStartTime = 0;

    /** attribute prefix for non-validateable attributes */
    private static final String NON_VALIDATEABLE_ATTRIBUTE_PREFIX = "nonvalidateable.attribute.";
    private static final String ENROLEPOLICIES_PROPERTIES = "enrole.policy";

    /**
     * Create an AccountEntryHandler instance. The existing accounts and supporting data of the service are loaded
     * by this constructor.
     * 
     * @param serviceEntity
     *            the service entity
     * @param orgDN
     *            the ITIM organization object
     * @param tenantDN
     *            the ITIM tenantDN object
     * @param bLockOwned
     *            a flag indicating whether immediate locking (or delayed locking) of accounts is required for
     *            reconciliation
     * @param requestId,
     *            the request ID
     * @throws RemoteServicesException
     */
    AccountEntryHandler(ServiceEntity serviceEntity, DistinguishedName orgDN,
	    ServiceProviderInformation serviceProviderInfo, DistinguishedName tenantDN,
	    boolean bLockOwned, ReconciliationQuery recQry, 
	    ServiceProviderReconciliationReport rep, String requestId)
	    throws RemoteServicesException {
	nStartTime = System.currentTimeMillis();
	this.serviceEntity = serviceEntity;
	this.orgDN = orgDN;
	this.tenantDN = tenantDN;
	lockWhileReconciling = bLockOwned;
	report = rep;

	try {
	    // model exceptions thrown here carry a message Id and tokens,
	    // they are rethrown as a RemoteServicesException object.
	    service = (Service) serviceEntity.getDirectoryObject();
	    // fill in the profile information
	    serviceProfileName = service.getServiceProfileName();
	    ServiceProfile serviceProfile = (ServiceProfile) ProfileLocator.getProfileByName(
		    tenantDN, serviceProfileName);
	    accountClassName = serviceProfile.getAccountClass();
	    accountObjectProfileName = serviceProfile.getAccountProfileName();
	    accountRequestHandler = AccountRequestHandler.gInstance(
		    accountObjectProfileName, tenantDN);

	    // Prepare the reconciliation attributes to use
	    // If a reconciliation query was supplied, use the specified
	    // attributes.
	    // The default is "all" available for the account class name
	    if ((recQry != null) && (recQry.getAttributes() != null)) {
		reconciliationAttributes = recQry.getAttributes();
	    } else {
		reconciliationAttributes = new AvailableReconciliationAttributes( 
			accountClassName);
	    }

	    this.serviceProviderInfo = serviceProviderInfo;
	    // fill the accountReconCache with current account info for this
	    // service.
	    // this map will be updated with recon results.
	    String filter = null;
	    // Without a query the filter is empty, which loads all accounts of the service.
	    if (recQry != null) {
		filter = recQry.getFilter();
	    } else {
		filter = "";
	    }
	    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
		    "AccountEntryHandler",
		    "Service name=" + service.getName());
	    // The existing accounts and supporting data must be loaded before any entry is processed,
	    // since both serve as the baseline against which residual entries are found.
	    getUnmodifiedAccountMap(filter);
	    // Same for supporting data...
	    unmodifiedSupportingDataMap = SupportingDataRequestHandler
		    .gInstance().getSupportingDataDNs(service.getDistinguishedName(), filter);
	    // fill up Excluded Identities list only once
	    try {
		// A missing exclusion list is not an error; the list stays null and no entries are
		// excluded.
		identityExclusionList = new IdentityExclusionList(tenantDN);
	    } catch (ObjectNotFoundException onf) {
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
			"AccountEntryHandler", "No excluded identity list found");
	    }
	    // Get adoption script
	    orphanAdoptionScript = new OrphanAdoptionScript(tenantDN, orgDN,
		    serviceEntity);
	} catch (ModelCommunicationException e) {
	    throw new RemoteServicesException(e.getMessageId(), e.getTokens(),
		    e);
	}
    }

    /**
     * Return a data list - this is an array of process data lists of disallowed owned accounts for
     * analysis using the account reconciliation workflow.
     * 
     * @return array of Data lists
     */
    public List getProcessData() {
	traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getProcessData",
		disallowedAccounts.size() + " disallowed accounts and "
			+ nonCompliantAccounts.size() + " noncompliant Accounts");
	// The order is fixed: disallowed accounts first, then non-compliant accounts.
	ArrayList processData = new ArrayList();
	processData.add(disallowedAccounts);
	processData.add(nonCompliantAccounts);
	return processData;
    }

    /**
     * Process a single entry in the load request.
     * 
     * If the entry is for an account, adds or updates the account, otherwise adds or updates the supporting data.
     * 
     * Update the cache of disallowed and non-compliant accounts for policy analysis
     * 
     * <pre>
     * Counters are updated to reflect the various account changes which occur
     * </pre>
     * 
     * @param searchResult -
     *            a provider SearchResult object containing the entry.
     * @throws RemoteServicesException
     */
    public void processEntry(SearchResult searchResult)
	    throws RemoteServicesException {
	traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processEntry",
		"Entry rdn: " + searchResult.getDN());
	// find out if this is an account entry
	if (accountRequestHandler.isAccountEntry(searchResult,
		accountClassName)) {
	    // get uid tag from dn
	    String userID = accountRequestHandler.getUidFromDN(searchResult
		    .getDN());
	    // An account entry whose DN has no UID cannot be matched and aborts processing of that
	    // entry.
	    if (userID == null) {
		traceLogger.text(Level.DEBUG_MIN,  CLASS_NAME,
			"processEntry",
			"UID value not found for entry rdn: "
			+ searchResult.getDN());
		throw new RemoteServicesException(
			AccountEntryHandler.UID_NOT_FOUND,
			new Object[] { searchResult.getDN() }, null);
	    }
	    if ((identityExclusionList != null)
		    && identityExclusionList.isIdentityExcluded(
			    serviceProfileName, userID)) {
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
			"processEntry",
			userID
			+ " is on the excluded account list. Ignoring entry.");
		nExcluded++;
	    } else {
		// Process account if not excluded
		addOrModifyAccount(searchResult.getAttributeValues());
	    }
	} else {
	    // this is not an account entry but some other type of supporting data
	    updateSupportingData(searchResult);
	}
    }

    /**
     * End of the SearchResult pass of the reconciliation. Unless the reconciliation failed or the failure threshold
     * is exceeded, residual accounts and supporting data are removed. A policy failure warning is sent if needed.
     * 
     * @throws RemoteServicesException
     */
    public void reconciliationComplete(boolean bReconFailed)
	    throws RemoteServicesException {
	RemoteServicesException thresholdException = null;
	// check if residual accounts and supporting data should be cleared
	if (!bReconFailed) {
	    // check to see if the resource failure threshold has been exceeded
	    try {
		// The threshold exception is held back rather than thrown so that the cache is still
		// cleared, the policy warning sent and the statistics logged; it is rethrown at the end.
		checkExceededFailureThreshold();
	    } catch (RemoteServicesException rse) {
		thresholdException = rse;
	    }

	    // Only when all goes well we can sync our repository with
	    // inbound data.
	    // Otherwise the threshold exception is thrown at the end.
	    if (thresholdException == null) {
		// clear residual accounts and supporting data not returned by
		// recon
		clearUnreconciledAccounts();
		clearUnreconciledSupportingData();
	    }
	} else {
	    traceLogger
		    .text(
			    Level.DEBUG_MIN,
			    CLASS_NAME,
			    "reconciliationComplete",
			    "Failure status returned by resource - no residual accounts or supporting data cleared");
	}
	// Clear recon cache
	accountReconCache.clearMap();
	
	if (policyFailureDetected) {
	    sendPolicyFailureWarning();
	}
	// Log statistics about this run
	if (traceLogger.isLoggable(Level.DEBUG_MID)) {
	    StringBuffer buf = new StringBuffer(800);
	    buf.append("Service name = ").append(service.getName()).append(
		    "\nPolicyChecking = ").append(service.isCheckingPolicy());
	    if (policyFailureDetected) {
		buf.append("\nAt least one account failed policy checks");
	    }
	    buf.append('\n');
	    if (nExcluded > 0) {
		buf.append("\nExcluded accounts = ").append(nExcluded);
	    }
	    buf.append("\nUnchanged accounts = ").append(nAccountsUnchanged);
	    if (service.isCheckingPolicy()) {
		buf.append("\nUpdated Accounts (Compliant) = ").append(
			nAccountsUpdatedCompliant);
		buf.append("\nUpdated Accounts (Unauthorized) = ").append(
			nAccountsUpdatedUnauthorized);
		buf.append("\nUpdated Accounts (ConstraintViolation) = ")
			.append(nAccountsUpdatedConstraintViolation);
	    }
	    buf.append("\nUpdated Accounts (ComplianceUnknown) = ").append(
		    nAccountsUpdatedComplianceUnknown);
	    if (service.isCheckingPolicy()) {
		buf.append("\nNew Accounts (Compliant) = ").append(
			nAccountsAddedCompliant);
		buf.append("\nNew Accounts (Unauthorized) = ").append(
			nAccountsAddedUnauthorized);
		buf.append("\nNew Accounts (ConstraintViolation) = ").append(
			nAccountsAddedConstraintViolation);
	    }
	    buf.append("\nNew Accounts (ComplianceUnknown) = ").append(
		    nAccountsAddedComplianceUnknown);
	    if (nOrphansAdopted > 0) {
		buf.append("\nExisting Orphans that were Adopted = ").append(
			nOrphansAdopted);
	    }
	    buf.append("\nNew orphans = ").append(nOrphansAdded);
	    if (bReconFailed) {
		buf
			.append("\nResource returned failure status - no residual accounts or supporting data entries deleted");
	    } else if (thresholdException != null) {
		buf
			.append("\nFailure threshold exceeded - no residual accounts or supporting data entries deleted");
	    } else {
		buf.append("\nExisting Accounts deleted = ").append(
			nExistingDeleted);
	    }
	    buf.append("\n\nUnchanged Supporting Data items = ").append(
		    nSupportingUnchanged);
	    buf.append("\nUpdated Supporting Data items = ").append(
		    nSupportingUpdated);
	    buf.append("\nNew Supporting Data items = ").append(nSupportingAdded);
	    buf.append("\nDeleted Supporting Data items = ").append(
		    nSupportingDeleted);
	    buf
		    .append("\n\nElapsed time for recon (ms) = ")
		    .append(System.currentTimeMillis() - nStartTime);
	    traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
		    "reconciliationComplete", buf.toString());
	}

	if (thresholdException != null) {
	    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
		    "reconciliationComplete",
		    "Failure threshold exceeded - no residual accounts or supporting data cleared");
	    throw thresholdException;
	}
    }

    /**
     * Puts all of the previously existing accounts of the service into the account reconciliation cache.
     * 
     * @param filter
     *            the recon query filter
     * @throws RemoteServicesException
     */
    private void getUnmodifiedAccountMap(String filter)
	    throws RemoteServicesException {
	SearchResults accounts = null;
	try {
	    AccountTable accountTable = new AccountTable(serviceEntity);
	    if ((filter != null) && (filter.length() > 0)) {
		accounts = accountTable.getByFilter(filter);
	    } else {
		accounts = accountTable.getAll();
	    }
	    SearchResultsIterator itor = accounts.iterator();
	    while (itor.hasNext()) {
		AccountEntity accountEntity = (AccountEntity) itor.next();

		// get unmodified account from AccountEntity object
		Account account = (Account) accountEntity.getDirectoryObject();
		AttributeValues attributeValues = new AttributeValues(account
			.getAttributes().values());
		// store in map with rdn as key
		String rdn = accountRequestHandler.getRDN(attributeValues);
		// Existing accounts are cached by RDN without a hit flag; any not hit by the end of the
		// run count as residual.
		accountReconCache.putLocalAccount(rdn, accountEntity);
		// Each result is removed from the search result set once cached, after which the set is
		// closed in the finally block.
		itor.remove();
	    }
	    traceLogger.text(Level.DEBUG_MID,  CLASS_NAME,
		    "getUnmodifiedAccountMap",
		    " found " + accountReconCache.size()
		    + " existing account entries.");
	} catch (ObjectNotFoundException e) {
	    throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);
	} catch (PartialResultsException e) {
	    throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);
	} catch (ModelCommunicationException e) {
	    throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);
	} finally {
	    if (accounts != null) {
		accounts.close();
	    }
	}
    }

    /**
     * Add account or modify existing account and update report
     * 
     * @param attributeValues
     *            attribute values for an account object
     * @throws RemoteServicesException
     */
    private void addOrModifyAccount(AttributeValues attributeValues)
	    throws RemoteServicesException {
	// Update total number of accounts affected
	nTotalAccounts++;
	report.incrementEntriesProcessed();
	String remoteRDN = accountRequestHandler.getRDN(attributeValues);
	traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "addOrModifyAccount",
		"processing " + remoteRDN);
	AccountEntity accountEntity = findAccountForEntry(attributeValues);
	PersonEntity accountOwner;
	boolean adoptedAccount = false;
	// We might also have an orphan ownership to resolve
	accountOwner = null;
	// An existing orphan goes through ownership resolution on every run, even when unchanged; when
	// an owner is found it is adopted and the entity read again so the update below sees the new
	// owner.
	if ((accountEntity != null) && accountEntity.isOrphan()) {
	    // orphan needs reconciliation resolution - even if locked
	    // Get the owner person
	    accountOwner = findPersonForAccountByScript(attributeValues);
	    if (accountOwner != null) {
		traceLogger
			.text(
				Level.DEBUG_MID,
				CLASS_NAME,
				"addOrModifyAccount",
				"Adoption script returned an owner for existing orphan account: Adopting "
					+ remoteRDN);
		try {
		    accountEntity.adopt(accountOwner);
		    // refresh the accountEntity after the adoption
		    accountEntity = accountRequestHandler.findExistingAccount(remoteRDN, serviceEntity);
		    adoptedAccount = true;
		    nOrphansAdopted++;
		} catch (ModelCommunicationException e) {
		    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
			    "addOrModifyAccount", 
			    "Orphan Adopt failed for account \"" + remoteRDN
				    + "\": " + e.getMessage());
		    throw new RemoteServicesException(e.getMessageId(), e
			    .getTokens(), e);
		} catch (ModelIntegrityException e) {
		    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
			    "addOrModifyAccount",
			    "Orphan Adopt failed for account \"" + remoteRDN
				    + "\": " + e.getMessage());
		    throw new RemoteServicesException(e.getMessageId(), e
			    .getTokens(), e);
		}
	    }
	}
	if (accountEntity != null) {
	    // handle existing account
	    traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "addOrModifyAccount",
		    "Updating existing account: " + remoteRDN);
	    updateExistingAccount(accountEntity, attributeValues, adoptedAccount);
	} else {
	    // handle new account
	    accountOwner = findPersonForAccountByScript(attributeValues);
	    // remove non-reconciliation attribute values
	    AttributeValues maskedAttributes = maskAttributes(attributeValues);
	    if (accountOwner != null) {
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
			"addOrModifyAccount",
			"Creating a new owned account: " + remoteRDN);
		createForPersonAccount(accountOwner, maskedAttributes,
			remoteRDN);
	    } else {
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
			"addOrModifyAccount",
			"Creating an orphaned account: " + remoteRDN);
		createOrphanedAccount(maskedAttributes);
	    }
	}
    }

    /**
     * Checks if the resource <b>failure threshold</b> has been exceeded. If so, an exception is thrown to mark the
     * resource reconciliation as failed.
     * 
     * @throws RemoteServicesException
     *             if failure threshold exceeded
     */
    private void checkExceededFailureThreshold() throws RemoteServicesException {
	boolean bThresholdPercent = false;
	int nThresholdValue = 0;
	String thresholdStr = null;

	try {
	    thresholdStr = PropertiesManager.gInstance().getProperty(
		    ENROLE_PROPERTIES, FAILURE_THRESHOLD_PROP);
	    // With no property, or a blank one, the threshold check is off and residual entries are
	    // always removed.
	    if ((thresholdStr == null) || (thresholdStr.trim().length() == 0)) {
		// failure threshold feature not enabled - just return
		return;
	    }
	    // check for a percent specification
	    if (thresholdStr.endsWith("%")) {
		bThresholdPercent = true;
		thresholdStr = thresholdStr.substring(0,
			thresholdStr.length() - 1).trim();
	    }
	    // A value with a percent sign is read as a percentage of cached accounts, otherwise as an
	    // absolute count of residual accounts; a value that is not a number falls to the catch
	    // below and the threshold becomes 0.
	    nThresholdValue = Integer.parseInt(thresholdStr);
	    // A residual share can never exceed 100%, so the check is skipped; values above 100% are
	    // treated as invalid and reset to 0.
	    if (bThresholdPercent && (nThresholdValue == 100)) {
		// a threshold of 100% can never be exceeded
		return;
	    }
	    if (bThresholdPercent && (nThresholdValue > 100)) {
		// use default value of zero percent for resource with invalid setting
		traceLogger
			.text(
				Level.DEBUG_MIN,
				CLASS_NAME,
				"exceededFailureThreshold",
				"Invalid failure threshold property value (more than 100%) for "
					+ FAILURE_THRESHOLD_PROP
					+ " in "
					+ ENROLE_PROPERTIES
					+ " -- assuming value = 0");
		nThresholdValue = 0;
	    }
	} catch (NumberFormatException e) {
	    // use default value of zero for resource with invalid setting
	    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
		    "exceededFailureThreshold", 
		    "Invalid failure threshold property value for "
			    + FAILURE_THRESHOLD_PROP + " in "
			    + ENROLE_PROPERTIES + " -- assuming value = 0");
	    nThresholdValue = 0;
	} catch (IOException e) {
	    // use default value of zero for resource with invalid setting
	    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
		    "exceededFailureThreshold", 
		    "PropertiesManager returned an error getting property value for "
			    + FAILURE_THRESHOLD_PROP + " in "
			    + ENROLE_PROPERTIES + ": " + e.getMessage()
			    + " -- assuming value = 0");
	    nThresholdValue = 0;
	}
	// Compute the number of residual accounts and see whether we exceed
	// the threshold
	traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
		"exceededFailureThreshold", 
		"Counting number of residual accounts to delete");
	// The cache holds every account loaded at construction plus every account created in this run,
	// so new accounts enlarge the denominator; residual accounts are those whose hit flag was
	// never set.
	int nTotalOldAndNewAccounts = accountReconCache.size();
	int nResidualAccounts = 0;
	Iterator itor = accountReconCache.values().iterator();
	while (itor.hasNext()) {
	    AccountReconCache.AccountEntityHit cacheEntry = (AccountReconCache.AccountEntityHit) itor.next();
	    if (!cacheEntry.getHitFlag()) {
		nResidualAccounts++;
	    }
	}
	// how to check if percentage setting has been exceeded
	boolean bExceeded = false;
	int nFailedPercent = 0; // will be set only if % specified
	if (bThresholdPercent) {
	    // Integer percentage, truncated toward zero: 7 residual of 40 cached accounts gives 7 *
	    // 100 / 40 = 17, which exceeds a 15% threshold but not a 17% one. An empty cache counts as
	    // 0% so nothing is divided by zero.
	    nFailedPercent = (nTotalOldAndNewAccounts > 0)
		    ? nResidualAccounts * 100 / nTotalOldAndNewAccounts : 0;
	    bExceeded = (nFailedPercent > nThresholdValue) ? true : false;
	} else {
	    // only an absolute number of failures has been specified
	    bExceeded = (nResidualAccounts > nThresholdValue) ? true : false;
	}
	String sResidual = nResidualAccounts
		+ (bThresholdPercent ? (" (" + nFailedPercent + "%)") : "");
	String sThreshold = nThresholdValue + (bThresholdPercent ? "%" : "");
	if (bExceeded) {
	    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
		    "exceededFailureThreshold", 
		    "Total of existing accounts + new accounts received = "
			    + nTotalOldAndNewAccounts
			    + "; Number of residual accounts to delete = " + sResidual
			    + " is greater than threshold of " + sThreshold);
	    throw new RemoteServicesException(EXCPT_FAILURE_THRESHOLD_EXCEEDED,
		    new Object[] { Integer.toString(nResidualAccounts),
			    Integer.toString(nTotalOldAndNewAccounts),
			    thresholdStr });
	}
	traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
		"exceededFailureThreshold", 
		"Total of existing accounts + new accounts received = "
		+ nTotalOldAndNewAccounts
		+ "; Number of residual accounts to delete = " + sResidual
		+ " is less than threshold of " + sThreshold);
	// all is OK if we get here
    }

    /**
     * Iterate over all cached account entities.<br>
     * Any entities that are still flagged as no hit represent account entries no longer existing at the resource. These
     * are removed from ITIM and written to the report.
     * 
     * @throws RemoteServicesException
     */
    private void clearUnreconciledAccounts() throws RemoteServicesException {
	traceLogger
		.text(Level.DEBUG_MAX, CLASS_NAME,
			"clearUnreconciledAccounts", "Clearing previously existing accounts not returned by recon");
	// The count is reset so that repeated calls report only this sweep.
	nExistingDeleted = 0;

	try {
	    AccountSearch accountSearch = new AccountSearch();
	    Iterator itor = accountReconCache.values().iterator();
	    while (itor.hasNext()) {
		AccountReconCache.AccountEntityHit cacheEntry = (AccountReconCache.AccountEntityHit) itor.next();
		if (cacheEntry.getHitFlag()) {
		    // account was returned by recon
		    continue;
		}
		// Cache values hold either a loaded entity or a DN; a DN whose account is no longer found
		// is skipped as already deleted.
		Object object = cacheEntry.getAccountEntityorDN();
		AccountEntity accountEntity = null;
		if (object instanceof AccountEntity) {
		    accountEntity = (AccountEntity) object;
		} else if (object instanceof DistinguishedName) {
		    try {
			accountEntity = accountSearch
				.lookup((DistinguishedName) object);
		    } catch (ObjectNotFoundException onf) {
			traceLogger
				.text(
					Level.DEBUG_MID,
					CLASS_NAME,
					"clearUnreconciledAccounts",
					"Account cache object not  found in directory, assuming already deleted by another process: "
					+ ((DistinguishedName) object)
					.getAsString());
		    }
		} else {
		    traceLogger
			    .text(
				    Level.DEBUG_MIN,
				    CLASS_NAME,
				    "clearUnreconciledAccounts",
				    "Internal Error - Recon cache object is not instanceof AccountEntity or DistinguishedName");
		}
		if (accountEntity != null) {
		    Account account = (Account) accountEntity
			    .getDirectoryObject();
		    AttributeValues attributeValues = account.getAttributes();
		    String rdn = accountRequestHandler.getRDN(attributeValues);
		    clearUnreconciledAccount(rdn, accountEntity);
		    nExistingDeleted++;
		}
	    }
	} catch (ModelCommunicationException mce) {
	    traceLogger.exception(Level.DEBUG_MIN,  CLASS_NAME,
		    "clearUnreconciledAccounts", mce);
	    throw new RemoteServicesException(mce.getMessageId(), mce
		    .getTokens(), mce);
	} catch (ModelRemoveException mre) {
	    traceLogger.exception(Level.DEBUG_MIN,  CLASS_NAME,
		    "clearUnreconciledAccounts", mre);
	    throw new RemoteServicesException(mre.getMessageId(), mre
		    .getTokens(), mre);
	} finally {
	    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
		    "clearUnreconciledAccounts",
		    "Number of Residual Accounts cleared = " + nExistingDeleted);
	}
    }

    /**
     * Clear account from the ITIM repository.
     * 
     * @param remoteRDN
     *            rdn value from managed resource
     * @param accountEntity
     *            a local entity representing the account
     * @throws ModelCommunicationException
     * @throws ModelRemoveException
     */
    private void clearUnreconciledAccount(String remoteRDN,
	    AccountEntity accountEntity) throws ModelCommunicationException,
	    ModelRemoveException {
	// can throw a model exception
	try {
	    ReconciliationAccountEntry entry = new ReconciliationAccountEntry(
		    ((Account) accountEntity.getDirectoryObject()).getUserId(),
		    "", "", "RL", "");
	    report.addProcessedEntry(entry);
	    report.incrementRemoveLocalAccountsCount();
	    accountEntity.remove();
	} catch (ObjectNotFoundException onf) {
	    traceLogger
		    .text(
			    Level.DEBUG_MID,
			    CLASS_NAME,
			    "clearUnreconciledAccount",
			    "Account object not  found in directory, assuming already deleted by another process: "
				    + accountEntity.getDistinguishedName().getAsString());
	}
    }

    /**
     * Iterate over unmodifiedSupportingDataMap. Any entries left in this Map represent Supporting Data entries which
     * are no longer returned by the resource reconciliation. Remove these entries.
     */
    private void clearUnreconciledSupportingData()
	    throws RemoteServicesException {
	// deleting residual supporting data entries that no longer exist at
	// the resource
	nSupportingDeleted = unmodifiedSupportingDataMap.size();
	traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
		"clearUnreconciledSupportingData", 
		"Number of Residual Supporting Data entries to clear = "
			+ nSupportingDeleted);
	Iterator itor = unmodifiedSupportingDataMap.values().iterator();
	while (itor.hasNext()) {
	    DistinguishedName supportingDataDN = (DistinguishedName) itor.next();
	    SupportingDataRequestHandler.gInstance().removeSupportingData(
		    supportingDataDN);
	}
    }

    /**
     * Create account for person. Based on policy checking option, does appropriate evaluation to determine correct
     * policy compliance status for accountEntry.
     * 
     * @param accountOwner
     *            a PersonEntity object
     * @param attributes
     *            attribute values for a new account object
     * @param remoteRDN
     *            RDN of account being created
     * @throws RemoteServicesException
     */
    private void createForPersonAccount(PersonEntity accountOwner,
	    AttributeValues attributes, String remoteRDN)
	    throws RemoteServicesException {
	try {
	    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
		    "createForPersonAccount", 
		    "remoteRDN = " + remoteRDN + ", checkPolicy = "
			    + service.isCheckingPolicy());
	    if (accountOwner != null) {
		report.incrementOwnedAccounts();
	    }
	    if (!service.isCheckingPolicy()) {
		// not checking policy compliance: compliance unknown
		doCreateForPersonAccount(accountOwner, attributes, Account.COMPLIANCE_UNKNOWN);
		return;
	    }
	    // evaluate compliance for the new account
	    AccountCompliance compliance = AccountAuthority.evaluateCompliance(
		    serviceEntity, accountOwner, attributes);
	    Person owner = (Person) accountOwner.getDirectoryObject();
	    // For a new owned account, engine state 0 is stored as compliant (1), 2 as unauthorized
	    // (2), and every other state as constraint violation (3).
	    if (compliance.getComplianceState() == 0) {
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
			"createForPersonAccount",
			"New account is allowed by policy, remoteRDN = "
				+ remoteRDN);
		doCreateForPersonAccount(accountOwner, attributes, Account.COMPLIANT);
	    } else if (compliance.getComplianceState() == 2) {
		// Person not authorized to own this account
		traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
			"createForPersonAccount", 
			"Account not allowed, remoteRDN: "
				+ remoteRDN);
		AccountEntity accountEntity = doCreateForPersonAccount(
			accountOwner, attributes, Account.UNAUTHORIZED);
		Account account = (Account) accountEntity.getDirectoryObject();
		setFailedPolicy(accountOwner, account, Account.UNAUTHORIZED, service);
		// Instantiate object to hold disallowed account
		EnforceableAccount dissallowedAccount = new EnforceableAccount();
		dissallowedAccount.setAccount(account);
		dissallowedAccount.setAccountOwner(owner);
		dissallowedAccount.setCompliance(compliance);
		addToDatabaseList(disallowedAccounts, dissallowedAccount);
	    } else {
		if (compliance.getComplianceState() != 1) {
		    traceLogger
			    .text(
				    Level.DEBUG_MIN,
				    CLASS_NAME,
				    "createForPersonAccount",
				    "Unexpected Policy Compliance state "
				    + compliance
				    .getComplianceState()
				    + " -- assuming NON_COMPLIANT, remoteRDN = "
				    + remoteRDN);
		}
		traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
			"createForPersonAccount",
			"New account values do not conform to policy, remoteRDN = "
				+ remoteRDN);
		// Create the account as non-compliant
		AccountEntity accountEntity = doCreateForPersonAccount(
			accountOwner,
			attributes,
			Account.CONSTRAINT_VIOLATION);
		Account account = (Account) accountEntity.getDirectoryObject();
		setFailedPolicy(accountOwner, account, Account.CONSTRAINT_VIOLATION, service);
		// Instantiate object to hold non-compliant account
		EnforceableAccount nonCompliantAccount = new EnforceableAccount();
		nonCompliantAccount.setAccount(account);
		nonCompliantAccount.setAccountOwner(owner);
		nonCompliantAccount.setCompliance(compliance);
		addToDatabaseList(nonCompliantAccounts, nonCompliantAccount);
	    }
	} catch (PolicyAnalysisException e) {
	    throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);
	} catch (ModelIntegrityException e) {
	    throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);
	} catch (ModelCommunicationException e) {
	    throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);
	}
    }

    /**
     * Creates an orphan account. 
     * 
     * @param attributeValues details of the account.
     * 
     * @throws RemoteServicesException
     */
    private void createOrphanedAccount(AttributeValues attributeValues)
	    throws RemoteServicesException {
	String relativeDN = accountRequestHandler.getRDN(attributeValues);
	if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
	    // this stuff is expensive; only do when trace is on
	    Iterator it = attributeValues.values().iterator();
	    StringBuffer buff = new StringBuffer(1000);
	    while (it.hasNext()) {
		AttributeValue attributeValue = (AttributeValue) it.next();
		buff.append(attributeValue.getName()).append('=').append(
			attributeValue.getValueString()).append('\n');
	    }
	    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
		    "createOrphanedAccount",
		    "RDN: " + relativeDN + ", attributeValues:\n" + buff);
	}
	AccountEntity acctEntity = accountRequestHandler.createOrphanedAccount(
		attributeValues, accountObjectProfileName, serviceEntity);
	// The new orphan is cached as hit, so it is counted in the threshold total and survives the
	// residual sweep.
	accountReconCache.putLocalAccount(relativeDN, acctEntity, true);
	Account account = (Account) acctEntity.getDirectoryObject();
	// update report
	nOrphansAdded++;
	ReconciliationAccountEntry entry = new ReconciliationAccountEntry(
		account.getUserId(), "", "", "NO", "");
	report.addProcessedEntry(entry);

    }

    /**
     * Performs creation of a new account on a service on behalf of an account owner.
     * <pre> 
     * All counters are updated as needed, and a report is written.
     * </pre>
     * @param accountOwner
     *            a person object
     * @param attributeValues
     *            attributes and values for the new account
     * @param compliance
     *            the compliance state applicable to this account
     * @return an AccountEntity object corresponding to the account created
     * @throws RemoteServicesException
     */
    private AccountEntity doCreateForPersonAccount(PersonEntity accountOwner,
	    AttributeValues attributeValues, int compliance)
	    throws RemoteServicesException {
	String accountRDN = accountRequestHandler.getRDN(attributeValues);
	traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
		"doCreateForPersonAccount", 
		"Creating account for person, accountRDN = " + accountRDN
			+ ", compliance = "
			+ Account.getComplianceAsString(compliance));
	// The compliance attribute is written into the caller's attribute set before creation, so the
	// passed set is changed.
	AttributeValue attribute = new AttributeValue("eraccountcompliance",
		compliance);
	attributeValues.put(attribute);
	// create the account and get the account entity created
	AccountEntity accountEntity = accountRequestHandler
		.createAccountForPerson(accountOwner, attributeValues,
			accountObjectProfileName, serviceEntity);
	// Put in the accountReconCache so no one else will try to create the
	// account
	accountReconCache.putLocalAccount(accountRDN, accountEntity, true);
	Account account = (Account) accountEntity.getDirectoryObject();
	// update report
	switch (compliance) {
	// unknown compliance state
	case Account.COMPLIANCE_UNKNOWN:
	    nAccountsAddedComplianceUnknown++;
	    break;

	// compliant
	case Account.COMPLIANT:
	    nAccountsAddedCompliant++;
	    break;

	// unauthorized
	case Account.UNAUTHORIZED:
	    nAccountsAddedUnauthorized++;
	    break;

	// constraint violation
	case Account.CONSTRAINT_VIOLATION:
	    nAccountsAddedConstraintViolation++;
	    break;

	default:
	    break;
	}
	ReconciliationAccountEntry entry = new ReconciliationAccountEntry(
		account.getUserId(), Integer.toString(compliance), accountOwner
			.getDirectoryObject().getName(),
		"NL", "");
	report.addProcessedEntry(entry);
	report.incrementLocalAccountsCount();
	return accountEntity;
    }

    /**
     * Locate the corresponding account entity cache entry for a recon entry result. In the normal case, either an
     * entity for this account will be found in the cache, or no entity will be found, and a null entry will be entered.
     * A special case is when there is a duplicate user ID returned from the recon results, which is an error
     * 
     * @param attributeValues
     *            attributes returned from recon
     * @return - returns the account entity found in the cache
     * @throws RemoteServicesException
     *             thrown if duplicate account id found
     */
    private AccountEntity findAccountForEntry(AttributeValues attributeValues)
	    throws RemoteServicesException {
	AccountEntity accountEntity = null;
	String rdn = accountRequestHandler.getRDN(attributeValues);
	// Checking the cache and marking the hit must happen as one step so that two threads given the
	// same RDN cannot both see it as new; the lock is on this handler, so every entry of the run
	// passes through here one at a time.
	synchronized (this) { // throttle multi-threaded processing here
	    
	    // Does rdn match an object in cache?
	    if (!accountReconCache.isAccountRDNExists(rdn) ) { 
		// there's no account with this rdn
		accountReconCache.putLocalAccount(rdn, null, true);
	    } else {
		// The cache key is looked up as given here but the hit flag is set on the lower-cased RDN,
		// so cache keys are expected to be lower case; setAccountHit returning true means this RDN
		// was already hit earlier in this run, so a second entry with the same RDN aborts the
		// entry with DUPLICATE_UID.
		if (accountReconCache.setAccountHit(rdn.toLowerCase())) { // unexpected, duplicate uid in result set
		    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
			    "findAccountForEntry",
			    "Duplicate UID returned by reconciliation: " + rdn);
		    throw new RemoteServicesException(DUPLICATE_UID,
			    new Object[] { rdn });
		} else {
		    accountEntity = accountReconCache.getLocalAccount(rdn);
		}
	    }

	}
	return accountEntity;
    }

    /**
     * Removes from the reconciliation data set the attributes changed by pending modify requests for the account,
     * so that these changes are not overwritten by the reconciled values.
     * 
     * @param accountEntity
     *            an AccountEntity object
     * @param attributeValues
     *            an AttributeValues object
     * @throws RemoteServicesException
     */
    private void filterOutIntraReconUpdates(AccountEntity accountEntity,
	    AttributeValues attributeValues) throws RemoteServicesException {
	// Create a request record DAO
	RequestRecordDAO requestRecordDAO = RequestRecordDAOFactory
		.getRequestRecordDAO();

	// Get the account MODIFY request records
	Set requests = requestRecordDAO.findRequests(service
		.getDistinguishedName(), accountEntity.getDistinguishedName(),
		RequestRecord.Operation.MODIFY);

	Iterator itor = requests.iterator();
	while (itor.hasNext()) {
	    RequestRecord rr = (RequestRecord) itor.next();

	    // Get all the change data from the one change request
	    Collection modifications = (Collection) rr.getData();

	    Iterator modItor = modifications.iterator();
	    while (modItor.hasNext()) {
		// Get all the attribute changes from the one modification
		AttributeChangeOperation aco = (AttributeChangeOperation) modItor
			.next();

		// Iterate through all the changed attributes
		Iterator cdItor = aco.getChangeData().iterator();
		while (cdItor.hasNext()) {
		    // Remove this attribute from the modify request
		    AttributeValue cdAV = (AttributeValue) cdItor.next();
		    attributeValues.remove(cdAV.getName());
		}
	    }
	}
    }

    private PersonEntity findPersonForAccountByScript(
	    AttributeValues attributeValues) throws RemoteServicesException {
	PersonEntity accountOwner = null;
	// The adoption script is preferred; alias lookup is used only when there is no script object
	// or it holds no script.
	if (orphanAdoptionScript != null && orphanAdoptionScript.isScript()) {
	    // use the script to find person
	    Object scriptResult;
	    // reformat entry as a Map to pass to script evaluation
	    Map entryAttrs = new HashMap();
	    AttributeValueIterator it = attributeValues.iterator();
	    while (it.hasNext()) {
		AttributeValue av = it.next();
		entryAttrs.put(av.getName(), av);
	    }
	    String remoteRDN = accountRequestHandler.getRDN(attributeValues);
	    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
		    "findPersonForAccountByScript",
		    "calling Orphan Adoption Script for: " + remoteRDN);
	    try {
		scriptResult = orphanAdoptionScript.evaluateScript(entryAttrs);
		if (scriptResult != null) {
		    // converting result to a Person 
		    Person person = (Person) scriptResult;
		    traceLogger
			    .text(Level.DEBUG_MID, CLASS_NAME,
				    "findPersonForAccountByScript",
				    "Orphan Adoption Script returned Person, Name="
				    + person.getName());
		    accountOwner = new PersonEntity(person);
		} else {
		    traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
			    "findPersonForAccountByScript",
			    "Orphan Adoption Script did not return an owner");
		}
	    } catch (RemoteServicesException rse) {
		// log and re-throw
		traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
			"findPersonForAccountByScript",
			"Exception executing Orphan Adoption Script for \""
				+ remoteRDN + "\": " + rse.getMessage());
		throw rse;
	    }
	} else {
	    // use alias lookup to find person
	    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
		    "findPersonForAccountByScript",
		    "Orphan Adoption Script not found, using old findByAlias code");
	    accountOwner = findPersonForAccountByAlias(attributeValues);
	}
	return accountOwner;
    }

    
    private void traceAttributes(Map entryAttrs, String remoteRDN) {
	// if tracing, write the sub-tree attributes
	if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
	    // reformat to string in lines of form "subject.attr = value1,value2,value3"
	    StringWriter logStr = new StringWriter(4096);
	    PrintWriter prtWrt = new PrintWriter(logStr);
	    prtWrt.println("Reconciliation Entry attributes for \"" + remoteRDN + "\"");
	    Iterator it = entryAttrs.values().iterator();
	    while (it.hasNext()) {
		AttributeValue av = (AttributeValue) it.next();
		boolean bFirstValue = true;
		prtWrt.print("subject." + av.getName() + " = ");
		// special handling of empty value attributes for readability
	        if (av.isValueEmpty()) {
		    prtWrt.print("empty");
		    continue;
		}
		
		Collection values = av.getValues();
		if (values.size() > 1) {
		    prtWrt.print(values.size() + "[");
		}
		Iterator iter = values.iterator();
		while (iter.hasNext()) {
		    Object obj = iter.next();
		    // protect against null attribute value
		    String strObj = (obj != null) ? obj.toString() : "null";
		    if (bFirstValue) {
			bFirstValue = false;
		    } else {
			prtWrt.print(",");
		    }
		    prtWrt.print("\"");
		    prtWrt.print(strObj);
		    prtWrt.println("\"");
		}
		if (values.size() > 1) {
		    prtWrt.print("]");
		}
	    }

	    prtWrt.flush();
	    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
		    "findPersonForAccountByScript", logStr.toString());
	}
    }

    private PersonEntity findPersonForAccountByAlias(
	    AttributeValues attributeValues) {
	long startTime = System.currentTimeMillis();
	PersonEntity personEntity = null;
	SearchResults persons = null;
	try {
	    String uid = null;
	    // use UID attribute if provided by recon result
	    AttributeValue uidAttr = attributeValues.get("eruid");
	    // The entry's eruid value is preferred; otherwise the UID is taken from the entry RDN.
	    if ((uidAttr != null) && !uidAttr.isValueEmpty()) {
		uid = (String) uidAttr.getSingleValue();
	    } else {
		// If not, then extract it from the result set DN
		String relativeDN = accountRequestHandler
			.getRDN(attributeValues);
		uid = accountRequestHandler.getUidFromDN(relativeDN);
	    }
	    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
		    "findPersonForAccountByAlias",
		    "uid = " + uid);
	    if (uid == null) {
		traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
			"findPersonForAccountByAlias",
			"UID not found in account attributes");
		return null;
	    }
	    // try to find person in the organization which the service belongs to
	    CompoundDN orgBase = new CompoundDN(tenantDN);
	    orgBase.append(orgDN);
	    SearchParameters searchParameters = new SearchParameters();
	    searchParameters.setScope(SearchParameters.SUBTREE_SCOPE);
	    persons = personSearch.searchByAlias(orgBase, uid,
		    searchParameters);
	    SearchResultsIterator it = persons.iterator();
	    if (it.hasNext()) { // match found
		personEntity = (PersonEntity) it.next();
	    }
	    // only use the owner if exactly one match is found
	    // by alias
	    if (personEntity == null) {
		// no match found
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
			"findPersonForAccountByAlias",
			"No potential person matches found for account using alias "
				+ uid);
	    } else if (it.hasNext()) { // match found for second person
		// too many matches found; don't assume an owner
		personEntity = null;
		traceLogger
			.text(
				Level.DEBUG_MIN,
				CLASS_NAME,
				"findPersonForAccountByAlias",
				"Found more than one potential person matches found for account using alias "
					+ uid);
	    } else {
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
			"findPersonForAccountByAlias",
			"Found one person match for account using alias "
				+ uid);
	    }
	} catch (ObjectNotFoundException onfe) {
	    // Lookup failures are logged and yield no owner, so the account is created as an orphan
	    // instead of failing the entry.
	    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, 
		    "findPersonForAccountByAlias", onfe);
	    personEntity = null;
	} catch (PartialResultsException pre) {
	    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, 
		    "findPersonForAccountByAlias", pre);
	    personEntity = null;
	} catch (ModelCommunicationException mce) {
	    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, 
		    "findPersonForAccountByAlias", mce);
	    personEntity = null;
	} finally {
	    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, 
		    "findPersonForAccountByAlias",
		    "Alias lookup elapsed time (ms) = "
			    + (System.currentTimeMillis() - startTime));
	    if (persons != null) {
		persons.close();
	    }
	}
	return personEntity;
    }

    private PersonEntity getPersonForAccount(AccountEntity accountEntity)
	    throws RemoteServicesException {
	try {
	    return accountEntity.getOwner();
	} catch (ModelIntegrityException e) {
	    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getPersonForAccount", e.getMessage());
	    throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);
	} catch (ModelCommunicationException e) {
	    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getPersonForAccount", e.getMessage());
	    throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);
	}
    }

    /**
     * Create an attribute value set that consists of attribute names and values that have been chosen as the
     * reconciliation attributes
     * 
     * @param originalAttributes
     *            contains the complete set of account entry attributes from a recon operation
     * 
     */
    private AttributeValues maskAttributes(AttributeValues originalAttributes) {
	AttributeValues maskedAttributes = new AttributeValues();
	AttributeValueIterator iterator = originalAttributes.iterator();

	// Iterate through all the original recon entry attributes
	while (iterator.hasNext()) {
	    AttributeValue attribute = iterator.next();
	    String name = attribute.getName();

	    // Add only those attributes matching reconcil. attributes
	    if (reconciliationAttributes.contains(name)) {
		maskedAttributes.put(attribute);
	    }
	}
	return maskedAttributes;
    }

    /**
     * Create masked attribute value set that only consists of attribute names and values that have not been chosen as
     * the reconciliation attributes. This masked set of attributes can then be added to the originally created or
     * modified attribute set being used to reconcile the account.
     * 
     * @param originalAttributes
     *            contains the complete set of account entry attributes from a recon operation
     * 
     */
    private AttributeValues unmaskedAttributes(AttributeValues originalAttributes) {
	AttributeValues unmaskedAttributes = new AttributeValues();
	AttributeValueIterator iterator = originalAttributes.iterator();

	// Iterate through all the original recon entry attributes
	while (iterator.hasNext()) {
	    AttributeValue attribute = iterator.next();
	    String name = attribute.getName();

	    // Add only those attributes not matching reconcil. attributes
	    if (!reconciliationAttributes.contains(name)) {
		unmaskedAttributes.put(attribute);
	    }
	}
	return unmaskedAttributes;
    }

    /**
     * A simple policy warning message to the service owner concerning policy violations for this reconciliation run
     * 
     * @throws RemoteServicesException
     */
    private void sendPolicyFailureWarning() throws RemoteServicesException {
	try {
	    PersonEntity serviceOwner = serviceEntity.getOwner(); 
	// do we have a service owner to send the warning to?
	    if (serviceOwner == null) {
		traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "sendPolicyFailureWarning", 
			"No service owner to send policy warnings to, service: " + service.getName());
		return;
	    }
	    // get the localized service message
	    I18NMessage i18nMessage = new I18NMessage();
	    Object[] args = { service.getName() };
	    String subject = i18nMessage.getMessage(AccountEntryHandler.POLICY_VIOLATION_RECON, args);
	    String message = i18nMessage.getMessage(AccountEntryHandler.POLICY_VIOLATION_RECON_DETAILS, args);
	    // find the recipient mail addresses
	    RecipientFinder rFinder = new RecipientFinder(serviceOwner);
	    Collection emailList = rFinder.getRecipientEmails();
	    // get the locale for rendering from the service owner recipients
	    Collection recipients = rFinder.getRecipients();
	    Iterator recipientIt = recipients.iterator();
	    // The locale of the last recipient listed is used to render the message for all
	    // recipients.
	    Locale locale = null ;
	    while (recipientIt.hasNext()) {
		Recipient recipient = (Recipient) recipientIt.next();
		locale = recipient.getLocale();
	    }
	    
	    NotificationMessage notifyMsg = new NotificationMessage(emailList, subject, 
		    message, HTMLMessageRender.generateHTML(MSG_TEMPLATE, message, locale));
	    // use mgr to send through receivers
	    MailManager.notify(notifyMsg);
	} catch (ModelIntegrityException imie) {
		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "sendPolicyFailureWarning",
			imie, imie.getMessage());
		throw new RemoteServicesException(imie.getMessageId(), imie.getTokens(), imie);
	} catch (ModelCommunicationException mce) {
		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "sendPolicyFailureWarning",
			mce, mce.getMessage());
		throw new RemoteServicesException(mce.getMessageId(), mce.getTokens(), mce);
	} 
    }
    
    private void setFailedPolicy(PersonEntity accountOwner, Account account, int compliance, Service service) {
	// Account policy violations (unauthorized or constraint violation) are added to the processed entry report
	if ((compliance == Account.UNAUTHORIZED)
		|| (compliance == Account.CONSTRAINT_VIOLATION)) {

	    ReconciliationAccountEntry entry = new ReconciliationAccountEntry(
		    account.getUserId(), Integer.toString(compliance), accountOwner
			    .getDirectoryObject().getName(),
		    "FP", Integer
			    .toString(compliance));
	    report.addProcessedEntry(entry);
	    report.incrementPolicyViolationsCount();

	    // suspension action
	    if (service.getNonComplianceAction() == Service.SUSPEND_NONCOMPLIANT) {
		entry = new ReconciliationAccountEntry(account.getUserId(),
			Integer.toString(compliance), accountOwner
				.getDirectoryObject().getName(),
			"SA", Integer
				.toString(compliance));
		report.addProcessedEntry(entry);
	    }

	    // deletion action for unauthorized accounts
	    if ((compliance == Account.UNAUTHORIZED)
		    && (service.getNonComplianceAction() == Service.CORRECT_NONCOMPLIANT)) {
		entry = new ReconciliationAccountEntry(account.getUserId(),
			Integer.toString(compliance), accountOwner
				.getDirectoryObject().getName(),
			"DA", Integer
				.toString(compliance));
		report.addProcessedEntry(entry);
	    }
	    policyFailureDetected = true;
	}
    }

    /**
     * Changes the attribute values for an account to the incoming account entry values
     * 
     * <pre>
     * If the account has no owner, the compliance is unknown and the
     * compliance attribute is removed.
     * </pre>
     * 
     * @param accountEntity
     *            an AccountEntity object
     * @param owner
     *            the account owner, or null for an orphan
     * @param newAttributes
     *            an AttributeValues containing the new account data
     * @param compliance
     *            the <i>final</i> policy compliance state of the account after analysis was performed
     * @param remarks
     *            the compliance remarks for this account (if present)
     * @throws RemoteServicesException
     */
    private void updateAccount(AccountEntity accountEntity, Person owner,
	    AttributeValues newAttributes, int compliance, String remarks)
	    throws RemoteServicesException {
	// no owner: compliance unknown
	if (owner == null) {
	    // An orphan always has unknown compliance (0), and its compliance attribute is removed
	    // rather than stored.
	    compliance = Account.COMPLIANCE_UNKNOWN;
	}
	AttributeValue complianceAttribute = new AttributeValue(
		"eraccountcompliance", compliance);
	String ownerName = ((owner != null) ? owner.getName() : "");
	Account account;
	try {
	    // Get the latest account object from data cache
	    account = (Account) accountEntity.getDirectoryObject();
	    traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "updateAccount",
		    "Updating attributes for " + (accountEntity.isOrphan() ? "Orphan " : "")+ account.getUserId());
	    // Add or replace all attributes received from the resource returned
	    // entry
	    AttributeValueIterator iterator = newAttributes.iterator();
	    while (iterator.hasNext()) {
		// get next new attributes
		AttributeValue newAttribute = iterator.next();
		// An attribute sent by the resource with no values removes the local attribute instead of
		// storing an empty one.
		if ((newAttribute != null) && newAttribute.isValueEmpty()) {
		    // If new attribute is returned by resource with no values, 
		    // the old attribute is removed.
		    account.removeAttribute(newAttribute.getName());
		} else {
		    account.setAttribute(newAttribute);
		}
	    }
	    
	    // clear all reconciliation attributes except the ones
	    // returned from
	    // the resource
	    ReconciliationAttributeIterator it = reconciliationAttributes.iterator();
	    while (it.hasNext()) {
		String attributeName = it.next();
		if (!newAttributes.containsKey(attributeName)) {
		    // remove any attributes not returned by the resource which
		    // are of the reconciliation group
		    account.removeAttribute(attributeName);
		}
	    }

	    // Finally add the compliance attribute or delete it if
	    // the account has no owner
	    if (owner == null) {
		account.removeAttribute("eraccountcompliance");
	    } else {
		account.setAttribute(complianceAttribute);
	    } 
	    // The directory is written only here, after all attribute changes are staged on the cached
	    // account object.
	    accountEntity.update();
	    // A modification remark is reported only when at least one attribute name was collected as
	    // changed.
	    if (remarks != null && !remarks.equalsIgnoreCase("")) {
		ReconciliationAccountEntry entry = new ReconciliationAccountEntry(
			account.getUserId(), Integer.toString(compliance),
			ownerName, "MA", remarks);
		report.addProcessedEntry(entry);
	    }

	    // If the account is UNAUTHORIZED or CONSTRAINT_VIOLATION, then we
	    // have an error condition to report
	    if ((compliance == Account.UNAUTHORIZED)
		    || (compliance == Account.CONSTRAINT_VIOLATION)) {

		ReconciliationAccountEntry entry = new ReconciliationAccountEntry(
			account.getUserId(), Integer.toString(compliance),
			ownerName, "FP", Integer
				.toString(compliance));
		report.addProcessedEntry(entry);
		report.incrementPolicyViolationsCount();

		// suspension action
		if (service.getNonComplianceAction() == Service.SUSPEND_NONCOMPLIANT) {
		    entry = new ReconciliationAccountEntry(account.getUserId(),
			    Integer.toString(compliance), ownerName,
			    "SA", Integer
				    .toString(compliance));
		    report.addProcessedEntry(entry);
		}

		// deletion action for unauthorized accounts
		if ((compliance == Account.UNAUTHORIZED)
			&& (service.getNonComplianceAction() == Service.CORRECT_NONCOMPLIANT)) {
		    entry = new ReconciliationAccountEntry(account.getUserId(),
			    Integer.toString(compliance), ownerName,
			    "DA", Integer
				    .toString(compliance));
		    report.addProcessedEntry(entry);
		}
	    }
	    // Update report
	    switch (compliance) {
	    case Account.COMPLIANCE_UNKNOWN:
		nAccountsUpdatedComplianceUnknown++;
		break;

	    case Account.COMPLIANT:
		nAccountsUpdatedCompliant++;
		break;

	    case Account.UNAUTHORIZED:
		nAccountsUpdatedUnauthorized++;
		break;

	    case Account.CONSTRAINT_VIOLATION:
		nAccountsUpdatedConstraintViolation++;
		break;

	    default:
		break;
	    }
	} catch (ObjectNotFoundException onfException) {
	    // The account entry vanished between load and update; it is looked up again by DN and the
	    // same changes are applied one attribute at a time, with the same report entries and
	    // counters as the normal path.
	    try {
		// Reload the account by its DN and apply the update again
		DistinguishedName dn = accountEntity.getDistinguishedName();
		AccountEntity newAccountEntity = new AccountSearch().lookup(dn);
		// Perform update on the new AccountEntity
		accountRequestHandler.updateAttributesOneAtATime(newAccountEntity,
			newAttributes);
		Account newAccount = (Account) newAccountEntity
			.getDirectoryObject();

		// clear all reconciliation attributes except the
		// ones returned from
		// the resource
		ReconciliationAttributeIterator it = reconciliationAttributes.iterator();
		while(it.hasNext()){
		    String attributeName = it.next();
		    if (!newAttributes.containsKey(attributeName)) {
			// remove any attributes not returned by the resource which are of the
			// reconciliation group
			newAccount.removeAttribute(attributeName);
		    }
		}

		if (owner == null) {
	            newAccount.removeAttribute("eraccountcompliance");
		} else {
		    newAccount.setAttribute(complianceAttribute);
		}
		// update the account entry
		newAccountEntity.update();
		
		if (remarks != null && !remarks.equalsIgnoreCase("")) {
		    ReconciliationAccountEntry entry = new ReconciliationAccountEntry(
			    newAccount.getUserId(), Integer
			    .toString(compliance), ownerName,
			    "MA", remarks);
		    report.addProcessedEntry(entry);
		}

		// If the account is UNAUTHORIZED or
		// CONSTRAINT_VIOLATION, then we have an
		// error condition to report
		if ((compliance == Account.UNAUTHORIZED)
			|| (compliance == Account.CONSTRAINT_VIOLATION)) {

		    ReconciliationAccountEntry entry = new ReconciliationAccountEntry(
			    newAccount.getUserId(), Integer
			    .toString(compliance), ownerName,
			    "FP", remarks);
		    report.addProcessedEntry(entry);
		    report.incrementPolicyViolationsCount();

		    // suspension action
		    if (service.getNonComplianceAction() == Service.SUSPEND_NONCOMPLIANT) {
			entry = new ReconciliationAccountEntry(newAccount
				.getUserId(), Integer.toString(compliance), ownerName,
				"SA", Integer.toString(compliance));
			report.addProcessedEntry(entry);
		    }

		    // deletion action for unauthorized accounts
		    if ((compliance == Account.UNAUTHORIZED)
			    && (service.getNonComplianceAction() == Service.CORRECT_NONCOMPLIANT)) {
			entry = new ReconciliationAccountEntry(newAccount
				.getUserId(), Integer.toString(compliance), ownerName,
				"DA", Integer.toString(compliance));
			report.addProcessedEntry(entry);
		    }
		}

		// Update report
		switch (compliance) {
		case Account.COMPLIANCE_UNKNOWN:
		    nAccountsUpdatedComplianceUnknown++;
		    break;

		case Account.COMPLIANT:
		    nAccountsUpdatedCompliant++;
		    break;

		case Account.UNAUTHORIZED:
		    nAccountsUpdatedUnauthorized++;
		    break;

		case Account.CONSTRAINT_VIOLATION:
		    nAccountsUpdatedConstraintViolation++;
		    break;

		default:
		    break;
		}
	    } catch (ObjectNotFoundException onf) {
		traceLogger
			.text(Level.DEBUG_MIN, CLASS_NAME, "updateAccount", onfException.getMessage());
		throw new RemoteServicesException(onf.getMessageId(), onf
			.getTokens(), onf);
	    } catch (ModelCommunicationException mce) {
		traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "updateAccount", onfException.getMessage());
		throw new RemoteServicesException(mce.getMessageId(), mce
			.getTokens(), mce);
	    }
	    // Even when the retry succeeds, the original not-found exception is still thrown after the
	    // retry, so the caller sees a failure for this entry.
	    throw new RemoteServicesException(onfException.getMessageId(),
		    onfException.getTokens(), onfException);
	} catch (ModelCommunicationException mce) {
	    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "updateAccount", mce.getMessage());
	    throw new RemoteServicesException(mce.getMessageId(), mce.getTokens(),
		    mce);
	}

    }

    /**
     * Updates an existing account from the reconciled entry, evaluating policy compliance when needed.
     * 
     * @param accountEntity
     *            an Account Entity
     * @param reconedAttributes
     *            the set of account entry attributes from recon
     * @param adoptedAccount
     *            true if the account was adopted during this reconciliation
     * @throws RemoteServicesException
     */
    private void updateExistingAccount(AccountEntity accountEntity,
	    AttributeValues reconedAttributes, boolean adoptedAccount)
	    throws RemoteServicesException {
	try {
	    PersonEntity ownerEntity = accountEntity.isOrphan() ? null
		    : getPersonForAccount(accountEntity);
	    Person owner = (ownerEntity == null) ? null : (Person) ownerEntity
		    .getDirectoryObject();
	    String ownerName = ((owner != null) ? owner.getName() : "");

	    if (ownerEntity != null) {
		report.incrementOwnedAccounts();
	    }

	    // Get the latest account object from data cache
	    Account account = (Account) accountEntity.getDirectoryObject();
	    // Grab the current set of attributes from the account object
	    AttributeValues existingAttributes = account.getAttributes();
	    // Compare those attributes which represent the chosen reconciliation
	    // attributes
	    AttributeValues maskedExistingAttributes = maskAttributes(existingAttributes);
	    AttributeValues maskedReconAttributes = maskAttributes(reconedAttributes);
	    Collection modifiedAttribs = getModifiedAttributes(maskedReconAttributes, maskedExistingAttributes);
	    boolean accountSame = compareAttributes(maskedReconAttributes, maskedExistingAttributes);
	    boolean bPolicyCheckRequired = false;

	    if (accountSame) {
		// Account has not changed
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
			"updateExistingAccount", 
			"No differences in account, user id: " + account.getUserId());
		nAccountsUnchanged++;
		// If we're not policy checking, we can just return here
		if (!service.isCheckingPolicy()) {
		    return;
		}
		// not adopted, and orphaned or of known compliance: nothing to do
		if (!adoptedAccount && (accountEntity.isOrphan() || (account.getCompliance() != Account.COMPLIANCE_UNKNOWN) )) {
		    traceLogger.text(Level.DEBUG_MID,
			    CLASS_NAME, "updateExistingAccount",
			    "Identical account with known compliance level found.");
		    return;
		}
		traceLogger
			.text(
				Level.DEBUG_MID,
				CLASS_NAME,
				"updateExistingAccount", 
				"No differences in account found, but the account compliance state is Unknown: Policy check will be performed");
		bPolicyCheckRequired = true;

	    } else {
		String modAttrs = "";
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
		    modAttrs = "; Changed attributes: " + modifiedAttribs.toString(); 
		}
		traceLogger
			.text(
				Level.DEBUG_MID,
				CLASS_NAME,
				"updateExistingAccount",    
				"Difference in account found.  User id: "
					+ account.getUserId()
					+ modAttrs);
	    }

	    // With delayed locking, attributes changed by pending modify requests are dropped from the
	    // incoming set so that those queued changes are not overwritten by the values read from
	    // the resource.
	    if (!lockWhileReconciling) {
		// remove recently updated attributes that exist in maskedReconAttributes
		filterOutIntraReconUpdates(accountEntity, maskedReconAttributes);
	    }

	    if (!service.isCheckingPolicy()) {
		updateAccount(accountEntity, owner, maskedReconAttributes,
			Account.COMPLIANCE_UNKNOWN,
			getModifiedAttributesString(modifiedAttribs));
	    } else if (ownerEntity == null) {
		// policy checking is enabled but account is an orphan so its
		// compliance is unknown
		updateAccount(accountEntity, owner, maskedReconAttributes,
			Account.COMPLIANCE_UNKNOWN,
			getModifiedAttributesString(modifiedAttribs));
	    } else if (!bPolicyCheckRequired && compareValidatableAttributes(maskedReconAttributes, maskedExistingAttributes)) {
		// Difference in account, but not in the validatable attributes:
		// keep the previously known compliance
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
			"updateExistingAccount", 
			"Account changes did not include any validatable attributes.  User id: "
				+ account.getUserId());
		updateAccount(accountEntity, owner, maskedReconAttributes, account
			.getCompliance(),
                             getModifiedAttributesString(modifiedAttribs));
	    } else {
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
			"updateExistingAccount", 
			"Checking policy.  User id: "
				+ account.getUserId());
		// Combine existing attributes with recon entry attributes
		// and then check policy compliance for the updated account
		AttributeValues combinedAttributes = unmaskedAttributes(existingAttributes);
		combinedAttributes.combine(maskedReconAttributes);


		// get the service entity object
		ServiceEntity accServiceEntity = serviceEntity;
		try {
		    accServiceEntity = accountEntity.getService();
		} catch (ModelCommunicationException mce) {
		    throw new RemoteServicesException(mce.getMessageId(), mce
			    .getTokens(), mce);
		} catch (ObjectNotFoundException onfe) {
		    throw new RemoteServicesException(onfe.getMessageId(),
			    onfe.getTokens(), onfe);
		}
		// Determine compliance state using policy engine
		AccountCompliance compliance = AccountAuthority
		.evaluateCompliance(accServiceEntity,
			ownerEntity, combinedAttributes);
		// Engine state 0 maps to stored compliance 1 and engine state 2 keeps 2; any other state
		// except 3 is stored as constraint violation (3).
		if (compliance.getComplianceState() == 0) {
		    // The account is allowed by policy
		    // Update the account to reflect new attributes received
		    // from the Service
		    traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
			    "updateExistingAccount", 
			    "Account conforms, UserId: " + account.getUserId());
		    updateAccount(accountEntity, owner, maskedReconAttributes,
			    Account.COMPLIANT,
                             getModifiedAttributesString(modifiedAttribs));
		} else if (compliance.getComplianceState() == 2) {
		    // The account is not allowed by policy
		    traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
			    "updateExistingAccount", 
			    "No entitlement found for account, UserId: "
				    + account.getUserId() + ", dn = "
				    + accountEntity.getDistinguishedName());
		    // Update the account as unauthorized with the attributes
		    // received from the resource.
		    updateAccount(accountEntity, owner, maskedReconAttributes,
			    Account.UNAUTHORIZED, 
			    getModifiedAttributesString(modifiedAttribs));
		    EnforceableAccount disallowedAccount = new EnforceableAccount();
		    disallowedAccount.setAccount(account);
		    disallowedAccount.setAccountOwner(owner);
		    disallowedAccount.setCompliance(compliance);
		    addToDatabaseList(disallowedAccounts, disallowedAccount);
		} else if(compliance.getComplianceState() == 3) {
		    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
			    "updateExistingAccount",
			    "Policy Analysis error encountered while evaluating Account "
				    + account.getUserId() + " bypass account.");
		} else {
		    // account is not compliant
		    if (compliance.getComplianceState() != 1) {
			// Unexpected state
			// put message in log and assume non-compliant
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
				"updateExistingAccount", 
				"Unexpected Policy Compliance state " + compliance.getComplianceState() + " -- assuming NON_COMPLIANT, Userid: "
					+ account.getUserId() + ", dn = " + accountEntity.getDistinguishedName());
		    }
		    // This is not allowed by policy
		    traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
			    "updateExistingAccount", 
			    "Account does not conform, user id: " + account.getUserId());
		    updateAccount(accountEntity, owner, maskedReconAttributes,
			    Account.CONSTRAINT_VIOLATION, 
			    getModifiedAttributesString(modifiedAttribs));

		    // Instantiate object to hold non-compliant account
		    EnforceableAccount nonCompliantAccount = new EnforceableAccount();
		    nonCompliantAccount.setAccount(account);
		    nonCompliantAccount.setAccountOwner(owner);
		    nonCompliantAccount.setCompliance(compliance);
		    addToDatabaseList(nonCompliantAccounts, nonCompliantAccount);
		}
	    }
	} catch (PolicyAnalysisException e) {
	    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "updateExistingAccount", e.getMessage());
	    throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);
	} catch (ModelIntegrityException e) {
	    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "updateExistingAccount", e.getMessage());
	    throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);
	} catch (ModelCommunicationException e) {
	    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "updateExistingAccount", e.getMessage());
	    throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);
	}
    }

    /**
     * Comparator to compare the recon account data and the existing account data to identify whether the two datasets
     * are identical or not
     * 
     * @param maskedReconAttributes
     *            - Attributes returned by recon, filtered to contain only the reconciliation attributes
     * @param maskedExistingAttributes
     *            - the existing account attributes, filtered to contain only the reconciliation attributes
     */
    private boolean compareAttributes(AttributeValues maskedReconAttributes,
            AttributeValues maskedExistingAttributes) {
	return DirectoryAttributeEqualityComparator.equals(maskedReconAttributes,
		maskedExistingAttributes);
    }

    /**
     * Comparator logic to compare only the validatable attributes from the recon data and the existing account data to
     * identify whether the two datasets are identical or not without accounting the non-validatable attributes
     * 
     * @param maskedReconAttributes
     *            - Attributes returned by recon, filtered to contain only the reconciliation attributes
     * @param maskedExistingAttributes
     *            - the existing account attributes, filtered to contain only the reconciliation attributes
     */

    private boolean compareValidatableAttributes(
            AttributeValues maskedReconAttributes,
            AttributeValues maskedExistingAttributes) {
	AttributeValues reconMaskedAttrValues = maskValidatableAttributes(maskedReconAttributes);
	AttributeValues existingMaskedAttrValues = maskValidatableAttributes(maskedExistingAttributes);

	return DirectoryAttributeEqualityComparator.equals(
		reconMaskedAttrValues, existingMaskedAttrValues);
    }

    /**
     * Create an attribute value set that consists of the reconciliation attributes that are not defined as
     * non-validateable in the policy properties
     * 
     * @param originalAttributes
     *            contains the complete set of account entry attributes from a recon operation
     * 
     */

    private AttributeValues maskValidatableAttributes(
	    AttributeValues originalAttributes) {
	Properties props = null;

	try {
	    props = PropertiesManager.gInstance().getProperties(
		    ENROLEPOLICIES_PROPERTIES);
	} catch (IOException ioe) {
	}

	AttributeValues maskedAttributes = new AttributeValues();
	AttributeValueIterator iterator = originalAttributes.iterator();

	// Iterate through all the original recon entry attributes
	while (iterator.hasNext()) {
	    AttributeValue attribute =  iterator.next();
	    String name = attribute.getName();

	    // Add only those attributes which are NOT present in the
	    // enrole.policy properties with prefix nonvalidateable.attribute.

	    if ((props == null || props.getProperty(NON_VALIDATEABLE_ATTRIBUTE_PREFIX + name) == null)
		    && reconciliationAttributes.contains(name)) {
		maskedAttributes.put(attribute);
	    }
	}
	return maskedAttributes;
    }

    /**
     * Adds an object to a database list within a transaction
     * 
     * @param dbList
     *            the database list to add to
     * @param obj
     *            the object to add to the database list
     */
    private void addToDatabaseList(List dbList, Object obj)
	    throws RemoteServicesException {
	String objName = ((EnforceableAccount) obj).getAccount().getName();
	traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "addToDatabaseList", objName);

	UserTransactionManager transaction = null;
	boolean bInTransaction = false;
	try {
	    transaction = new UserTransactionManager();
	    transaction.begin();
	    // The flag is set only after begin succeeds, so the finally block rolls back only a
	    // transaction that was started and not committed.
	    bInTransaction = true;
	    // Both process lists may receive entries from concurrent entry processing, so additions
	    // are serialized per list.
	    synchronized (dbList) {
		// insert entry into the data list
		dbList.add(obj);
	    }
	    transaction.commit();
	    bInTransaction = false;
	} catch (NamingException ne) {
	    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "addToDatabaseList", ne.getMessage());
	    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "addToDatabaseList", ne);
	    throw new RemoteServicesException(EXCPT_DATABASE_ERROR,
		    new Object[] { ne.getMessage() }, ne);
	} catch (SystemException sys) {
	    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "addToDatabaseList", sys.getMessage());
	    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "addToDatabaseList", sys);
	    throw new RemoteServicesException(EXCPT_DATABASE_ERROR, 
		    new Object[] { sys.getMessage() }, sys);
	} finally {
	    if (bInTransaction) {
		try {
		    transaction.rollback();
		} catch (Throwable th) {
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "addToDatabaseList", th,
			    "Transaction rollback failed");
		}
	    }
	}

    }

    /**
     * Update supporting data in TIM based on reply from recon query
     * 
     * @param searchResult
     *            - SearchResult object containing the data returned from recon query
     */
    private void updateSupportingData(SearchResult searchResult)
	    throws RemoteServicesException {
	// Supporting data is keyed by the first parsed name component of the lower-cased DN; an empty
	// DN gives a null key.
	String rdn = searchResult.getDN().toLowerCase();
	DistinguishedNameParser parser = new DistinguishedNameParser(rdn);
	parser.parse();
	List nameComponents = parser.getNameComponents();
	Iterator nameComponentIt = nameComponents.iterator();
	AttributeValues nameComponent = null;
	String entryName = "<null>";
	// can only be a single name component for supporting data entry
	if (nameComponentIt.hasNext()) {
	    nameComponent = (AttributeValues) nameComponentIt.next();
	    List nameL = new ArrayList();
	    nameL.add(nameComponent);
	    // full distinguished name
	    entryName = DistinguishedNameParser.getDistinguishedName(nameL);
	}

	// does entry exist at all in unmodifiedSupportingDataMap?
	if (!unmodifiedSupportingDataMap.containsKey(nameComponent)) {
	    SupportingDataRequestHandler.gInstance().addSupportingData(
		    nameComponent, searchResult, serviceEntity);
	    nSupportingAdded++;
	} else {
	    // entry exists: update data
	    DistinguishedName supportingDataDN = (DistinguishedName) unmodifiedSupportingDataMap
		    .get(nameComponent);
	    // remove the entry flags it as found 
	    unmodifiedSupportingDataMap.remove(nameComponent);
	    if (SupportingDataRequestHandler.gInstance().updateSupportingData(
		    supportingDataDN, searchResult)) {
		nSupportingUpdated++;
	    } else {
		nSupportingUnchanged++; // no change
	    }
	}
    }

    /**
     * Collects the names of the attributes that differ between the recon data and the existing account data.
     * 
     * @param reconAttributes
     *            attributes returned by recon
     * @param existingAttributes
     *            attributes of the existing account
     * @return the names of the changed attributes
     */
    private Collection getModifiedAttributes(AttributeValues reconAttributes,
	    AttributeValues existingAttributes) {
	Collection retval = new ArrayList();
	AttributeValueIterator existIt = existingAttributes.iterator();

	while (existIt.hasNext()) {
	    AttributeValue existingAttr = existIt.next();
	    String name = existingAttr.getName();
	    AttributeValue reconAttr = reconAttributes .get(name);
	    String attrSyntaxId = DirectoryAttributeEqualityComparator
		    .getSyntaxId(existingAttr.getName());
	    // An attribute missing from the recon set counts as unchanged when its stored value is
	    // empty, so absent and empty do not show as a change.
	    if ((reconAttr == null && existingAttr.isValueEmpty())
		    || DirectoryAttributeEqualityComparator.equals(attrSyntaxId, existingAttr,
			    reconAttr)) {
		continue;
	    }
	    retval.add(name);
	}

	AttributeValueIterator reconIt = reconAttributes.iterator();

	while (reconIt.hasNext()) {
	    AttributeValue reconAttr = reconIt.next();
	    String name = reconAttr.getName();
	    AttributeValue existingAttr = existingAttributes.get(name);
	    // An attribute that only the resource returns is a change only when it carries a value.
	    if (existingAttr == null && !reconAttr.isValueEmpty()) {
		retval.add(name);
	    }
	}

	return retval;
    }

    private String getModifiedAttributesString(Collection modifiedAttributes) {

	StringBuffer modifiedAttrs = new StringBuffer();
	if (modifiedAttributes != null) {

	    Iterator itr = modifiedAttributes.iterator();
	    while (itr.hasNext()) {
		String name = (String) itr.next();
		modifiedAttrs.append(name);
		if (itr.hasNext()) {
		    modifiedAttrs.append(",");
		}
	    }
	}
	return modifiedAttrs.toString();
    }
}
