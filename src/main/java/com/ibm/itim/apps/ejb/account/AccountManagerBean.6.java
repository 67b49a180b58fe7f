package com.ibm.itim.apps.ejb.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.ejb.organization.account.PasswordManager;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.ProvisioningEventInfo;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.CheckedCollection;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.OperationHandle;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.UserOrchestrationContext;
import com.ibm.itim.workflowextensions.WorkflowExtensionException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public class AccountManagerBean extends SessionBeanBase implements AccountManagerConstants
{
    private final static SystemLog messageLogger = SystemLog.getInstance();
    
    /**
     * Verifies that the user has the authority to modify the Account
     * specified, based on the Account attributes and attribute operation
     * rights.
     * @param accountEntity The entity of a specific Account for which the
     *                      caller wishes to ascertain its authority to modify.
     * @param accessAuth    The object representing the Access Authority of the 
     *                      user.
     * @param sysUser       The user who is to be checked for Account
     *                      modification authority.
     * @return              Indicates if the Account is an Orphan and the user
     *                      has the authority to write to the "owner" attribute.
     */
    private boolean verifyAuthorityToModifyAccount(AccountEntity accountEntity, AccessAuthority accessAuth,  SystemUserEntity sysUser) throws ApplicationException
    {
        final String methodName = "verifyAuthorityToModifyAccount";
        // Starts false so every path that does not reach the inner grant returns no authority.
        boolean operationIsAllowed = false;
            
        try
        {
            // Authority is granted only when all three hold: the account is orphaned, the class
            // allows "modify", and the "owner" attribute is writable ("w"). Any other combination
            // returns false.
            boolean accountIsOrphaned = accountEntity.isOrphan();
            boolean classOperationIsAllowed = accessAuth.isClassOperationAllowed(sysUser, accountEntity, "modify");
            traceText(methodName, "accountIsOrphaned = " + accountIsOrphaned
                                  + " classOperationIsAllowed = " + classOperationIsAllowed );
                        
            if ((accountIsOrphaned) && (classOperationIsAllowed))
            {
                boolean attributeOperationIsAllowed = accessAuth.isAttributeOperationAllowed(sysUser, accountEntity, "owner", "w");
                if ( attributeOperationIsAllowed )
                {
                    traceText(methodName, "Writing to \"owner\" attribute is  allowed for account " 
                                          + accountEntity.getDistinguishedName() + " by " 
                                          + sysUser.getDistinguishedName());
                    operationIsAllowed = true;
                }                                      
            } 
           
        }
        catch( ModelCommunicationException exc )
        {
            throw traceAndCreateAppException( exc, methodName );    
        }
        catch( ModelIntegrityException exc )
        {
            throw traceAndCreateAppException( exc, methodName );
        }
        catch( ObjectNotFoundException exc )
        {
            throw traceAndCreateAppException( exc, methodName );
        }
        return operationIsAllowed;
    }
    
    /**
     * Orphan action: Detach the accounts from their owners.
     * 
     * @param signedToken the signed authentication token of the creator.
     * @param accounts the collection of accounts to be orphaned.
     */
    public void orphan(AuthenticationObject signedToken, Collection accounts)
        throws RemoteException,AuthorizationException, ApplicationException {
        PlatformSigner signer = new PlatformSigner();

        DistinguishedName userDN = signer.verify(signedToken);
        final String methodName = "orphan";
        
        try {
            // Lookup calling user
            SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);

            /*
             * Get a collection of the Account entities
             * for the accounts of the input parameter
             */
            Iterator it = accounts.iterator();
            Collection toOrphan = new Vector(0);
            while (it.hasNext()) {
                Account acct = (Account) it.next();
                AccountEntity accountToOrphan = searchAccount(acct.getDistinguishedName());
                toOrphan.add(accountToOrphan);
            }

            // Make sure that calling user has permission and authority to modify
            // the account
            Permission permission = new Permission();
            permission.getClassRights().add("modify");
            CheckedCollection accessible = new CheckedCollection(sysUser, permission, toOrphan);
            // subList is taken from the whole checked collection, so only accounts the caller may
            // modify survive; an empty result fails the call outright rather than orphaning
            // nothing silently.
            Collection authorized = accessible.subList(0, accessible.size());
            if (accessible.size() == 0) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }
            Vector accountToBeOrphaned = new Vector(authorized.size());
            Vector acctEntitiesToBeOrphaned = new Vector(authorized.size());
            Iterator authorizedIt = authorized.iterator();
            while (authorizedIt.hasNext()) {
            	AccountEntity accountEntity = (AccountEntity) authorizedIt.next();
            	// A system user account is rejected by name before any change is made, so one such
            	// account in the input aborts the whole orphan request and no account is detached.
            	if ( accountEntity instanceof SystemUserEntity){
            		String[] tokens={((SystemUser) accountEntity.getDirectoryObject()).getName()};
            		throw new ApplicationException("com.ibm.itim.apps.account.ITIM_ACCOUNT_CANNOT_BE_ORPHANED", tokens);
            	}
                accountToBeOrphaned.add(accountEntity.getDirectoryObject());
                acctEntitiesToBeOrphaned.add(accountEntity);
            }
            traceText(methodName, "Num of accounts that to be orphaned: " + accountToBeOrphaned.size());
            // Unset the last password changed date on the owners of the accounts
            unsetLastPswdChangedDateOnPerson(accountToBeOrphaned);
            Iterator acctIt = acctEntitiesToBeOrphaned.iterator();
            while (acctIt.hasNext()) {
                AccountEntity acctEntity = (AccountEntity) acctIt.next();
                Account account = (Account) acctEntity.getDirectoryObject();
                
                // The owner is looked up before orphanAccount runs because the audit record needs
                // the owner, and the account loses its owner during the orphan step.
                PersonEntity accountOwner = new PersonSearch().lookup(account.getOwnerDN());
                orphanAccount(acctEntity, signedToken.getTenantDN());
                auditOrphanAccount(signedToken, account, accountOwner);
            }
        } catch (ModelCommunicationException exc) {
            throw traceAndCreateAppException( exc, methodName );
        } catch (ModelIntegrityException exc) {
            throw traceAndCreateAppException(exc, methodName);
        } catch (ObjectNotFoundException exc) {
            throw traceAndCreateAppException(exc, methodName);
        } catch (WorkflowExtensionException exc) {
            throw traceAndCreateAppException(exc, methodName);
        } catch (RuntimeException exc) {
            throw traceAndCreateAppException(exc, methodName);
        }
    }
    
    /**
     * Suspends one or more accounts.
     * 
     * @param signedToken the signed authentication token of the creator.
     * @param accounts the collection of accounts to be suspended.
     * @param scheduledTime the time to perform the operation in the future
     * @return processID the process ID of the action of suspension
     */
    public long suspend(AuthenticationObject signedToken, Collection accounts, Date scheduledTime) 
    throws RemoteException, ApplicationException, AuthorizationException {
        
        // get the distinguished name for the calling user/app from the signed
        // Authentication Token object
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        // Long.MIN_VALUE stays the result only if no branch below assigns a process ID; every
        // normal path assigns one.
        long processID = Long.MIN_VALUE;
        final String methodName = "suspend";
        try {
            // Lookup calling user
            SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);
            // From here on only accounts the caller may suspend are used; the size checks below
            // count the filtered collection, not the input.
            accounts = retainAccessible(sysUser, accounts, "suspend");
            
            traceText(methodName, "AccountManagerBean.suspend() - (multiple) submitting " + accounts.size() + "to workflow.");           
            // Unset the last password changed date on the owners of the accounts
            unsetLastPswdChangedDateOnPersonWhenSuspending(accounts);
            // One account goes straight to the orchestrator with a null parameter; anything else,
            // including an empty filtered collection, goes to createSystemProcess.
            if (accounts.size() == 1) {
                Account acct = (Account) accounts.iterator().next();
                AccountEntity accountToSuspend = searchAccount(acct.getDistinguishedName());
                Object[] params = new Object[] { null };
                Orchestrator orchestrator = new Orchestrator(accountToSuspend); 
                UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(userDN, scheduledTime);
                
                traceText(methodName, "AccountManagerBean.suspend() - submitting to workflow.");
                OperationHandle handle = orchestrator.executeOperation("suspend", params, orchestrationCtx);
                processID = handle.getHandle();
                
                // Auditing runs after the process ID is known so the audit event can carry it.
                auditSuspendEvent(signedToken, accountToSuspend, processID);
            } else {
                processID = createSystemProcess(sysUser, accounts, "Suspend", scheduledTime);
                auditMultipleSuspendEvent(signedToken, accounts, processID);
            }
        } catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (OrchestrationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e,methodName);
        }
        return processID;
    }
    
    private void auditMultipleSuspendEvent(AuthenticationObject signedToken, Collection accounts, long pid) {
        String acctName = null;
        try {
            if (AuditLog.isEventAuditable("AccountManagement", "Suspend")) {
                Iterator it = accounts.iterator();
                while (it.hasNext()) {
                    // The inner try keeps one failing account from stopping the audit of the rest;
                    // each failure is logged with the entity name and the loop moves on.
                    try {
                        Account subject = (Account) it.next();

                        DirectoryObjectEntity serviceEntity = new ServiceSearch()
                                .lookup(subject.getServiceDN());
                        DirectoryObjectEntity accountOwner = new PersonSearch()
                                .lookup(subject.getOwnerDN());
                        String containerName1 = accountOwner.getParent().getDirectoryObject().getName();
                        String containerDN1 = accountOwner.getParent().getDistinguishedName().toString();

                        ProvisioningEventInfo provisioningEventInfo = new ProvisioningEventInfo();
                        
                        provisioningEventInfo.suspendAccountEventInfo(
                                subject.getName(), subject.getDistinguishedName()
                                        .toString(), new Long(pid), subject
                                        .getProfileName(),
                                signedToken.getUserId(),
                                signedToken.getUserDN().toString(),
                                containerName1, containerDN1, accountOwner
                                        .getDirectoryObject().getName(),
                                accountOwner.getDistinguishedName().toString(),
                                serviceEntity.getDirectoryObject().getName(),
                                serviceEntity.getDistinguishedName().toString());
                        // acctName is set only after the event info is built, so an error for one
                        // account can log the previous account's name, or null for the first.
                        acctName = provisioningEventInfo.getEntityName();
                        AuditLog auditLog = AuditLog.getInstance();
                        auditLog.auditEvent(provisioningEventInfo);
                    } catch (Exception exc) {
                        traceException("auditMultipleSuspendEvent", exc, null);
                        final String[] params = { "Suspend", "AccountManagement", acctName };
                        final String methodName = "auditMultipleSuspendEvent";
                        messageLogger.logError(this, methodName,
                                "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
                    }
                }
            }
        } catch (Exception exc) {
            traceException("auditMultipleSuspendEvent", exc, null);
            final String[] params = { "Suspend", "AccountManagement" };
            final String methodName = "auditMultipleSuspendEvent";
            messageLogger.logError(this, methodName,
                    "com.ibm.itim.auditing.AuditLog.AUDIT_WITHOUT_ENTITY_ERROR", params);
        }
    }

    /**
     * Restores one or more accounts. The Password Synchronization for accounts using password 
     * "only on restore" is handled here.
     * 
     * @param signedToken the signed authentication token of the creator.
     * @param accounts the collection of accounts to be restored
     * @param scheduledTime the time to perform the operation in the future
     * @return processId the process ID of the action of restoration
     */
    public long restore(AuthenticationObject signedToken, Collection accounts, Date scheduledTime) 
    throws RemoteException,  ApplicationException, AuthorizationException{

        final String methodName = "restore";
        traceText(methodName, "=== Entering the Method: Multiple accounts with out the password ===");
        
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        long processID = Long.MIN_VALUE;
        try {
            // Lookup calling user
            SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);
            accounts = retainAccessible(sysUser, accounts, "restore");
            Iterator accountIt = accounts.iterator();
            while (accountIt.hasNext()) {
                Account acct = (Account) accountIt.next();
                DistinguishedName ownereDN = acct.getOwnerDN();
                // Any orphaned account in the input fails the whole restore before compliance
                // checks or password changes happen.
                if (ownereDN == null) {
                    throw new ApplicationException("com.ibm.itim.apps.ejb.account.CANNOT_RESTORE_ORPHAN_ACCOUNT");
                }            
                // Compliance is checked for every account before anything is changed, so one
                // non-compliant account stops the restore of all.
                checkComplianceForRestore(signedToken, acct);
            }
            
            // Do Password Synchronization 
            boolean isPasswordSynchEnabled = isPasswordSynchEnabled(signedToken);
            boolean isSynchPasswordExist = false;
            boolean isPassRequiredOnRestore = false;
            PersonEntity accountOwner = null;
            if (isPasswordSynchEnabled){

                // get account owners DNs and the owners' accounts
                HashMap ownerDNAcctsHM = getPersonDNAccountsHashMap(accounts);
                Set ownerDNs = ownerDNAcctsHM.keySet();
                Iterator ownerIt = ownerDNs.iterator();
                while (ownerIt.hasNext()) {
                    DistinguishedName acctOwnerDN = (DistinguishedName) ownerIt.next();
                    accountOwner = new PersonSearch().lookup(acctOwnerDN);
                    // check for the synch password of the account's owner
                    isSynchPasswordExist = isSynchPasswordExist(accountOwner);
                    if (isSynchPasswordExist){
                        // update the account owner's last password changed date
                        updateLastPswdChangedDate(accountOwner);
                        Collection accountsForSameOwner =  (Collection) ownerDNAcctsHM.get(acctOwnerDN);
                        Iterator ownerAccountsIt = accountsForSameOwner.iterator();
                        while (ownerAccountsIt.hasNext()){
                        	// for each account belonging to the same owner
                            Account acct  = (Account) ownerAccountsIt.next();
                            isPassRequiredOnRestore = isPwdRequiredOnRestore(acct.getDistinguishedName());
                            if (isPassRequiredOnRestore){
                                // isPwdRequiredOnRestore is true, validate the SynchPassword
                                Vector singleDNs = new Vector(1);
                                singleDNs.add(acct.getDistinguishedName());
                                // Each account is validated alone so the error can name the
                                // failing account's user ID.
                                if (!validateSynchPassword(signedToken, singleDNs )){
                                    // validateSynchPassword returns false
                                    // throw application exception - invalid password
                                    String[] tokens={acct.getUserId()};
                                    throw new ApplicationException("com.ibm.itim.apps.account.INVALID_SYNCHPASSWORD_FOR_RESTORE", tokens);
                                }
                                setSynchPasswordToAccount(acct, accountOwner);
                            }
                        }                       
                    }                    
                }
            }
                // A single account runs the "restore" operation directly through the orchestrator;
                // two or more go through one system process so the caller still gets back one
                // process ID.
                UserOrchestrationContext orchestrationCtx = null;
                if (accounts.size() == 1) {
                    Account acct = (Account) accounts.iterator().next();
                    AccountEntity accountToRestore = searchAccount(acct.getDistinguishedName());
                    
                    // All three flags hold whatever the last owner and account of the synch loop
                    // set them to; with a single account there is only one owner and one account,
                    // so they describe that account.
                    if (isPasswordSynchEnabled && isSynchPasswordExist && isPassRequiredOnRestore ){
                        //reset the account entity to include SynchPassword of the account owner
                        Account accualAccount = (Account)accountToRestore.getDirectoryObject();
                        // The account is fetched again by searchAccount, so the synch password set
                        // on the caller's Account object in the loop above does not carry over and
                        // has to be set again on this fresh copy.
                        setSynchPasswordToAccount(accualAccount, accountOwner);
                    }
                    Object[] params = new Object[] { null };
                    Orchestrator orchestrator = new Orchestrator(accountToRestore); 
                    
                    orchestrationCtx = new UserOrchestrationContext(userDN, scheduledTime);
                    
                    traceText(methodName, "AccountManagerBean.restore() - submitting to workflow.");
                    OperationHandle handle = orchestrator.executeOperation("restore", params, orchestrationCtx);
                    processID = handle.getHandle();
                    // The single account path also uses the multiple restore audit, which simply
                    // iterates the one-element collection.
                    auditMultipleRestoreEvent(signedToken, accounts, processID);
                } else {
                    processID = createSystemProcess(sysUser, accounts, "Restore", scheduledTime);
                    auditMultipleRestoreEvent(signedToken, accounts, processID);
                }            
        } catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (OrchestrationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e,methodName);
        }        
        return processID;
    }
   
    /**
     * Add synch password to account
     * 
     * @param account the account to receive the password
     * @param accountOwner the owner whose synch password is used
     * 
     */
    private void setSynchPasswordToAccount(Account account, PersonEntity accountOwner)
    {
        try
        {
            // get the synch password on person
            Person person = (Person) accountOwner.getDirectoryObject();
            byte[] synchPasswordB = person.getSynchPassword();
            // A null or empty synch password leaves the account password untouched.
            if ( synchPasswordB != null && synchPasswordB.length != 0 ){
                // add synch password to account
                String synchPassword = new String(synchPasswordB,"UTF-8");
                setPasswordToAccount(account, synchPassword);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // ignore
        }        
    }
    
    /**
     * Checks whether the password is suppressed on restore or not 
     * @return a boolean instance that represents the status of the flag
     * @throws ApplicationException
     */
    private boolean suppressPasswordOnRestore() throws ApplicationException{
        String methodName = "suppressPasswordOnRestore";
        try
        {
            String sSuppress = PropertiesManager.gInstance().getProperty("enrole", "account.restore.password.suppress");
            boolean suppressPwdFlag = false;
            // Only the case-insensitive value "true" turns suppression on; a missing or any other
            // value means false.
            if (sSuppress != null)
            {
                if (sSuppress.equalsIgnoreCase("true")){
                    suppressPwdFlag = true;
                }
            }
            return suppressPwdFlag;
        }
        catch (IOException e)
        {
            throw traceAndCreateAppException(e, methodName);
        }        
    }
    
    /**
     * Restores one or more accounts with the password provided by the caller
     * @param signedToken the signed authentication token of the creator.
     * @param accounts the collection of accounts to be restored
     * @param password the new password
     * @param scheduledTime the time to perform the operation in the future
     * @return processID the process ID of the action of restoration
     */
    public long restore(AuthenticationObject signedToken, 
                        Collection accounts, 
                        String password,
                        Date scheduledTime) 
    throws RemoteException,  ApplicationException, AuthorizationException{

        final String methodName = "restore";
        traceText(methodName, "=== Entering the Method: Multiple accounts with the password ===");
        
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        long processID = Long.MIN_VALUE;
        
        try {
            // Lookup calling user
            SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);
            accounts = retainAccessible(sysUser, accounts, "restore");
            
            // validate password
            PasswordManager passwordMgr = getPasswordMgr();
            	
       		// accountDNs keeps one entry per account for password policy checks; accountOwnerDNs
       		// skips repeats so each owner gets the synch password once.
       		Collection accountDNs = new Vector(accounts.size());
        	// owner DNs of the accounts, for password synchronization
       		Collection accountOwnerDNs = new Vector(accounts.size());    		
			Iterator accountIt = accounts.iterator();
			while (accountIt.hasNext()) {
				Account account = (Account) accountIt.next();
				DistinguishedName ownerDN = account.getOwnerDN();
				if (ownerDN == null) {
					throw new ApplicationException("com.ibm.itim.apps.ejb.account.CANNOT_RESTORE_ORPHAN_ACCOUNT");
				}
				// save DNs for password validation
					accountDNs.add(account.getDistinguishedName());
				if (!accountOwnerDNs.contains(ownerDN)){
					accountOwnerDNs.add(ownerDN);
				}

				// check if restore is allowed on non compliant
				// Compliance check for restore
				checkComplianceForRestore(signedToken, account);
			}

			// determine if password is required on restore
            Collection accountDNsToCheckPwdPolicy = accountDNs;
            // With suppression on, only accounts that require a password on restore are checked
            // against policy and given the password; otherwise all accounts are.
            boolean pwdSuppressed = isPwdSuppressFlagTrue();
            if (pwdSuppressed){
            	accountDNsToCheckPwdPolicy = getPwdRequiredAccountDNsOnRestore(accountDNs);
            }

			// password validation of all accounts
			passwordMgr.validatePassword(signedToken, accountDNsToCheckPwdPolicy, password, false);
			
			// Set the password on the accounts that need it
               Iterator accountIt2 = accounts.iterator();
               while(accountIt2.hasNext()){
                   Account account = (Account) accountIt2.next();
                   if (pwdSuppressed){                       
                       boolean pwdRequired = isPwdRequiredOnRestore(account.getDistinguishedName());
                       if (pwdRequired){
                           setPasswordToAccount(account, password);
                       }                            
                   }
                   else{
                       setPasswordToAccount(account, password);
                   }
               }
			// Synch password for the accounts if password synch is enabled
            if (isPasswordSynchEnabled(signedToken)){
                // set the synch password on each account owner
                Iterator ownerIt = accountOwnerDNs.iterator();
                while (ownerIt.hasNext()){
                    DistinguishedName ownerDN = (DistinguishedName) ownerIt.next();
                    PersonEntity acctOwner = new PersonSearch().lookup(ownerDN);
                    // The caller's password becomes each owner's synch password only when
                    // synchronization is enabled.
                    setSynchPasswordOnPerson(acctOwner, password);
                }
            }
			
			// we are ready to restore
			processID = createSystemProcess(sysUser, accounts, "Restore", scheduledTime);
            auditMultipleRestoreEvent(signedToken, accounts, processID);           
          
        } 
        catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (NamingException e)
        {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (CreateException e)
        {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (RemoteException e)
        {
            throw traceAndCreateAppException(e, methodName);
        }
        catch(RuntimeException e){
            throw traceAndCreateAppException(e, methodName );
        }        
        return processID;
    }
    
    private void checkComplianceForRestore(
			AuthenticationObject signedToken, Account account)
			throws ApplicationException, ObjectNotFoundException,
			ModelCommunicationException {
		// check if restore is allowed on non compliant
		// Compliance check for restore
		int compliance = account.getCompliance();
        // Only a compliance value other than 1 triggers the enforcement lookup; a compliant
        // account skips the service search.
        if (compliance != 1) {
            Service service = (Service) (new ServiceSearch()
                    .lookup(account.getServiceDN())).getDirectoryObject();
            int enforceAction = getEnforcementAction(signedToken, service);
			
            // enforcement action is suspend (1) or correct (2)
        	if (enforceAction == 1 || 
			    enforceAction == 2
			    ){
                String[] token = { account.getUserId() };
                throw new ApplicationException(
                        "com.ibm.itim.apps.account.CANNOT_RESTORE_NONCOMPLIANT_WHEN_ENFORCEACTION_IS_SUSPEND_OR_CORRECT",
                        token);            
        	}
        }
	}

	/**
     * 
     * @param signedToken the signed authentication token of the creator.
     * @param accounts the collection of accounts to be restored
     * @param pid processId 
     */
    private void auditMultipleRestoreEvent(AuthenticationObject signedToken, Collection accounts, long pid) {
        // As with suspend auditing, audit failures are logged and never passed back, so a restore
        // already submitted is not reported as failed.
        String acctName = null;
        try {
            if (AuditLog.isEventAuditable("AccountManagement", "Restore")) {
                Iterator it = accounts.iterator();
                while (it.hasNext()) {
                    try {
                        Account subject = (Account) it.next();
                        DirectoryObjectEntity serviceEntity = new ServiceSearch()
                                .lookup(subject.getServiceDN());
                        DirectoryObjectEntity accountOwner = new PersonSearch()
                                .lookup(subject.getOwnerDN());
                        String containerName1 = accountOwner.getParent().getDirectoryObject().getName();
                        String containerDN1 = accountOwner.getParent().getDistinguishedName().toString();

                        ProvisioningEventInfo provisioningEventInfo  = new ProvisioningEventInfo();
                        
                        provisioningEventInfo.restoreAccountEventInfo(subject.getName(),
                                subject.getDistinguishedName().toString(),
                                new Long(pid), subject.getProfileName(),
                                signedToken.getUserId(), signedToken.getUserDN()
                                        .toString(), containerName1,
                                containerDN1, accountOwner.getDirectoryObject()
                                        .getName(), accountOwner
                                        .getDistinguishedName().toString(),
                                serviceEntity.getDirectoryObject().getName(),
                                serviceEntity.getDistinguishedName().toString());
                        acctName = provisioningEventInfo.getEntityName();
                        AuditLog auditLog = AuditLog.getInstance();
                        auditLog.auditEvent(provisioningEventInfo);
                    } catch (Exception exc) {
                        traceException("auditMultipleRestoreEvent", exc, null);
                        final String[] params = { "Restore", "AccountManagement", acctName };
                        final String methodName = "auditMultipleRestoreEvent";
                        messageLogger.logError(this, methodName,
                                "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
                    }
                }
            }
        } catch (Exception exc) {
            traceException("auditMultipleRestoreEvent", exc, null);
            final String[] params = { "Restore", "AccountManagement" };
            final String methodName = "auditMultipleRestoreEvent";
            messageLogger.logError(this, methodName,
                    "com.ibm.itim.auditing.AuditLog.AUDIT_WITHOUT_ENTITY_ERROR", params);
        }
    }
    
}
