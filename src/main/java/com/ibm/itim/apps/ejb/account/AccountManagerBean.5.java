package com.ibm.itim.apps.ejb.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.identity.InvalidPasswordException;
import com.ibm.itim.apps.provisioning.Compliance;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.ProvisioningEventInfo;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.CheckedCollection;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemRoleSearch;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.OperationHandle;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.UserOrchestrationContext;
import com.ibm.itim.policy.PasswordPolicyAuthority;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.util.Response;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Session bean for account suspend, restore and adopt. Each public method checks the caller's
 * token, looks up the caller's system user and checks authority. Only then does it hand the
 * operation to the Orchestrator. Model, orchestration and policy errors come back as
 * ApplicationException through traceAndCreateAppException.
 */
public class AccountManagerBean extends SessionBeanBase implements
        AccountManagerConstants {

    private static final SystemLog messageLogger = SystemLog.getInstance();


	/**
	 * Return true if the requested attribute operation is allowed otherwise
	 * return false
	 */
	private boolean isAttributeOpAllowed(Map permissions, String attrName,
			String op) {

		boolean allowed = true;

		if (permissions.containsKey(attrName)) {

			String permission = (String) permissions.get(attrName);

			// A stored value other than "r", "w" or "rw" falls through to false for every op.
			if (op.equals("w")) {
				if (permission.equals("w") || permission.equals("rw")) {
					allowed = true;
				} else {
					allowed = false;
				}
			} else if (op.equals("r")) {
				if (permission.equals("r") || permission.equals("rw")) {
					allowed = true;
				} else {
					allowed = false;
				}
			} else if (op.equals("rw")) {
				if (permission.equals("rw")) {
					allowed = true;
				} else {
					allowed = false;
				}
			} else {
				throw new IllegalArgumentException(
						"Invalid attribute operation:" + op);
			}

		} else {
			allowed = false;
		}

		return allowed;
	}


	/**
	 * Adjusts the attributes of a 'modify' request on the ITIM Manager account
	 * while they are still in the new account object.
	 * <p>
	 * There're two ITIMManager 'modify' attribute requirements here:
	 * <p>
	 * 1. User ID must always be "ITIM Manager"
	 * 2. System 'Administrators' group MUST be one of the assigned groups.
	 * <p>
	 * @returns true, the attribute values of newAcct object have been updated.
	 *          false, no change needed.
	 */
	private boolean takeCareCustomAttrForEnroleManager(AuthenticationObject signedToken,
														AccountEntity acctEntity,
														Account newAcct)
		throws ModelCommunicationException, ObjectNotFoundException {
		final String 	  methodName="takeCareCustomAttrForEnroleManager";

		Collection  newAttrCol 	  = newAcct.getAttributes().values();

		// For any other account the method returns false at once, without changing newAcct.
		if (isEnroleAccount(acctEntity) == false) {
			return false;
		}

		// check account userID, if it's not "ITIM Manager", then just return.
		final String  ITIM_MANAGER= "ITIM Manager";
		Account oldAccount        = (Account) acctEntity.getDirectoryObject();
        String  oldUserID         = oldAccount.getUserId();

        // The check is against the stored user ID, not the requested one, so renaming the account
        // cannot get around it. A null stored user ID would throw here.
        if (oldUserID.equalsIgnoreCase(ITIM_MANAGER) == false) {
        	return false;
        }

        boolean   uidModified  = false;
        boolean   adminRemoved = false;

		// the current modified account entity is "ITIM Manager".
		// we need check whether any of below attributes are being modified.
		//   1. eruid
		//   2. erroles,with one of them be "Administrator" group DN.
		// for #1, IF uid "ITIM Manager" is not included, put it back.
		// for #2, IF 'Administrator' group is removed, add it back.
        Iterator i = newAttrCol.iterator();
		while (i.hasNext()) {
			AttributeValue attributeVal = (AttributeValue) i.next();
			String attrName = attributeVal.getName();
			// Attribute names are matched case-insensitively, so "ERUID" and "eruid" are both
			// caught.
			if (attrName.equalsIgnoreCase("eruid") == true) {
				// if undeleted "eruid" is still "ITIM Manager", let it be.
				String ucNewUidValue = attributeVal.getString();
				traceText(methodName, "New User ID of "+ITIM_MANAGER+":"+ucNewUidValue);
				// Any new value differing from "ITIM Manager" other than by case is replaced with
				// the stored user ID. The change is then cleared so the rename is never written.
				if (ucNewUidValue.equalsIgnoreCase(ITIM_MANAGER) == false) {
	       			 // must reset to the old user ID.
					attributeVal.setSingleValue(oldUserID);
					// by doing this, the attr set-operation being updated is in newAttrCol.
					newAcct.setAttribute(attributeVal);
	       			 // clear the change of the attribute so it is not committed.
					 newAcct.clearChange("eruid");
					 uidModified = true;
				} else {
					// An unchanged uid needs no reset, so the loop moves on to the next attribute.
					continue;
				}
			} else if (attrName.equalsIgnoreCase("erroles") == true) {
				// If newAcct carries more than one erroles value, each call overwrites
				// adminRemoved. Only the last result counts.
				adminRemoved = retainAdminGroup(signedToken, attributeVal);
				if (adminRemoved) {
					// by doing this, the attr set-operation being updated is in newAttrCol.
					newAcct.setAttribute(attributeVal);
				}
			}
		}

		traceText(methodName, "=== uidModified:"+uidModified+"\n"+
							  "=== adminRemoved:"+adminRemoved);

		// True means newAcct was changed and the caller must go on with the adjusted request.
		return uidModified || adminRemoved;
	}
	/**
	 * check whether the erroles attribute contains system 'Administrator' DN or not.
	 * returns false if role 'Administrator' is the member, else adds it back and returns true.
	 */
	private boolean retainAdminGroup(AuthenticationObject signedToken,
									 AttributeValue sysRoleAttrValue)
	 	throws ModelCommunicationException, ObjectNotFoundException {

	 	final String methodName="retainAdminGroup";
	 	boolean  			adminRoleExist = false;

		// The admin DN is looked up every call, before the values are scanned, even when the list
		// is empty.
		DistinguishedName   adminRoleDN = getSystemAdminRoleDN(signedToken);
		Collection 			sysRoleDNStrCol = sysRoleAttrValue.getValues();
		Iterator i = sysRoleDNStrCol.iterator();
	 	while (i.hasNext()) {
			DistinguishedName roleDN = new DistinguishedName((String)i.next());
	 		if (roleDN.equals(adminRoleDN)) {
	 			adminRoleExist = true;
	 			break;
	 		}
	 	}

	 	// An empty erroles collection also ends up here, so the admin role is always present
	 	// afterward.
	 	if (adminRoleExist == false) {
			traceText(methodName, "===== Administrator system role is added back for ITIM Manager account =====");
	 		sysRoleAttrValue.addValue(adminRoleDN.toString());
	 		return true;
	 	}
	 	return false;
	 }

	/**
	 * Searches the caller's tenant subtree for system roles of category 3 and returns the first
	 * one found. No match makes i.next() throw NoSuchElementException. More than one match returns
	 * whichever the search yields first.
	 */
	private DistinguishedName getSystemAdminRoleDN(AuthenticationObject signedToken)
		throws ObjectNotFoundException, ModelCommunicationException {

		// get Administrator System Role DN :
 		CompoundDN searchContext = new CompoundDN(signedToken.getTenantDN());
 		// looking for system role at first.
		SearchParameters searchParams = new SearchParameters();
		searchParams.setScope(SearchParameters.SUBTREE_SCOPE);
		SearchResults searchResults =
        	new SystemRoleSearch().searchByCategory(searchContext, 3, searchParams);

        Collection 		sysRoleEntities = searchResults.toCollection(searchResults.getStatus());
        Iterator 	i = sysRoleEntities.iterator();

        SystemRoleEntity sysAdminRoleEntity = (SystemRoleEntity)i.next(); // just get the first entity.

		return sysAdminRoleEntity.getDistinguishedName();
	}


	/**
	 * Schedules a suspend workflow for one account and returns its process ID. Authorization is a
	 * class-level "suspend" check for the caller's system user. The password-change date is
	 * cleared on the owner before submission, so it happens even if the orchestration later fails.
	 */
	public long suspend(AuthenticationObject signedToken,
			DistinguishedName accountDN, Date scheduledTime)
			throws RemoteException, AuthorizationException, ApplicationException {

		/* Authenticate signedToken and retrieve requesterDN */
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
		long processID = Long.MIN_VALUE;
		final String methodName = "suspend";
		try {

			// verify runs outside the try, so a failed token check propagates as-is and is not
			// wrapped in ApplicationException.
			SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);

			// Perform a lookup on the account to be suspended and then check
			// authority.
			AccountEntity accountToSuspend = searchAccount(accountDN);

			AccessAuthority accessAuth = new AccessAuthority();
			if (!accessAuth.isClassOperationAllowed(sysUser,
					accountToSuspend, "suspend")) {
				throw new AuthorizationException(
						"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			}

			// Calling Orchestrator::executeOperation
			Object [] params = new Object[1];
			// The workflow still expects a one-element parameter array even when there is nothing
			// to pass.
			params[0] = null; // No additional parameters
			Orchestrator orchestrator = new Orchestrator(accountToSuspend);

			UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(
					userDN, scheduledTime);

			traceText(methodName,"AccountManagerBean.suspend() - submitting to workflow.");
			Account account = (Account)accountToSuspend.getDirectoryObject();
            Vector v = new Vector(1);
            v.add(account);
            unsetLastPswdChangedDateOnPersonWhenSuspending(v);

			OperationHandle handle = orchestrator.executeOperation(
					"suspend", params, orchestrationCtx);
			processID = handle.getHandle();
            // Auditing comes after the process ID exists, so the audit record can reference it.
            auditSuspendEvent(signedToken, accountToSuspend, processID);
            return processID;

		} catch (ModelCommunicationException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (ModelIntegrityException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (ObjectNotFoundException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (OrchestrationException e) {
			throw traceAndCreateAppException(e, methodName);
		}
	}

    /**
     * Writes a suspend audit record if that event type is auditable. Every failure is logged and
     * swallowed, so the suspend itself is never undone by an audit error. acctName stays null in
     * the error message if the failure happens before the account name is read.
     */
    private void auditSuspendEvent(final AuthenticationObject signedToken, final AccountEntity acctEntity, long pid) {
        String acctName = null;
        try {
            if (AuditLog.isEventAuditable("AccountManagement",
                                          "Suspend")) {

                Account subject = (Account)acctEntity.getDirectoryObject();
                acctName = subject.getName();

                DirectoryObjectEntity serviceEntity = new ServiceSearch().lookup(subject.getServiceDN());

                DirectoryObjectEntity accountOwner = new PersonSearch().lookup(subject.getOwnerDN());

                // The owner's parent container is recorded. An account with no owner fails the
                // lookup here, and that failure is only logged.
                String containerName = accountOwner.getParent().getDirectoryObject().getName();
                String containerDN = accountOwner.getParent().getDistinguishedName().toString();

                // Create the audit event
                ProvisioningEventInfo provisioningEventInfo = new ProvisioningEventInfo();

                provisioningEventInfo.suspendAccountEventInfo(
                        subject.getName(),
                        subject.getDistinguishedName().toString(),
                        new Long(pid),
                        subject.getProfileName(),
                        signedToken.getUserId(),
                        signedToken.getUserDN().toString(),
                        containerName,
                        containerDN,
                        accountOwner.getDirectoryObject().getName(),
                        accountOwner.getDistinguishedName().toString(),
                        serviceEntity.getDirectoryObject().getName(),
                        serviceEntity.getDistinguishedName().toString());

                AuditLog auditLog = AuditLog.getInstance();

                auditLog.auditEvent(provisioningEventInfo);
            }
        } catch (Exception e) {
            traceException("auditSuspendEvent", e, null);
            String [] params = {"Suspend",
                                "AccountManagement",
                                acctName};
            messageLogger.logError(this, "auditSuspendEvent",
                                  "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
                                  params);
        }
    }

	/**
	 * Schedules a restore workflow for one account and returns its process ID. Orphan accounts,
	 * where the owner DN is null, are refused. The password is checked against policy and set on
	 * the account unless suppression makes it unnecessary. RuntimeExceptions are wrapped too,
	 * unlike in suspend.
	 */
	public long restore(AuthenticationObject signedToken,
			DistinguishedName accountDN, String password, Date scheduledTime)
			throws RemoteException, AuthorizationException, ApplicationException,
			InvalidPasswordException {

		final String methodName = "restore";
		traceText(methodName, "=== Entering the Method: Single account with the password ===");
		/* Authenticate signedToken and retrieve requesterDN */
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
		long processID = Long.MIN_VALUE;

		try
        {
			SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);

			// Perform a lookup on the account to be restored(activated) and
			// then
			// check authority.

			AccountEntity accountToRestore = searchAccount(accountDN);

			AccessAuthority accessAuth = new AccessAuthority();
			if (!accessAuth.isClassOperationAllowed(sysUser,
					accountToRestore, "restore")) {
				throw new AuthorizationException(
						"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			}

			Account account = (Account) accountToRestore.getDirectoryObject();

			// cannot restore orphan accounts
			if (account.getOwnerDN() == null) {
				throw new ApplicationException("com.ibm.itim.apps.ejb.account.CANNOT_RESTORE_ORPHAN_ACCOUNT");
			}

			// The owner is loaded here, before the compliance and password checks, because the
			// password sync and the audit both need it later.
			PersonEntity accountOwner = new PersonSearch().lookup(account.getOwnerDN());

			// check compliance
			checkComplianceForRestore(signedToken,account);

			boolean checkPwdPolicy = false;

			// check if we need to check password policy according to
            // Suppress Password flag and also if the password is required
            if (isPwdSuppressFlagTrue()) {
	            if (isPwdRequiredOnRestore(accountDN)) {
                    checkPwdPolicy = true;
                }
            } else {
            	// Suppress password flag is set to false.
                checkPwdPolicy = true;

            }

            if (checkPwdPolicy) {
				//check password policy
	            traceText(methodName,
						"=== Checking Password Policy ===");
				// First lookup account's service; the result is not used
				new ServiceSearch().lookup(account.getServiceDN());
	            //check password policy
				PasswordPolicyAuthority  passwordPolicyAuthority = new PasswordPolicyAuthority();

	            Response response = passwordPolicyAuthority.checkPassword(accountToRestore,password);

	            // A failing password aborts before any person or account change and before the
	            // workflow is submitted.
	            if (!response.getStatus()) {
	               //Password does not meet policy - immediately fail and return
		           //it violates policy so return invalidpassword exception with message here.
	               throw new InvalidPasswordException(response.getMessage());
	            }

            }


			//if the person password is synched, then set the password also on the person

			if (isPasswordSynchEnabled(signedToken)) {
				setSynchPasswordOnPerson(accountOwner, password);
			}

			// The same flag that guarded the policy check guards the set, so only a validated
			// password is ever written to the account.
			if (checkPwdPolicy) {
				setPasswordToAccount(account, password);
			}


			// Calling Orchestrator::executeOperation
			Object[] params = new Object[1];
			params[0] = null; // No additional parameters
			Orchestrator orchestrator = new Orchestrator(accountToRestore);

			UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(
					userDN, scheduledTime);

			traceText(methodName,
					"AccountManagerBean.restore() - submitting to workflow.");

			OperationHandle handle = orchestrator.executeOperation(
					"restore", params, orchestrationCtx);

			processID = handle.getHandle();
            auditRestoreEvent(signedToken, accountToRestore, accountOwner, processID);
			return processID;

		} catch (ModelCommunicationException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (ModelIntegrityException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (ObjectNotFoundException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (PolicyAuthorityException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (OrchestrationException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (RuntimeException e) {
			throw traceAndCreateAppException(e, methodName);
		}
	}

    /**
     * Writes a restore audit record. It takes the owner already looked up by restore instead of
     * searching again. Failures are logged and swallowed, like auditSuspendEvent.
     */
    private void auditRestoreEvent(final AuthenticationObject signedToken, final AccountEntity accountEntity, final PersonEntity accountOwner, long pid) {
        String acctName = null;
        try {
            if (AuditLog.isEventAuditable("AccountManagement",
                                          "Restore")) {

                Account subject = (Account)accountEntity.getDirectoryObject();
                acctName = subject.getName();

                DirectoryObjectEntity serviceEntity = new ServiceSearch().lookup(subject.getServiceDN());

                String containerName = accountOwner.getParent().getDirectoryObject().getName();
                String containerDN = accountOwner.getParent().getDistinguishedName().toString();

                ProvisioningEventInfo provisioningEventInfo = new ProvisioningEventInfo();

                provisioningEventInfo.restoreAccountEventInfo(
                        subject.getName(),
                        subject.getDistinguishedName().toString(),
                        new Long(pid),
                        subject.getProfileName(),
                        signedToken.getUserId(),
                        signedToken.getUserDN().toString(),
                        containerName,
                        containerDN,
                        accountOwner.getDirectoryObject().getName(),
                        accountOwner.getDistinguishedName().toString(),
                        serviceEntity.getDirectoryObject().getName(),
                        serviceEntity.getDistinguishedName().toString());

                AuditLog auditLog = AuditLog.getInstance();

                auditLog.auditEvent(provisioningEventInfo);
            }
        } catch (Exception e) {
            traceException("auditRestoreEvent", e, null);
            String [] params = {"Restore",
                                "AccountManagement",
                                acctName};

            messageLogger.logError(this, "auditRestoreEvent",
                                  "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
                                  params);
        }
    }


	/**
	 * Gives every account in accounts to the person at ownerDN. Any account that fails authority
	 * or compliance aborts the whole request before any workflow starts. One surviving account
	 * uses the single-account workflow, and several use the multi-account one.
	 */
	public void adopt(AuthenticationObject signedToken,
			DistinguishedName ownerDN, Collection accounts)
			throws ApplicationException {
		String methodName = "adopt";

		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);

		try {

			SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);

			AccessAuthority accessAuth = new AccessAuthority();
			Collection toAdopt = new Vector(0);
			Iterator it = accounts.iterator();

			// Store all accounts that are authorized to be adopted
			// in the collection toAdopt. If only one account remains
			// in this collection, the single endpoint adopt workflow
			// is executed on it. If there are more than one entities
			// in this collection, multi account adopt workflow is invoked.
			while (it.hasNext()) {

				// Each element must be an Account. It is re-read by DN so the checks use the
				// stored entry, not the caller's copy.
				Account acct = (Account) it.next();

				AccountEntity accountToAdopt = searchAccount(
						acct.getDistinguishedName());

				boolean operationIsAllowed = false;
				operationIsAllowed = verifyAuthorityToModifyAccount(
					accountToAdopt, accessAuth, sysUser);

				if (operationIsAllowed == false) {
					traceText(methodName, "Stopping adoption because class or attribute operation"
							+ "is not authorized!");
					throw new AuthorizationException(
							"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
				}


				// Check if the adoption operation is compliant with the
				// enforce action defined in the service.
				Service service = (Service) accountToAdopt.getService().getDirectoryObject();
				int nonComplianceAction = getEnforcementAction(signedToken,service);
				// The compliance check applies only when the service's non-compliance action is 2.
				// Compliance result 2 then rejects the whole adopt.
				if (nonComplianceAction == 2) {
					Compliance compliance = checkAccountCompliance(signedToken,
								ownerDN, service.getDistinguishedName(),acct.getAttributes());
					if (compliance.getCompliance() == 2) {
						String[] tokens = {acct.getUserId()};
						throw new ApplicationException("com.ibm.itim.apps.account.CANNOT_ADOPT_UNAUTHORIZED_WHEN_ENFORCEACTION_IS_CORRECT", tokens);
					}
				}

				toAdopt.add(accountToAdopt);

			} // end while loop.

			// pick the accounts that the sysUser is authorized to modify.
			Collection accessible = getAccessibleAccounts(sysUser, toAdopt);
			// An empty input collection also ends here, so it is refused rather than treated as a
			// no-op.
			if (accessible.size() == 0) {
				traceText(methodName, "No accessible accounts to adopt!");
				throw new AuthorizationException(
						"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			} else if (accessible.size() == 1) {
				Iterator authIter = accessible.iterator();
				AccountEntity accountToAdopt = (AccountEntity) authIter.next();

				adoptSingleAccount(signedToken, userDN, ownerDN, accountToAdopt);

			} else {
				Collection accountsToAdopt = new Vector(0);
				Iterator iter = accessible.iterator();

				while (iter.hasNext()) {

					AccountEntity acctEntity = (AccountEntity) iter.next();
					// The multi-account workflow takes account DNs, not entities.
					accountsToAdopt.add(acctEntity.getDirectoryObject()
							.getDistinguishedName());
				}

				adoptMultipleAccounts(signedToken, userDN, ownerDN, accountsToAdopt);
			}
		} catch (ObjectNotFoundException e) {
			throw traceAndCreateAppException(e,methodName);
		} catch (ModelCommunicationException e) {
			throw traceAndCreateAppException(e,methodName);

	    }
	}


	/**
	 * Handles adoption of multiple accounts in which the new owner is common to
	 * all of them
	 */
	private void adoptMultipleAccounts(AuthenticationObject signedToken,
			DistinguishedName userDN, DistinguishedName newOwnerDN,
			Collection authorizedAccounts) throws ApplicationException {

		String methodName = "adoptMultipleAccount";
		long processID = Long.MIN_VALUE;

		try{
			Object[] params = new Object[2];

			PersonEntity newOwner = new PersonSearch().
							lookup(newOwnerDN);

			Person newOwnerAccount = (Person) newOwner.getDirectoryObject();

			// The order is fixed: index 0 holds the DN collection and index 1 the new owner
			// Person.
			params[0] = authorizedAccounts; // Collection of account DNs to be
			// adopted
			params[1] = newOwnerAccount;

			// Calling Orchestrator::executeOperation
			// with tenant
			ObjectProfileCategory accountCategory = CategoryTable
					.getInstance(
							DITLayoutManager.getInstance().getLayout().getNamingAuthority().
							getTenantDN(userDN)).
							getCategory("Account");


			Orchestrator orchestrator = new Orchestrator(accountCategory);

			UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(
					userDN);

			traceText(methodName,
					"submitting adopt request to workflow engine for multiaccountadopt");


			OperationHandle handle = orchestrator.executeOperation("multiaccountadopt",params,orchestrationCtx);

			if (isPasswordSynchEnabled(signedToken)) {
				updateLastPswdChangedDate(newOwner);
			}

			processID = handle.getHandle();
			auditMultipleAdoptAccount(signedToken, authorizedAccounts, newOwner, processID);
			return;
		} catch (ModelIntegrityException e) {
			throw traceAndCreateAppException(e,methodName);
		} catch (OrchestrationException e) {
			throw traceAndCreateAppException(e,methodName);
		} catch (ModelCommunicationException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (ObjectNotFoundException e) {
			throw traceAndCreateAppException(e, methodName);
		}

	}


	/**
	 * Runs singleaccountadopt on one account with the new owner as its only parameter. The owner's
	 * password-change date is then updated if password sync is on, and the adopt is audited.
	 */
	private void adoptSingleAccount(AuthenticationObject signedToken,
			DistinguishedName sysUserDN, DistinguishedName newOwnerDN,
			AccountEntity accountEntity) throws ApplicationException {
		String methodName = "adoptSingleAccount";
		long processID = Long.MIN_VALUE;

		try{
			Object[] params = new Object[1];
			PersonEntity newOwner = new PersonSearch().
						lookup(newOwnerDN);

			Person newOwnerPerson = (Person)newOwner.getDirectoryObject();

			params[0] = newOwnerPerson; // New owner

			// Calling Orchestrator::executeOperation

			Orchestrator orchestrator = new Orchestrator(accountEntity);
			traceText(methodName,
					"submitting adopt request to workflow engine for singleaccountadopt");

			UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(
					sysUserDN);

			OperationHandle handle = orchestrator.executeOperation("singleaccountadopt",params,orchestrationCtx);

			if (isPasswordSynchEnabled(signedToken)) {
				updateLastPswdChangedDate(newOwner);
			}

			processID = handle.getHandle();
			auditAdoptAccount(signedToken, accountEntity, newOwner);
			return;
		} catch (OrchestrationException e) {
			throw traceAndCreateAppException(e,methodName);
		} catch (ModelCommunicationException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (ObjectNotFoundException e) {
			throw traceAndCreateAppException(e, methodName);
		}

	}


	/**
	 * Returns the subset of toAdopt on which sysUser holds the class right "modify". The result is
	 * a subList of a CheckedCollection over the input, so it can be empty.
	 */
	private Collection getAccessibleAccounts(SystemUserEntity sysUser,
			Collection toAdopt) {
		Permission permission = new Permission();
		permission.getClassRights().add("modify");
		CheckedCollection accessible = new CheckedCollection(sysUser,
				permission, toAdopt);
		Collection authorized = accessible.subList(0, accessible.size());

		return authorized;
	}

}
