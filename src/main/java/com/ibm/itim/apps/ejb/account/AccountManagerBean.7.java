package com.ibm.itim.apps.ejb.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.identity.InvalidPasswordException;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.ProvisioningEventInfo;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.CheckedCollection;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.AccountTable;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.OperationHandle;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.UserOrchestrationContext;
import com.ibm.itim.policy.PasswordPolicyAuthority;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.Response;
import com.ibm.itim.util.Sorter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class AccountManagerBean extends SessionBeanBase implements
        AccountManagerConstants {

    private static final SystemLog messageLogger = SystemLog.getInstance();

    public long remove(AuthenticationObject signedToken, Collection accounts,
            Date scheduledTime) throws RemoteException, ApplicationException,
            AuthorizationException {
        final PlatformSigner signer = new PlatformSigner();
        final DistinguishedName userDN = signer.verify(signedToken);
        long processID = Long.MIN_VALUE;
        final String methodName = "remove";

        // Audit details are gathered before any step runs, while each account's service, owner and
        // container can still be looked up; once deletion starts they may be gone.
        final Vector auditDeleteAccountInfo = storeMultipleAuditDeleteInfo(
                signedToken, accounts);
        try {
            final SystemUserEntity sysUser = new SystemUserSearch()
                    .lookup(userDN);
            // Check to see if user has permission to delete the accounts
            accounts = retainAccessible(sysUser, accounts, "remove");

            // check to see if deleting all the required accounts
            checkDeletingAllRequiredAccounts(signedToken, accounts);

            // Runs before the workflow is submitted and writes to the person right away, even when
            // the delete itself is scheduled for later.
            deleteSynchPasswdOnPerson(accounts);
            traceText(methodName,
                    "AccountManagerBean.remove() - (multiple) submitting "
                            + accounts.size() + " to workflow for removal.");
            // A single account goes through its own workflow "delete" operation and is audited
            // with that process id; two or more become one system process and are audited per
            // account from the details gathered earlier.
            if (accounts.size() == 1) {
                final Account acct = (Account) accounts.iterator().next();
                // The entity is fetched again by DN because the Orchestrator works on a directory
                // entity, not on the Account value passed in.
                final AccountEntity accountToRemove = searchAccount(acct
                        .getDistinguishedName());

                final Object[] params = { null };
                // create an Orchestrator (workflow)
                final Orchestrator orchestrator = new Orchestrator(
                        accountToRemove);
                // The context carries the requested scheduled time, so the workflow can run the
                // delete later rather than at once.
                final UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(
                        userDN, scheduledTime);

                traceText(methodName,
                        "AccountManagerBean.remove() - submitting to workflow.");
                final OperationHandle handle = orchestrator.executeOperation(
                        "delete", params, orchestrationCtx);
                processID = handle.getHandle();

                auditDeleteAccountEvent(signedToken, acct, processID);
            } else {
                processID = createSystemProcess(sysUser, accounts, "Remove",
                        scheduledTime);
                auditMultipleDelete(auditDeleteAccountInfo, processID);
            }
            // Stays Long.MIN_VALUE only if no branch assigns it, which the shown paths do not
            // allow; callers get a real workflow process id on success.
            return processID;
        } catch (final ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (final ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (final OrchestrationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (final RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }

  
    /**
     * Throws ApplicationException naming every required account's user id when removing the given
     * accounts would leave an entitlement without its last required account. An empty or null
     * result means the delete may go ahead.
     */
    private void checkDeletingAllRequiredAccounts(
            AuthenticationObject signedToken, Collection accounts)
            throws ApplicationException {

        final Vector acctDNs = new Vector(accounts.size());
        final Iterator i = accounts.iterator();
        while (i.hasNext()) {
            final Account acct = (Account) i.next();
            acctDNs.add(acct.getDistinguishedName());
        }
        // accounts to be deleted are passed in.
        // identify which are required
        final Collection requiredAccounts = checkLastAccountByEntitlement(
                signedToken, acctDNs);

        // compose error message
        if (requiredAccounts != null && requiredAccounts.size() != 0) {
            // Builds a leading newline, then user ids joined by ", ", e.g. two accounts "jdoe" and
            // "jdoe2" give "\njdoe, jdoe2".
            final StringBuffer sb = new StringBuffer("\n");
            final Iterator i1 = requiredAccounts.iterator();
            while (i1.hasNext()) {
                final Account acct = (Account) i1.next();
                sb.append(acct.getUserId());
                if (i1.hasNext()) {
                    sb.append(", ");
                }
            }

            final String[] tokens = { sb.toString() };
            throw new ApplicationException(
                    "com.ibm.itim.webclient.organization.account.SuspendRestoreServlet.CAN_NOT_DELETE_LAST_REQUIRED_ACCOUNT",
                    tokens);
        }
    }

    
    /**
     * Clears the synch password and password change date of each owner whose every account is in
     * the given set. Accounts are grouped by owner DN first, so each person is looked up once.
     */
    private void deleteSynchPasswdOnPerson(Collection accounts)
            throws ModelCommunicationException, ObjectNotFoundException {
        final String methodName = "deleteSynchPasswdOnPerson";
        final Map personDNAcctsHM = getPersonDNAccountsHashMap(accounts);
        final Set personDNs = personDNAcctsHM.keySet();
        final Iterator i = personDNs.iterator();
        while (i.hasNext()) {
            final DistinguishedName personDN = (DistinguishedName) i.next();
            // get all of this person's accounts
            final Collection accountsForPerson = new AccountSearch()
                    .searchByOwner(personDN);
            final Collection selectedAccts = (Collection) personDNAcctsHM
                    .get(personDN);
            // if count of all this person's accounts equals the count of
            // accounts
            // to be deleted, then delete synch password for the person
            if (selectedAccts.size() == accountsForPerson.size()) {
                final PersonEntity pEntity = new PersonSearch()
                        .lookup(personDN);
                final Person person = (Person) pEntity.getDirectoryObject();
                traceText(methodName,
                        "Deleting all the accounts ==> Removing synch password for "
                                + person.getName());
                person.removeSynchPassword();
                person.removePasswordChangeDate();
                // Each person is written back at once, so if a later person fails, earlier updates
                // stay in place.
                pEntity.update();
            }
        }

    }

    /**
     * Checks if these accounts are as many as the person's active accounts.
     * If that is the case, the last password changed date for the person
     * will be unset.
     * 
     * @param accounts
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     */
    private void unsetLastPswdChangedDateOnPerson(Collection accounts)
            throws ModelCommunicationException, ObjectNotFoundException {
        final String methodName = "upsetLastPswdChangedDateOnPerson";
        final Map personDNAcctsHM = getPersonDNAccountsHashMap(accounts);
        final Set personDNs = personDNAcctsHM.keySet();
        final Iterator i = personDNs.iterator();
        while (i.hasNext()) {
            final DistinguishedName personDN = (DistinguishedName) i.next();
            traceText(methodName, "Person DN: " + personDN);
            // get all of this person's accounts
            final Collection accountsForPerson = new AccountSearch()
                    .searchByOwner(personDN);
            final Collection activeAcctDNsForPerson = new Vector(
                    accountsForPerson.size());
            final Iterator j = accountsForPerson.iterator();
            while (j.hasNext()) {
                final AccountEntity acctEntity = (AccountEntity) j.next();
                final Account acct = (Account) acctEntity.getDirectoryObject();
                // check only the active accounts
                if (!acct.isSuspended()) {
                    activeAcctDNsForPerson.add(acct.getDistinguishedName());
                }
            }
            traceText(methodName,
                    "Number of active accounts for this person: ==> "
                            + activeAcctDNsForPerson.size());

            final Collection selectedAccts = (Collection) personDNAcctsHM
                    .get(personDN);
            traceText(methodName,
                    "Number of selected accounts for this person: ==>"
                            + selectedAccts.size());
            // if count of the person's active accounts equals the count of
            // the selected accounts, the last password changed date for
            // this person is unset
            if (selectedAccts.size() == activeAcctDNsForPerson.size()) {
                final PersonEntity pEntity = new PersonSearch()
                        .lookup(personDN);
                final Person person = (Person) pEntity.getDirectoryObject();
                traceText(methodName,
                        "Unsetting last password changed date on a person: "
                                + person.getName());
                person.removePasswordChangeDate();

                pEntity.update();
            }
        }
    }

    /**
     * This method checks whether the accounts to be suspended will be all the
     * active accounts for that person. If that is the case, the last password
     * changed date for the person will be unset.
     * 
     * @param accounts
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     */
    private void unsetLastPswdChangedDateOnPersonWhenSuspending(
            Collection accounts) throws ModelCommunicationException,
            ObjectNotFoundException {
        final String methodName = "upsetLastPswdChangedDateOnPerson";
        final Map personDNAcctsHM = getPersonDNAccountsHashMap(accounts);
        final Set personDNs = personDNAcctsHM.keySet();
        final Iterator i = personDNs.iterator();
        while (i.hasNext()) {
            final DistinguishedName personDN = (DistinguishedName) i.next();
            // get all of this person's accounts
            final Collection accountsForPerson = new AccountSearch()
                    .searchByOwner(personDN);
            final Collection activeAcctDNsForPerson = new Vector(
                    accountsForPerson.size());
            final Iterator j = accountsForPerson.iterator();
            while (j.hasNext()) {
                final AccountEntity acctEntity = (AccountEntity) j.next();
                final Account acct = (Account) acctEntity.getDirectoryObject();
                // check only the active accounts
                if (!acct.isSuspended()) {
                    activeAcctDNsForPerson.add(acct.getDistinguishedName());
                }
            }
            final Collection selectedAccts = (Collection) personDNAcctsHM
                    .get(personDN);
            final Vector selectedActiveAccountDNs = new Vector(
                    selectedAccts.size());
            final Iterator k = selectedAccts.iterator();
            while (k.hasNext()) {
                final Account acct = (Account) k.next();
                // check only the active accounts
                if (!acct.isSuspended()) {
                    selectedActiveAccountDNs.add(acct.getDistinguishedName());
                }
            }

            // if count of this person's active accounts equals the count of
            // the active accounts to be suspended and the accounts found are
            // all the same, then suspending these accounts
            // will not leave this person with any active accounts
            // thus the last password changed date for this person is unset
            if (selectedActiveAccountDNs.size() == activeAcctDNsForPerson
                    .size()
                    && activeAcctDNsForPerson
                            .containsAll(selectedActiveAccountDNs)) {
                final PersonEntity pEntity = new PersonSearch()
                        .lookup(personDN);
                final Person person = (Person) pEntity.getDirectoryObject();
                traceText(methodName,
                        "Unsetting last password changed date on a person when suspending accounts: "
                                + person.getName());
                person.removePasswordChangeDate();

                pEntity.update();
            }
        }
    }

  
    /**
     * Returns one audit entry per account it could resolve; an account whose lookup fails is
     * traced and skipped, so the list may be shorter than the input. Returns an empty list when
     * Delete auditing is off. This method never throws.
     */
    private Vector storeMultipleAuditDeleteInfo(
            AuthenticationObject signedToken, Collection accounts) {

        final Vector eventInfo = new Vector();
        try {
            if (AuditLog.isEventAuditable("AccountManagement", "Delete")) {
                Account subject;

                // retrieve account info from list of accounts before delete
                for (final Iterator it = accounts.iterator(); it.hasNext();) {
                    try {
                        subject = (Account) it.next();

                        final DirectoryObjectEntity serviceEntity = new ServiceSearch()
                                .lookup(subject.getServiceDN());
                        String containerName = null;
                        String containerDN = null;
                        String ownerName = null;
                        String ownerDN = null;
                        // An ownerless (orphan) account has no person, so its container is taken
                        // from the service's parent and the owner fields stay null.
                        if (subject.getOwnerDN() != null) {
                            final DirectoryObjectEntity accountOwner = new PersonSearch()
                                    .lookup(subject.getOwnerDN());
                            ownerName = accountOwner.getDirectoryObject()
                                    .getName();
                            ownerDN = accountOwner.getDistinguishedName()
                                    .toString();

                            containerName = accountOwner.getParent()
                                    .getDirectoryObject().getName();
                            containerDN = accountOwner.getParent()
                                    .getDistinguishedName().toString();
                        } else {
                            containerName = serviceEntity.getParent()
                                    .getDirectoryObject().getName();
                            containerDN = serviceEntity.getParent()
                                    .getDistinguishedName().toString();

                        }

                        final ProvisioningEventInfo provisioningEventInfo = new ProvisioningEventInfo();
                        provisioningEventInfo.deleteAccountEventInfo(subject
                                .getName(), subject.getDistinguishedName()
                                .toString(), null, subject.getProfileName(),
                                signedToken.getUserId(), signedToken
                                        .getUserDN().toString(), containerName,
                                containerDN, ownerName, ownerDN, serviceEntity
                                        .getDirectoryObject().getName(),
                                serviceEntity.getDistinguishedName()
                                        .toString());

                        eventInfo.addElement(provisioningEventInfo);
                    } catch (final Exception e) {
                        traceException("storeMultipleAuditDeleteInfo", e, null);
                    }
                }

            }
        } catch (final Exception e) {
            traceException("storeMultipleAuditDeleteInfo", e, null);
        }
        return eventInfo;
    }

 
    /**
     * Stamps each prepared entry with the shared system process id and writes it. A failure on one
     * entry is logged with that account's name and does not stop the rest.
     */
    private void auditMultipleDelete(Vector eventInfo, long pid) {

        // Declared outside the loop so the error message can name the account being written; if
        // reading the entry itself fails, it still holds the previous account's name.
        String acctName = null;
        try {
            if (AuditLog.isEventAuditable("AccountManagement", "Delete")) {
                for (int i = 0; i < eventInfo.size(); i++) {
                    try {
                        final ProvisioningEventInfo provisioningEventInfo = (ProvisioningEventInfo) eventInfo
                                .elementAt(i);
                        acctName = provisioningEventInfo.getEntityName();
                        provisioningEventInfo.setProcessId(new Long(pid));

                        final AuditLog auditLog = AuditLog.getInstance();
                        auditLog.auditEvent(provisioningEventInfo);
                    } catch (final Exception e) {
                        traceException("auditMultipleDelete", e, null);
                        final String[] params = { "Delete",
                                "AccountManagement", acctName };
                        messageLogger
                                .logError(
                                        this,
                                        "auditMultipleDelete",
                                        "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
                                        params);
                    }
                }
            }
        } catch (final Exception e) {
            traceException("auditMultipleDelete", e, null);
            final String[] params = { "Delete", "AccountManagement" };
            messageLogger.logError(this, "auditMultipleDelete",
                    "com.ibm.itim.auditing.AuditLog.AUDIT_WITHOUT_ENTITY_ERROR",
                    params);
        }
    }

 
    /**
     * The password is checked against policy, then encrypted and set on the entity before the
     * workflow starts, so the plaintext is never passed to the workflow.
     */
    public long changePassword(AuthenticationObject signedToken,
            DistinguishedName accountDN, String password)
            throws RemoteException, AuthorizationException,
            InvalidPasswordException, ApplicationException {
        final PlatformSigner signer = new PlatformSigner();
        final DistinguishedName userDN = signer.verify(signedToken);
        long processID = Long.MIN_VALUE;
        final String methodName = "changePassword";
        try {
            final SystemUserEntity sysUser = new SystemUserSearch()
                    .lookup(userDN);
            final AccountEntity accountToUpdate = searchAccount(accountDN);

            // check class-level authorization
            final AccessAuthority accessAuth = new AccessAuthority();
            // Class-level "modify" is checked first, then write access to erpassword; both must
            // pass before the password policy is consulted.
            if (!accessAuth.isClassOperationAllowed(sysUser, accountToUpdate,
                    "modify")) {
                throw new AuthorizationException(
                        "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }

            // check attribute-level authorization
            if (!accessAuth.isAttributeOperationAllowed(sysUser,
                    accountToUpdate, "erpassword", "w")) {
                traceACIViolatedAttribute(sysUser, "erpassword", methodName);
                throw new AuthorizationException(
                        "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }

            // Check if the password conforms to the password policy
            try {
                final PasswordPolicyAuthority pwdAuth = new PasswordPolicyAuthority();
                final Response response = pwdAuth.checkPassword(accountToUpdate,
                        password);
                if (!response.getStatus()) {
                    throw new InvalidPasswordException(response.getMessage());
                }

                // the encrypted password is passed to the workflow
                final byte[] encrypted = EncryptionManager.getInstance()
                        .encrypt(password.getBytes("UTF-8"));
                AttributeValue passwordAttribute = new AttributeValue(
                        "erpassword", encrypted);
                accountToUpdate.getDirectoryObject().setAttribute(
                        passwordAttribute);

                final Object[] params = { null };

                // create an Orchestrator (workflow)
                final Orchestrator orchestrator = new Orchestrator(
                        accountToUpdate);
                final UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(
                        userDN);

                final OperationHandle handle = orchestrator.executeOperation(
                        "changePassword", params, orchestrationCtx);
                processID = handle.getHandle();

                auditChangePasswordEvent(signedToken, accountToUpdate,
                        processID);
            } catch (final UnsupportedEncodingException e) {
                // should not happen
            } catch (final PolicyAuthorityException e) {
                throw traceAndCreateAppException(e, methodName);
            }
            return processID;
        } catch (final ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (final ModelIntegrityException mie) {
            throw traceAndCreateAppException(mie, methodName);
        } catch (final ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (final OrchestrationException orchEx) {
            throw traceAndCreateAppException(orchEx, methodName);
        } catch (final RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }

    
    private void auditChangePasswordEvent(AuthenticationObject signedToken,
            AccountEntity acctEntity, long pid) {

        String acctName = null;
        try {
            // Assumes the account has an owner; for an ownerless account the person lookup fails,
            // the error is logged, and the change itself is not affected.
            if (AuditLog.isEventAuditable("AccountManagement",
                    "ChangePassword")) {

                final Account subject = (Account) acctEntity
                        .getDirectoryObject();
                acctName = subject.getName();
                final DirectoryObjectEntity serviceEntity = new ServiceSearch()
                        .lookup(subject.getServiceDN());

                final DirectoryObjectEntity accountOwner = new PersonSearch()
                        .lookup(subject.getOwnerDN());

                final String containerName = accountOwner.getParent()
                        .getDirectoryObject().getName();
                final String containerDN = accountOwner.getParent()
                        .getDistinguishedName().toString();

                final ProvisioningEventInfo provisioningEventInfo = new ProvisioningEventInfo();
                provisioningEventInfo.changePasswordEventInfo(subject.getName(),
                        subject.getDistinguishedName().toString(), new Long(
                                pid), subject.getProfileName(), signedToken
                                .getUserId(), signedToken.getUserDN()
                                .toString(), containerName, containerDN,
                        accountOwner.getDirectoryObject().getName(),
                        accountOwner.getDistinguishedName().toString(),
                        serviceEntity.getDirectoryObject().getName(),
                        serviceEntity.getDistinguishedName().toString());

                final AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(provisioningEventInfo);
            }
        } catch (final Exception e) {
            traceException("auditChangePasswordEvent", e, null);
            final String[] params = { "ChangePassword", "AccountManagement",
                    acctName };
            messageLogger.logError(this, "auditChangePasswordEvent",
                    "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
                    params);
        }
    }

  
    /**
     * The caller needs reconcile permission on the service before anything is searched. The
     * results are then filtered again to accounts the caller may search.
     */
    public Collection searchOrphanAccountsByFilter(
            AuthenticationObject signedToken, DistinguishedName serviceDN,
            String filter, Locale locale) throws RemoteException,
            ApplicationException, AuthorizationException {
        final PlatformSigner signer = new PlatformSigner();
        final DistinguishedName userDN = signer.verify(signedToken);
        checkReconAuthorizationByDN(userDN, serviceDN);

        Collection accountEntities = new Vector();
        Collection accounts = new Vector();
        final Collection result = new Vector();
        final Collection returnAttrs = new HashSet();
        returnAttrs.add("eruid");
        returnAttrs.add("eraccountstatus");
        returnAttrs.add("eraccountcompliance");
        returnAttrs.add("erservice");
        SearchResults orphans = null;
        final String methodName = "searchOrphanAccountsByFilter";
        try {
            final SystemUserEntity sysUser = new SystemUserSearch()
                    .lookup(userDN);
            final ServiceEntity serviceEntity = new ServiceSearch()
                    .lookup(serviceDN);
            final AccountTable acctTable = new AccountTable(serviceEntity);

            // set up searchParameters
            final SearchParameters searchParam = new SearchParameters();
            final String maxSearchLimitStr = PropertiesManager.gInstance()
                    .getProperty("enrole.ui", "enrole.ui.maxSearchResults");
            // Throws NumberFormatException, wrapped as an application error, if the property is
            // missing or not an integer.
            final int maxSearchLimit = Integer.parseInt(maxSearchLimitStr);
            searchParam.setSizeLimit(maxSearchLimit);
            searchParam.setAttributes(returnAttrs);

            // search for orphan accounts
            orphans = acctTable.getOrphansByFilter(filter, searchParam);
            final SearchResultsStatus searchResultsStatus = new SearchResultsStatus();
            accountEntities = orphans.toCollection(searchResultsStatus);

            // The entities have already been copied into the collection, so the live result set
            // can be cleared early; close() in finally still releases it on every path.
            orphans.clear();

            if (locale == null) {
                locale = Locale.getDefault();
            }

            // sort by user id
            Sorter.sort(accountEntities, "eruid", locale);

            // check to see if user has permission to view the accounts
            final Permission permission = new Permission();
            permission.getClassRights().add("search");
            final CheckedCollection accessible = new CheckedCollection(sysUser,
                    permission, accountEntities);
            // Asks for at most the unfiltered size; the view may hold fewer once inaccessible
            // entries are removed.
            accounts = accessible.subList(0, accountEntities.size());

            // make into Account objects
            final Iterator it = accounts.iterator();
            while (it.hasNext()) {
                final AccountEntity acctEntity = (AccountEntity) it.next();
                result.add(acctEntity.getDirectoryObject());
            }
        } catch (final ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (final ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (final RemoteException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (final IOException ioe) {
            throw traceAndCreateAppException(ioe, methodName);
        } catch (final RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        } finally {
            if (orphans != null) {
                orphans.close();
            }
        }
        return result;
    }

  
    /**
     * Throws AuthorizationException unless the user may run "reconcile" on the resource. Lookup
     * failures for either DN are wrapped as ApplicationException.
     */
    private void checkReconAuthorizationByDN(DistinguishedName userDN,
            DistinguishedName resourceDN) throws AuthorizationException,
            ApplicationException {
        final String methodName = "checkReconAuthorizationByDN";
        try {
            // check reconcile authorization on the resource
            final SystemUserSearch sysUserSearch = new SystemUserSearch();
            final SystemUserEntity sysUserEntity = sysUserSearch
                    .lookup(userDN);

            final ServiceSearch serviceSearch = new ServiceSearch();
            final ServiceEntity serviceEntity = serviceSearch
                    .lookup(resourceDN);
            final AccessAuthority aa = new AccessAuthority();
            boolean retval = aa.isClassOperationAllowed(sysUserEntity,
                    serviceEntity, "reconcile");
            if (!retval) {
                throw new AuthorizationException(
                        "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }
        } catch (final ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (final ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (final ModelIntegrityException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }
}
