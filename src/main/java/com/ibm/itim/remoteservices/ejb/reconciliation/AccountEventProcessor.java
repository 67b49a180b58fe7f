/*
 * Reconciliation events for one managed service are applied to the local directory model: an add
 * creates either an account or a supporting-data entry, and a modify or delete first looks for a
 * single account matching a filter and falls back to supporting data. The three public process
 * methods never throw. They turn every checked failure they catch into an unsuccessful
 * RequestStatus with a reason code, while the private helpers rethrow model, naming and EJB errors
 * as RemoteServicesException. When an account is created for an owner or an owned account is
 * modified, and the service checks policy, the helpers evaluate compliance and may start an
 * enforcement workflow through the ProcessManager EJB. Every search result set opened here is
 * closed in a finally block, whether the search succeeds or fails.
 */
package com.ibm.itim.remoteservices.ejb.reconciliation;

import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountFactory;
import com.ibm.itim.dataservices.model.domain.AccountTable;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceModel;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.domain.SupportingDataObject;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.policy.dynanalysis.AccountAuthority;
import com.ibm.itim.policy.dynanalysis.AccountCompliance;
import com.ibm.itim.policy.dynanalysis.EnforceableAccount;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisException;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.definition.WorkflowDefinitionException;
import com.ibm.itim.workflow.model.type.FulfillPolicyForAccount;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * A class that contains operation that handle processing add, modify and delete
 * account requests.
 */
class AccountEventProcessor implements EventProcessor {

  /**
   * Shared trace logger for all instances; each method passes CLASS_NAME and its own name so trace
   * lines can be attributed.
   */
  private static final PDLogger traceLogger = JLogUtil.getTraceLogger(AccountEventProcessor.class);

  private static final String CLASS_NAME = AccountEventProcessor.class.getName();

  /**
   * Message key carried by the RemoteServicesException thrown when a filter matches two or more
   * accounts; lookup and findExistingAccount both use it.
   */
  private static final String MULTIPLE_ACCOUNTS_FOUND = "com.ibm.itim.remoteservices.ejb.reconciliation.AccountEventProcessor.MULTIPLE_ACCOUNTS_FOUND";
  /**
   * Message key used both for the ObjectNotFoundException from lookup and for the UNSUCCESSFUL
   * status text when neither an account nor supporting data matches.
   */
  private static final String ENTRY_NOT_FOUND = "com.ibm.itim.remoteservices.ejb.reconciliation.AccountEventProcessor.ACCOUNT_NOT_FOUND";

  /**
   * Returns the one Account under the service that matches the filter. No match gives
   * ObjectNotFoundException, while two or more matches, a missing service or a model error give
   * RemoteServicesException, so a caller can tell "no entry" apart from other failures.
   */
  public DirectoryObject lookup(Service targetService, String filter)
      throws RemoteServicesException, ObjectNotFoundException {

    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "lookup", "Service: "
        + targetService.getName() + ", filter: " + filter);
    SearchResults searchResults = null;
    Account account = null;

    try {
      ServiceSearch serviceSearch = new ServiceSearch();
      // An ObjectNotFoundException here means the service itself is missing; the catch below wraps
      // it as RemoteServicesException rather than letting it pass as "account not found".
      ServiceEntity serviceEntitry = serviceSearch.lookup(targetService.getDistinguishedName());

      AccountTable search = new AccountTable(serviceEntitry);
      SearchParameters params = new SearchParameters();
      params.setScope(SearchParameters.SUBTREE_SCOPE);
      // The search goes through AccountTable built on the service entity, so only accounts of this
      // service are considered.
      searchResults = search.getByFilter(filter);
      SearchResultsIterator searchIter = searchResults.iterator();

      // Only the first two results are read: the first becomes the candidate, and the existence of
      // a second is enough to reject the filter as ambiguous.
      if (searchIter.hasNext()) {
        AccountEntity accountEntity = (AccountEntity) searchIter.next();
        account = (Account) accountEntity.getDirectoryObject();
        if (searchIter.hasNext()) {
          traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "lookup",
              "Multiple accounts found matching filter");
          // This is thrown inside the try, so the finally block still closes the result set before
          // the exception leaves.
          throw new RemoteServicesException(MULTIPLE_ACCOUNTS_FOUND);
        }
      }

      else {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "lookup",
            "No accounts found matching filter");
      }
    }

    catch (ModelCommunicationException e) {
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (PartialResultsException e) {
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (ObjectNotFoundException e) {
      throw new RemoteServicesException(e.getMessage(), e);
    }

    finally {
      // searchResults stays null if the service lookup or the search threw, so the null check
      // prevents a second exception from replacing the original one.
      if (searchResults != null) {
        searchResults.close();
      }
    }

    // account is only non-null after exactly one match; zero matches fall through to here and
    // become ObjectNotFoundException.
    if (account == null) {
      throw new ObjectNotFoundException(ENTRY_NOT_FOUND);
    }
    else {
      traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "lookup", "found account: " + account.getUserId());
      return account;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.itim.remoteservices.ejb.reconciliation.EventProcessor#processAddRequest(com.ibm.itim.dataservices.model.domain.Service,
   *      java.util.List, java.util.Collection,
   *      com.ibm.itim.common.AttributeValues)
   */
  public RequestStatus processAddRequest(Service targetService, List nameComponents,
      Collection objectClasses, AttributeValues attributeValues) {
    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processAddRequest",
        "nameComponents: " + nameComponents + ",  objectClasses: " + objectClasses
            + ",  attributeValues: " + attributeValues);

    // The status starts as SUCCESSFUL and is replaced only by one of the catch blocks, so a normal
    // return from either branch reports success.
    RequestStatus status = new RequestStatus(RequestStatus.SUCCESSFUL);

    try {
      String serviceProfileName = targetService.getServiceProfileName();

      // The service profile, resolved within the service's tenant, supplies the account object
      // class that decides between the account and supporting-data branches, and the account
      // profile name used to build the Account.
      ServiceProfile serviceProfile = (ServiceProfile) ProfileLocator.getProfileByName(
          targetService.getTenantDN(), serviceProfileName);

      String accountClassName = serviceProfile.getAccountClass();
      String accountProfileName = serviceProfile.getAccountProfileName();
      ServiceSearch serviceSearch = new ServiceSearch();
      ServiceEntity serviceEntitry = serviceSearch.lookup(targetService.getDistinguishedName());
      // Object classes are compared case-insensitively. For example, ["Top", "MyAccount"] becomes
      // ["top", "myaccount"], and an account class of "MyAccount" lowercases to "myaccount", so
      // the entry is treated as an account.
      Collection lowerCaseOCs = toLower(objectClasses);
      traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processAddRequest",
          "objectClasses:  " + lowerCaseOCs + ", accountClassName: "
              + accountClassName);
      if (lowerCaseOCs.contains(accountClassName.toLowerCase())) {
        // entry is an account
        PersonEntity accountOwner = findPersonForAccountByAlias(targetService,
            attributeValues);
        // A null owner covers no alias match, more than one match, and a search failure, because
        // findPersonForAccountByAlias swallows its exceptions; each of these cases creates an
        // orphaned account.
        if (accountOwner != null) {
          traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processAddRequest",
              "creating account for person");
          // The owner matches the person, so create the account
          createForPersonAccount(serviceEntitry, accountOwner, attributeValues,
              accountProfileName);
        }

        else {
          // There is no potential owner, so create orphaned account
          traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processAddRequest",
              "creating orphaned account");
          // The orphaned account is created under the service with no owner and without any policy
          // evaluation.
          Account account = new Account(accountProfileName, attributeValues);
          AccountFactory accountFactory = new AccountFactory();
          accountFactory.create(serviceEntitry, account).getDistinguishedName();
        }

      }

      else {
        // entry is supporting data
        Iterator iter = nameComponents.iterator();
        // Only the first name component is used, cast to AttributeValues; further components are
        // traced and ignored, and an empty list passes null on to addSupportingData.
        AttributeValues nameAttributes = null;
        if (iter.hasNext()) {
          nameAttributes = (AttributeValues) iter.next();
          if (iter.hasNext()) {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "processAddRequest",
                "Ignoring extra name components");
          }
        }
        addSupportingData(nameAttributes, objectClasses, attributeValues,
            serviceEntitry);

      }

    }

    catch (ObjectNotFoundException e) {
      // Each exception type maps to its own reason code: not-found becomes NAME_NOT_FOUND_ERROR,
      // communication becomes COMMUNICATION_ERROR and creation becomes PROCESSING_ERROR.
      status = new RequestStatus(RequestStatus.UNSUCCESSFUL, RequestStatus.NAME_NOT_FOUND_ERROR, e.getMessage());
    }

    catch (ModelCommunicationException e) {
      status = new RequestStatus(RequestStatus.UNSUCCESSFUL, RequestStatus.COMMUNICATION_ERROR, e.getMessage());
    }

    catch (RemoteServicesException e) {
      // RemoteServicesException from the helpers gets only UNSUCCESSFUL and its message, with no
      // reason code, unlike the delete and modify paths, which add PROCESSING_ERROR.
      status = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
    }

    catch (ModelCreationException e) {
      status = new RequestStatus(RequestStatus.UNSUCCESSFUL, RequestStatus.PROCESSING_ERROR,
          e.getMessage());
    }

    return status;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.itim.remoteservices.ejb.reconciliation.EventProcessor#processDeleteRequest(com.ibm.itim.dataservices.model.domain.Service,
   *      java.lang.String)
   */
  public RequestStatus processDeleteRequest(Service targetService, String filter) {

    // Accounts are tried before supporting data, so a filter that matches an account never removes
    // a supporting-data entry.
    try {
      ServiceSearch serviceSearch = new ServiceSearch();
      ServiceEntity serviceEntitry = serviceSearch.lookup(targetService.getDistinguishedName());
      // Two or more matching accounts make this throw, which the catch below reports as
      // PROCESSING_ERROR instead of deleting either one.
      AccountEntity account = findExistingAccount(filter, serviceEntitry);

      if (account != null) {
        // The account entity is removed directly; no policy check or workflow runs on delete.
        account.remove();
        return new RequestStatus(RequestStatus.SUCCESSFUL);
      }

      else {
        // check for supporting data
        DistinguishedName deletedEntryDN = removeSupportingData(filter,
            targetService.getDistinguishedName());
        // removeSupportingData returns null unless exactly one entry matched, so both zero and
        // several matches end up as NAME_NOT_FOUND_ERROR here.
        RequestStatus returnStatus = null;
        if (deletedEntryDN != null) {
          returnStatus = new RequestStatus(RequestStatus.SUCCESSFUL);
        }
        else {
          returnStatus = new RequestStatus(RequestStatus.UNSUCCESSFUL, ENTRY_NOT_FOUND);
          returnStatus.setReason(RequestStatus.NAME_NOT_FOUND_ERROR);
        }
        return returnStatus;
      }

    }

    catch (RemoteServicesException e) {
      // Every caught failure is traced and returned as an UNSUCCESSFUL status; only
      // ObjectNotFoundException gets NAME_NOT_FOUND_ERROR, and the rest get PROCESSING_ERROR.
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processDeleteRequest", e);
      RequestStatus status = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
      status.setReason(RequestStatus.PROCESSING_ERROR);
      return status;
    }
    catch (ObjectNotFoundException e) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processDeleteRequest", e);
      RequestStatus status = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
      status.setReason(RequestStatus.NAME_NOT_FOUND_ERROR);
      return status;
    }
    catch (ModelCommunicationException e) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processDeleteRequest", e);
      RequestStatus status = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
      status.setReason(RequestStatus.PROCESSING_ERROR);
      return status;
    }
    catch (ModelRemoveException e) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processDeleteRequest", e);
      RequestStatus status = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
      status.setReason(RequestStatus.PROCESSING_ERROR);
      return status;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.itim.remoteservices.ejb.reconciliation.EventProcessor#processModifyRequest(com.ibm.itim.dataservices.model.domain.Service,
   *      java.lang.String, com.ibm.itim.common.AttributeChanges)
   */
  public RequestStatus processModifyRequest(Service targetService, String filter,
      AttributeChanges changes) {
    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processModifyRequest",
        "service: " + targetService.getName() + ", filter: " + filter + " : "
            + changes);
    try {

      // find the profile
      DistinguishedName tenantDN = targetService.getTenantDN();
      String profileName = targetService.getProfileName();
      // Unlike add and delete, which look the service up by DN, modify builds the ServiceEntity
      // from the service's own profile and the Service object passed in.
      ObjectProfile op = ProfileLocator.getProfileByName(tenantDN, profileName);

      // create the target service
      ServiceEntity svc = ServiceEntity.create(op, targetService);
      // A single matching account receives the changes and any policy follow-up; two or more
      // matches throw and end in the PROCESSING_ERROR status below.
      AccountEntity accountEntity = findExistingAccount(filter, svc);
      if (accountEntity != null) {
        doModsOnAccount(svc, accountEntity, changes);
        return new RequestStatus(RequestStatus.SUCCESSFUL);
      }

      else {
        // check for supporting data
        RequestStatus returnStatus = null;
        // With no account match, the same changes are applied to a supporting-data entry; a null
        // DN means zero or several entries matched.
        DistinguishedName changedEntryDN = updateSupportingData(filter,
            targetService.getDistinguishedName(), changes);
        if (changedEntryDN != null) {
          returnStatus = new RequestStatus(RequestStatus.SUCCESSFUL);
        }
        else {
          returnStatus = new RequestStatus(RequestStatus.UNSUCCESSFUL, ENTRY_NOT_FOUND);
          returnStatus.setReason(RequestStatus.NAME_NOT_FOUND_ERROR);
        }
        return returnStatus;
      }

    }

    catch (RemoteServicesException e) {
      // Only RemoteServicesException is caught here, and all helper failures reach this method in
      // that form, so each becomes PROCESSING_ERROR.
      RequestStatus status = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
      status.setReason(RequestStatus.PROCESSING_ERROR);
      return status;
    }

  }

  /**
   * Creates a supporting-data entry under the service model, using nameAttributes for its name and
   * entryData plus objectClasses for its content, and returns the new entry's DN.
   */
  private DistinguishedName addSupportingData(AttributeValues nameAttributes,
      Collection objectClasses, AttributeValues entryData, ServiceEntity serviceEntity)
      throws RemoteServicesException {
    DirectoryObjectEntity supportingDataEntity = null;

    try {
      traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "addSupportingData",
          "adding supporting data for " + entryData);
      // ServiceModel is keyed by the service DN, so the new entry is placed under that service.
      ServiceModel serviceModel = new ServiceModel(serviceEntity.getDistinguishedName());
      SupportingDataObject supportingDataObject = new SupportingDataObject(
          objectClasses, entryData);
      traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "addSupportingData",
          "nameAttributes " + nameAttributes);
      supportingDataEntity = serviceModel
          .addSupportingData(nameAttributes, supportingDataObject);
      traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "addSupportingData",
          "completed adding supporting data for " + nameAttributes);

    }

    catch (ModelCommunicationException e) {
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (ModelCreationException e) {
      throw new RemoteServicesException(e.getMessage(), e);
    }
    // supportingDataEntity is assigned only if addSupportingData returned normally, since both
    // failure paths throw before reaching this line.
    return supportingDataEntity.getDistinguishedName();
  }

  /**
   * Creates an account owned by accountOwner and, if the service checks policy, evaluates the new
   * account and submits an enforcement workflow when it is disallowed or non-compliant.
   */
  private void createForPersonAccount(ServiceEntity serviceEntity,
      PersonEntity accountOwner, AttributeValues attributeValues,
      String accountProfileName) throws RemoteServicesException {

    try {
      // The Service object is needed for the policy-check flag and for the tenant DN given to the
      // workflow requester.
      Service service = (Service) serviceEntity.getDirectoryObject();
      // create the account
      AccountFactory accountFactory = new AccountFactory();
      Account account = new Account(accountProfileName, attributeValues);
      AccountEntity accountEntity = accountFactory.create(accountOwner, serviceEntity,
          account);
      // The account is re-read from the created entity so that later trace lines and the workflow
      // data use the stored object and its DN rather than the unsaved input.
      account = (Account) accountEntity.getDirectoryObject();

      // check policy if the service requires
      if (!service.isCheckingPolicy()) {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createForPersonAccount",
            "No policy check for " + account.getDistinguishedName());
        // Without policy checking, the compliance is set to COMPLIANCE_UNKNOWN and persisted
        // immediately, and no workflow is started.
        account.setCompliance(Account.COMPLIANCE_UNKNOWN);
        accountEntity.update();
        return;
      }
      // check policy
      AccountCompliance compliance = AccountAuthority.evaluateCompliance(serviceEntity,
          accountOwner, attributeValues);
      // processData stays null for compliance state 0, so only the state-2 branch and the final
      // else branch lead to a workflow.
      FulfillPolicyForAccount processData = null;

      // Compliance is evaluated from the request's attribute values rather than from the stored
      // account; state 0 only traces, and it does not change the compliance recorded on the
      // account.
      if (compliance.getComplianceState() == 0) {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createForPersonAccount",
            "account conforms to policy, user id: " + account.getDistinguishedName());

      }

      else if (compliance.getComplianceState() == 2) {
        // State 2 puts the account in the first list given to FulfillPolicyForAccount, with an
        // empty second list.
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "createForPersonAccount",
            "account is not allowed, user id: " + account.getDistinguishedName());

        // account does not confirm to policy and should be deleted.
        EnforceableAccount dissallowedAccount = new EnforceableAccount();
        dissallowedAccount.setAccount(account);
        dissallowedAccount.setCompliance(compliance);
        List disallowedAccounts = new ArrayList();
        disallowedAccounts.add(dissallowedAccount);

        processData = new FulfillPolicyForAccount(account.getTenantDN(),
            disallowedAccounts, new ArrayList());
      }

      else {
        // Every state other than 0 and 2 is handled as non-compliant; any value other than 1 is
        // traced as unexpected first.
        if (compliance.getComplianceState() != 1) {

          traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "createForPersonAccount",
              "Unexpected Policy Compliance state "
                  + compliance.getComplianceState()
                  + " -- assuming NON_COMPLIANT, user id: "
                  + account.getDistinguishedName());
        }

        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "createForPersonAccount",
            "New account values do not conform to policy, user id: "
                + account.getDistinguishedName());

        // account attributes do not conform to policy and should be adopted or
        // marked non-compliant.
        EnforceableAccount nonCompliantAccount = new EnforceableAccount();
        nonCompliantAccount.setAccount(account);
        nonCompliantAccount.setCompliance(compliance);
        List nonCompliantAccounts = new ArrayList();
        nonCompliantAccounts.add(nonCompliantAccount);

        // The non-compliant case uses the opposite list order: an empty first list and the account
        // in the second list.
        processData = new FulfillPolicyForAccount(account.getTenantDN(),
            new ArrayList(), nonCompliantAccounts);
      }

      // The ProcessManager home is looked up by its JNDI name through EJBFactory on each call,
      // then a system process is created carrying the policy data for the service's tenant.
      if (processData != null) {
        // submit the workflow that will enforce policy

        ProcessManagerHome processManagerHome = (ProcessManagerHome) EJBFactory
            .getHome("wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class);
        ProcessManager processManager = processManagerHome.create();
        WorkflowRequester requester = new WorkflowRequester("P",
            service.getTenantDN());
        // The returned process id is used only for tracing; this method does not wait for the
        // workflow to finish.
        long processID = processManager.createSystemProcess(requester, processData);
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createForPersonAccount",
            "submitted enforcement action. Process id: " + processID);
      }

    }

    catch (PolicyAnalysisException e) {
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (ObjectNotFoundException e) {
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (ModelCommunicationException e) {
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (NamingException e) {
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (CreateException e) {
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (RemoteException e) {
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (ModelCreationException e) {
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (WorkflowDefinitionException e) {
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (ModelIntegrityException e) {
      // ModelIntegrityException is rewrapped with its message id and tokens instead of its message
      // text, unlike the other catch blocks.
      throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);
    }
  }

  /**
   * Applies the changes to an existing account and then, for owned accounts on policy-checking
   * services, records compliance or starts an enforcement workflow.
   */
  private void doModsOnAccount(ServiceEntity serviceEntity,
      AccountEntity accountEntity, AttributeChanges changes)
      throws RemoteServicesException {
    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "doModsOnAccount",
        "Updating local data store for account");

    try {
      Service service = (Service) serviceEntity.getDirectoryObject();
      // The changes are stored before any policy check, so they stay applied even when the account
      // is then found disallowed or non-compliant.
      modifyAccount(accountEntity, changes);
      // The account is read after modifyAccount so that policy is evaluated against the updated
      // attribute set.
      Account account = (Account) accountEntity.getDirectoryObject();

      // check for orphan account
      if (accountEntity.isOrphan()) {
        // Orphaned accounts have no owner to evaluate against, so they return before the service's
        // policy flag is checked.
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "doModsOnAccount",
            "orphaned account");
        return;
      }

      // check policy if the service requires
      if (!service.isCheckingPolicy()) {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "doModsOnAccount",
            "no policy checking");
        return;
      }

      PersonEntity accountOwner = accountEntity.getOwner();

      // check policy
      FulfillPolicyForAccount processData = null;
      // Unlike creation, which uses the incoming values, the evaluation here uses the account's
      // full stored attributes, not just the changed ones.
      AttributeValues attributeValues = account.getAttributes();

      AccountCompliance compliance = AccountAuthority.evaluateCompliance(serviceEntity,
          accountOwner, attributeValues);

      // In state 0 the account is marked COMPLIANT and saved a second time, after the save in
      // modifyAccount, and no workflow runs.
      if (compliance.getComplianceState() == 0) {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "doModsOnAccount",
            "Account conforms");
        // Account conforms to policy, record its compliance
        account.setCompliance(Account.COMPLIANT);
        accountEntity.update();
        return;

      }

      else {

        // State 2 puts the account in the first list given to FulfillPolicyForAccount, the same as
        // in createForPersonAccount.
        if (compliance.getComplianceState() == 2) {
          // The new modify attributes to do not conform to
          // policy and should be deleted.
          traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "doModsOnAccount",
              "No entitlement found for account, Userid: " + account.getUserId()
                  + ", dn = " + accountEntity.getDistinguishedName());
          EnforceableAccount disallowedAccount = new EnforceableAccount();
          disallowedAccount.setAccount(account);
          disallowedAccount.setCompliance(compliance);
          List disallowedAccounts = new ArrayList();
          disallowedAccounts.add(disallowedAccount);

          processData = new FulfillPolicyForAccount(account.getTenantDN(),
              disallowedAccounts, new ArrayList());
        }

        else {// Non-compliant
          // Any state that is not 0 or 2 falls into this branch; a value other than 1 is traced
          // before being treated as non-compliant.
          if (compliance.getComplianceState() != 1) {

            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "doModsOnAccount",
                "Unexpected Policy Compliance state "
                    + compliance.getComplianceState()
                    + " -- assuming NON_COMPLIANT, Userid: " + account.getUserId()
                    + ", dn = " + accountEntity.getDistinguishedName());
          }

          traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "doModsOnAccount",
              "Modifications are not compliant, user id: " + account.getUserId());
          // The new modify attributes do not conform to
          // policy and should be adopted or marked non-compliant.
          EnforceableAccount nonCompliantAccount = new EnforceableAccount();
          nonCompliantAccount.setAccount(account);
          nonCompliantAccount.setCompliance(compliance);
          List nonCompliantAccounts = new ArrayList();
          nonCompliantAccounts.add(nonCompliantAccount);

          // The non-compliant account goes in the second list, with an empty first list.
          processData = new FulfillPolicyForAccount(account.getTenantDN(),
              new ArrayList(), nonCompliantAccounts);
        }
      }

      // processData is always non-null here, because the state-0 branch returned earlier; the
      // workflow submission matches the one in createForPersonAccount.
      if (processData != null) {
        // submit the workflow that will enforce policy

        ProcessManagerHome processManagerHome = (ProcessManagerHome) EJBFactory
            .getHome("wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class);
        ProcessManager processManager = processManagerHome.create();
        WorkflowRequester requester = new WorkflowRequester("P",
            service.getTenantDN());
        long processID = processManager.createSystemProcess(requester, processData);
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "doModsOnAccount",
            "submitted enforcement action. Process id: " + processID);
      }

    }

    catch (NamingException e) {
      // Each failure is traced before being wrapped, so the original stack trace reaches the trace
      // log even though process callers see only the message in a status.
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doModsOnAccount", e);
      throw new RemoteServicesException(e.getMessage(), e);
    }

    catch (PolicyAnalysisException e) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doModsOnAccount", e);
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (ObjectNotFoundException e) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doModsOnAccount", e);
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (ModelIntegrityException e) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doModsOnAccount", e);
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (ModelCommunicationException e) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doModsOnAccount", e);
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (CreateException e) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doModsOnAccount", e);
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (RemoteException e) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doModsOnAccount", e);
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (WorkflowDefinitionException e) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doModsOnAccount", e);
      throw new RemoteServicesException(e.getMessage(), e);
    }

  }

  /**
   * Returns the single account under the service that matches the filter, or null when there is
   * none, and throws RemoteServicesException when there are two or more. It is package-private
   * rather than private, so other code in the package can also call it.
   */
  AccountEntity findExistingAccount(String filter, ServiceEntity serviceEntity)
      throws RemoteServicesException {
    SearchResults searchResults = null;
    try {
      traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "findExistingAccount",
          "service dn: " + serviceEntity.getDistinguishedName() + ". filter: " + filter);
      AccountTable accountTable = new AccountTable(serviceEntity);
      searchResults = accountTable.getByFilter(filter);
      AccountEntity account = null;
      SearchResultsIterator iter = searchResults.iterator();
      // The second entry is read only so that both DNs appear in the trace before the ambiguous
      // match is rejected.
      if (iter.hasNext()) {
        account = (AccountEntity) iter.next();

        if (iter.hasNext()) {
          AccountEntity account2 = (AccountEntity) iter.next();
          traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "findExistingAccount",
              "Multiple accounts found matching filter: " + account.getDistinguishedName()
                  + "; " + account2.getDistinguishedName());

          throw new RemoteServicesException(MULTIPLE_ACCOUNTS_FOUND);
        }
      }
      else {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "findExistingAccount",
            "No accounts found matching filter");
      }

      // A null return means no match. Callers use that to fall back to supporting data, so no
      // exception is thrown for this case.
      return account;

    }
    catch (ObjectNotFoundException e) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findExistingAccount", e);
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (PartialResultsException e) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findExistingAccount", e);
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (ModelCommunicationException e) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findExistingAccount", e);
      throw new RemoteServicesException(e.getMessage(), e);
    }

    finally {
      // The finally block runs on both the return and the throw paths, so the result set is closed
      // even after an ambiguous match.
      if (searchResults != null) {
        searchResults.close();
      }
    }

  }

  /**
   * Looks for the person whose alias equals the account's eruid value and returns that person only
   * when exactly one person matches. A miss, an ambiguous match or any caught search failure
   * returns null.
   */
  private PersonEntity findPersonForAccountByAlias(Service targetService,
      AttributeValues accountAttributes) {

    // This will attempt to process the eruid value of the account

    PersonEntity personEntity = null;
    SearchResults potentialAccountOwners = null;

    try {
      // When the attribute is absent, an empty string is searched as the alias.
      String eruid = "";
      AttributeValue eruidAtt = accountAttributes.get("eruid");
      if (eruidAtt != null) {
        eruid = eruidAtt.getString();
      }

      DistinguishedName tenantDN = targetService.getTenantDN();

      SearchParameters parms = new SearchParameters();
      parms.setScope(SearchParameters.SUBTREE_SCOPE);
      PersonSearch personSearch = new PersonSearch();
      CompoundDN compoundDN = new CompoundDN(tenantDN);
      // The search runs over the whole subtree under the service's tenant, so people anywhere in
      // that tenant can match.
      potentialAccountOwners = personSearch.searchByAlias(compoundDN, eruid, parms);
      SearchResultsIterator iter = potentialAccountOwners.iterator();
      if (!iter.hasNext()) {
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
            "findPersonForAccountByAlias",
            "No potential person matches found for account " + eruid);
      }
      else {
        personEntity = (PersonEntity) iter.next();

        // A second match discards the first one; the trace reports the full result count so the
        // ambiguity can be diagnosed.
        if (iter.hasNext()) {
          traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
              "findPersonForAccountByAlias", "Found "
                  + potentialAccountOwners.size()
                  + " potential person matches for account \"" + eruid + "\"");
          personEntity = null;
        }

      }

    }

    catch (ModelCommunicationException e) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
          "findPersonForAccountByAlias", e);
      // Search failures are traced and turned into null rather than rethrown, so processAddRequest
      // creates an orphaned account instead of failing the add.
      personEntity = null;
    }

    catch (ObjectNotFoundException e) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
          "findPersonForAccountByAlias", e);
      personEntity = null;
    }
    catch (PartialResultsException e) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
          "findPersonForAccountByAlias", e);
      personEntity = null;
    }

    finally {
      if (potentialAccountOwners != null) {
        potentialAccountOwners.close();
      }
    }

    return personEntity;
  }

  /**
   * Applies each change operation to the account object in order, then saves once; an empty change
   * list still leads to a single update call.
   */
  private void modifyAccount(AccountEntity accountEntity, AttributeChanges changes)
      throws RemoteServicesException {
    try {
      Account account = (Account) accountEntity.getDirectoryObject();
      traceLogger
          .text(Level.DEBUG_MAX, CLASS_NAME, "modifyAccount", "modifying account "
              + account.getUserId());
      AttributeChangeIterator iter = changes.iterator();
      while (iter.hasNext()) {
        AttributeChangeOperation changeOp = iter.next();
        // Only ADD, REPLACE and REMOVE are handled; an operation with any other action is skipped
        // without an error.
        int action = changeOp.getModificationAction();

        // apply the modifications as required:

        // add
        if (action == AttributeChangeOperation.ADD_ACTION) {
          // Each value in the change data is added through addAttribute.
          Collection attributes = changeOp.getChangeData();
          Iterator attitr = attributes.iterator();
          while (attitr.hasNext()) {
            account.addAttribute((AttributeValue) attitr.next());
          }

        }

        // replace
        else if (action == AttributeChangeOperation.REPLACE_ACTION) {
          // Each value in the change data is passed to setAttribute.
          Collection attributes = changeOp.getChangeData();
          Iterator attitr = attributes.iterator();
          while (attitr.hasNext()) {
            account.setAttribute((AttributeValue) attitr.next());
          }
        }

        // delete
        if (action == AttributeChangeOperation.REMOVE_ACTION) {
          // Each value in the change data is passed to removeAttribute.
          Collection attributes = changeOp.getChangeData();
          Iterator attitr = attributes.iterator();
          while (attitr.hasNext()) {
            Object attribute = attitr.next();
            AttributeValue attributeValue = (AttributeValue) attribute;
            account.removeAttribute(attributeValue);
          }
        }
      }
      // The single update after the loop is what persists the changes; if it throws, the caller
      // gets a RemoteServicesException.
      accountEntity.update();
    }

    catch (ModelCommunicationException e) {
      throw new RemoteServicesException(e.getMessage(), e);
    }
    catch (ObjectNotFoundException e) {
      throw new RemoteServicesException(e.getMessage(), e);
    }
  }

  /**
   * Remove supporting data matching a search filter
   * 
   * @param filter
   *          the filter used to locate supporting data
   * @param serviceDN
   *          the DN of the service to look under
   * @return the DN of the supporting data that has been removed
   * @throws RemoteServicesException
   *           if anything goes wrong
   */
  private DistinguishedName removeSupportingData(String filter,
      DistinguishedName serviceDN) throws RemoteServicesException {

    SearchResults searchResults = null;
    try {
      ServiceModel serviceModel = new ServiceModel(serviceDN);

      // The search runs through the ServiceModel for the given service DN.
      searchResults = serviceModel.getByFilter(filter);
      Collection searchResultsCol = searchResults.toCollection();
      DistinguishedName entityDN = null;

      // Exactly one match is required; with zero or several matches nothing is removed and the
      // method returns null, which processDeleteRequest reports as not found.
      if (searchResultsCol.size() != 1) {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "removeSupportingData",
            "Wrong number supporting data entry found matching " + filter
                + ".  Found " + searchResultsCol.size()
                + " but only expected one.");
      }

      else {
        Iterator iter = searchResultsCol.iterator();
        while (iter.hasNext()) {
          DirectoryObjectEntity entity = (DirectoryObjectEntity) iter.next();
          entityDN = entity.getDistinguishedName();
          // The DN is captured before the remove call, so the caller still gets the DN of the
          // entry that was deleted.
          entity.remove(false);
        }
      }
      return entityDN;

    }

    catch (ModelCommunicationException e) {
      // Each exception type is wrapped with the same message, which includes the filter, and the
      // original exception is kept as the cause.
      throw new RemoteServicesException("Exception removing supporting data "
          + filter, e);
    }
    catch (ObjectNotFoundException e) {
      throw new RemoteServicesException("Exception removing supporting data "
          + filter, e);

    }
    catch (ModelRemoveException e) {
      throw new RemoteServicesException("Exception removing supporting data "
          + filter, e);
    }
    catch (PartialResultsException e) {
      throw new RemoteServicesException("Exception removing supporting data "
          + filter, e);
    }
    finally {
      if (searchResults != null) {
        searchResults.close();
      }
    }
  }

  /**
   * Update supporting data matching a search filter
   * 
   * @param filter
   *          the filter used to locate supporting data
   * @param serviceDN
   *          the DN of the service to look under
   * @param changes
   *          the list of changes
   * @return the DN of the supporting data entry that was updated
   * @throws RemoteServicesException
   *           if anything goes wrong
   */
  private DistinguishedName updateSupportingData(String filter, DistinguishedName serviceDN,
      AttributeChanges changes) throws RemoteServicesException {

    // entityDN stays null unless exactly one entry matched and its update succeeded, which is how
    // processModifyRequest recognises the not-found case.
    SearchResults searchResults = null;
    DistinguishedName entityDN = null;
    try {

      ServiceModel serviceModel = new ServiceModel(serviceDN);
      searchResults = serviceModel.getByFilter(filter);
      // A null result set is treated the same as no match: the method returns null without
      // touching any entry.
      if (searchResults != null) {
        Collection searchResultsCol = searchResults.toCollection();

        if (searchResultsCol.size() == 0) {
          traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "updateSupportingData", "No entry found matching " + filter);
        } else
        if (searchResultsCol.size() > 1) {
          // With several matches none of them is changed, so an ambiguous filter never modifies
          // more than one entry.
          traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "updateSupportingData",
              "More than one entry found matching " + filter + ".  Found " + searchResultsCol.size() + " matches.");
        } else {

          Iterator iter = searchResultsCol.iterator();

          if (iter.hasNext()) {
            DirectoryObjectEntity entity = (DirectoryObjectEntity) iter.next();
            DirectoryObject dirObj = entity.getDirectoryObject();
            entityDN = entity.getDistinguishedName();
            // The changes are applied to the entry with the same ADD, REPLACE and REMOVE handling
            // as modifyAccount, and any other action is ignored.
            AttributeChangeIterator aci = changes.iterator();
            AttributeChangeOperation change = null;
            Collection changeData = null;
            Iterator changeIt = null;
            AttributeValue av = null;
            int action = 0;

            while (aci.hasNext()) { // loop through each set of changes
              change = aci.next();
              changeData = change.getChangeData();
              changeIt = changeData.iterator();
              action = change.getModificationAction();

              if (action == AttributeChangeOperation.ADD_ACTION) {
                while (changeIt.hasNext()) {
                  av = (AttributeValue) changeIt.next();
                  dirObj.addAttribute(av);
                }

              } else if (action == AttributeChangeOperation.REPLACE_ACTION) {
                while (changeIt.hasNext()) {
                  av = (AttributeValue) changeIt.next();
                  dirObj.setAttribute(av);
                }
              } else if (action == AttributeChangeOperation.REMOVE_ACTION) {
                while (changeIt.hasNext()) {
                  av = (AttributeValue) changeIt.next();
                  dirObj.removeAttribute(av);
                }
              }
            }

            // A single update persists all the changes made to the entry above.
            entity.update();

          }
        }
      }

      return entityDN;

    }

    catch (ModelCommunicationException e) {
      throw new RemoteServicesException("Exception updating supporting data - " + filter, e);
    } catch (ObjectNotFoundException e) {
      throw new RemoteServicesException("Exception updating supporting data - " + filter, e);
    } catch (PartialResultsException e) {
      throw new RemoteServicesException("Exception updating supporting data - " + filter, e);
    } finally {
      if (searchResults != null) {
        // Any Throwable from close is discarded, so a close failure cannot replace either the
        // returned DN or an exception already being thrown.
        try {
          searchResults.close();
        } catch (Throwable t) {
          ;
        }
      }
    }

  }

  /**
   * Returns a new list with every element lowercased, keeping order and duplicates; each element
   * must be a String, otherwise the cast throws ClassCastException.
   */
  private Collection toLower(Collection collection) {
    Collection lowerCase = new ArrayList(collection.size());
    Iterator iterator = collection.iterator();
    String mixedCaseString;
    while (iterator.hasNext()) {
      mixedCaseString = (String) iterator.next();
      // A null element would throw NullPointerException here, so the object-class collection must
      // not contain nulls.
      lowerCase.add(mixedCaseString.toLowerCase());
    }
    return lowerCase;
  }

}
