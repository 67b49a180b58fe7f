package com.ibm.itim.apps.ejb.organization.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ITIMFailedLoginException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.identity.InvalidPasswordException;
import com.ibm.itim.apps.provisioning.PasswordRuleException;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.ProvisioningEventInfo;
import com.ibm.itim.auditing.eventmodel.SelfPwdChangeEventInfo;
import com.ibm.itim.authorization.ACICache;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.AttributeRight;
import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.OperationHandle;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.UserOrchestrationContext;
import com.ibm.itim.policy.PasswordPolicyAuthority;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.PasswordHelper;
import com.ibm.itim.util.Response;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.model.type.DatabaseList;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.IterationsExceededException;
import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Is an operation-based session bean and used for password operations.
 */


public class PasswordManagerBean extends StatelessSessionBeanBase implements PasswordManagerBusinessMethods
{

	/**
	 * A flag representing there is no sufficient access to reset the password of
	 * one or more of the user's accounts.
	 */
	private static final String NO_RESET_ACCESS = "com.ibm.itim.apps.ejb.organization.account.PasswordManagerBean.NO_RESET_ACCESS";

	/**
	 * Error message key in the NLS resources file for exceeding the maximum
	 * number of password generation attempts
	 */
	private static final String ITERATIONS_EXCEEDED = "com.ibm.passwordrules.IterationsExceededException.ITERATIONS_EXCEEDED";

	//Error message as the user's attempt times exceeds the maximum logon count
	private static final String LOGON_TIMES_EXCEEDED = "com.ibm.itim.apps.ejb.home.HomeBean.LOGON_TIMES_EXCEEDED";

	//Error message as the user account is not active
	private static final String ACCOUNT_NOT_ACTIVE = "com.ibm.itim.authentication.ACCOUNT_NOT_ACTIVE";

	//Error message as there is no account existing for the person
	private static final String NO_ACCOUNT_EXISTS_FOR_PERSON = "com.ibm.itim.apps.ejb.organization.account.PasswordManagerBean.NO_ACCOUNT_EXISTS_FOR_PERSON";

	//properties file name
	private static final String ENROLE_PROPERTIES = "enrole";

    //property to get the default tenant from properties file
    private static final String DEFAULT_TENANT_PROPERTY = 
    	"enrole.defaulttenant.id";
	
	//Flag will indicate the format of email notification
	private static final String NOTIFICATION_OPTION = 
		"enrole.workflow.notifyoption";
	
	//Flag will indicate if new password needs to
	//send in email notification
	private static final String NOTIFY_PASSWORD = 
		"enrole.workflow.notifypassword";
	
	//error message as no valid account exists for password operation
	private static final String NO_VALID_ACCOUNT_SELECTED =
		"com.ibm.itim.apps.ejb.organization.account.PasswordManagerBean.NO_VALID_ACCOUNT_SELECTED";

	//Error message for inactive accounts
	private static final String INACTIVE_ACCOUNTS = "INACTIVE_ACCOUNTS";

	//Error message for no password attribute accounts
	private static final String NOPASSWORD_ACCOUNTS = "NOPASSWORD_ACCOUNTS";

	//Error message for inaccessible accounts
	private static final String NOACCESS_ACCOUNTS = "NOACCESS_ACCOUNTS";

    //Error message for tenant 
    private static final String TENANT_NOT_FOUND = "com.ibm.itim.authentication.TENANT_NOT_FOUND";
    
    //Error message for incorrect password 
    private static final String INVALID_PASSWORD = "com.ibm.itim.apps.ejb.organization.account.PasswordManagerBean.INVALID_PASSWORD";

    //Error message for incorrect old password 
    private static final String INVALID_OLD_PASSWORD = "com.ibm.itim.apps.ejb.organization.account.PasswordManagerBean.INVALID_OLD_PASSWORD";

	private static final String CLASS_NAME = PasswordManagerBean.class
			.getName();

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);


	private static final SystemLog messageLogger = SystemLog.getInstance();

	/**
	 * Gets password rule information for the service to which this user belongs.
	 * 
	 * @param signedObject
	 *            a platform signed object that was signed for this specific
	 *            operation. The object is to be verified before any work can be
	 *            done.
	 * @param serviceDN
	 *            unique name of the service where to retrieve its password
	 *            rules info.
	 * @return A PasswordRulesInfo object
	 * @throws RemoteException
	 *             e
	 * @throws ApplicationException
	 *             e
	 */

	public PasswordRulesInfo getPasswordRulesInfo(AuthenticationObject signedObject,
			DistinguishedName serviceDN) throws RemoteException,
			ApplicationException {

		PlatformSigner signer = new PlatformSigner();

		// The verified identity is not used further. The call only has to succeed before the rules
		// are read.
		signer.verify(signedObject);

		return getPasswordRulesInfo(serviceDN);
	}

	/**
	 * Generate Valid Password for Restoring Accounts
	 * 
	 * @param signedToken
	 * @param accountDNs
	 * @return a valid password for restoring the accounts.
	 * @exception PasswordRuleException
	 * @exception AuthorizationException
	 *                if the initiator does not have the required authorization.
	 */

	public String generatePasswordForRestore(
			AuthenticationObject signedToken,
			Collection accountDNs) 
		throws PasswordRuleException, ApplicationException,
			AuthorizationException
	{
		try {
			PlatformSigner signer = new PlatformSigner();
	
			DistinguishedName userDN = signer
					.verify(signedToken);
	
			return PasswordHelper.generatePasswordForRestore(userDN, accountDNs);
		} catch (RuntimeException e) {
			// Runtime failures are traced and rethrown unchanged, so callers still see the
			// original exception type.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"generatePasswordForRestore", e);
			throw e;
		}
	}

	/**
	 * Generate Valid Password
	 * 
	 * @param signedToken
	 * @param accountDNs
	 * @return a valid password.
	 * @exception PasswordRuleException
	 * @exception AuthorizationException is thrown when signer is not authorized to perform the operation.
	 */

	public String generatePassword(AuthenticationObject signedToken,
			Collection accountDNs)
			throws PasswordRuleException, ApplicationException,
			AuthorizationException {
		try {
			PlatformSigner signer = new PlatformSigner();

			DistinguishedName userDN = signer
					.verify(signedToken);

			return PasswordHelper.generatePassword(userDN, accountDNs);
		} catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"generatePassword", e);
			throw e;
		}
	}

	/**
	 * Get Combined Password Rules.
	 * 
	 * @param signedToken
	 * @param accountDNs
	 * @param isPwdRestoration
	 * 
	 * @return a Combined PasswordRulesInfo object
	 * @throws ApplicationException
	 * @throws PasswordRuleException
	 * @throws AuthorizationException
	 *  
	 */

	public PasswordRulesInfo getCombinedPasswordRules(
			AuthenticationObject signedToken,
			Collection accountDNs, boolean isPwdRestoration) 
			throws ApplicationException, PasswordRuleException, AuthorizationException {
		try {
			PlatformSigner signer = new PlatformSigner();

			DistinguishedName userDN = signer
					.verify(signedToken);

			Collection aEntities = null;

			// Restoration filters the accounts through PasswordHelper and rejects an empty result.
			// Otherwise every DN is looked up unfiltered, and a missing one fails the call.
			if (isPwdRestoration) {
				aEntities = PasswordHelper.getValidAccounts(userDN, accountDNs);
			    if (aEntities.size() == 0) 
			    	throw new ApplicationException(NO_VALID_ACCOUNT_SELECTED);	 
		    }
		    else {
				aEntities = getAccountEntities(accountDNs);		
		    }

			return PasswordHelper.getCombPasswordRules(aEntities);
		} catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"getCombinedPasswordRules", e);
			throw e;
		}
	}

	/**
	 * Gets a PasswordRulesInfo object for the input service.
	 * 
	 * @param serviceDN
	 * @return a PasswordRulesInfo object.
	 * @throws RemoteException
	 *             e
	 * @throws ApplicationException
	 *             e
	 */
	private PasswordRulesInfo getPasswordRulesInfo(DistinguishedName serviceDN)
			throws RemoteException, ApplicationException {
		PasswordRulesInfo passwordRules = null;
		PasswordPolicyAuthority passwordPolicyAuthority = null;

		try {
			ServiceEntity serviceEntity = new ServiceSearch().lookup(serviceDN);

			passwordRules = new PasswordPolicyAuthority()
					.getPasswordRulesInfo(serviceEntity);
		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"getPasswordRulesInfo", e);

			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"getPasswordRulesInfo", e);

			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (PolicyAuthorityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"getPasswordRulesInfo", e);

			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"getPasswordRulesInfo", e);

			throw e;
		}

		return passwordRules;
	}

	/**
	 * Return a valid password..
	 * 
	 * @param signedObject
	 *            - Signed Object
	 * @param serviceDN
	 *            - Distinguished name of the service
	 * 
	 * @return String
	 * @throws ApplicationException
	 * @throws PasswordRuleException 
	 */
	public String generatePassword(AuthenticationObject signedObject,
			DistinguishedName serviceDN) throws ApplicationException, PasswordRuleException
			 {
		String password = null;

		try {
			ServiceEntity serviceEntity = new ServiceSearch().lookup(serviceDN);

			password = new PasswordPolicyAuthority()
					.createPassword(serviceEntity);

		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "generatePassword", e);

			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "generatePassword", e);

			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (PolicyAuthorityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "generatePassword", e);

			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (IterationsExceededException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "generatePassword", e);
			// Running out of generation attempts is logged as information and reported as a rule
			// error with the ITERATIONS_EXCEEDED key.
			messageLogger.logInformation(CLASS_NAME, "generatePassword", ITERATIONS_EXCEEDED);
			
			throw new PasswordRuleException(ITERATIONS_EXCEEDED, e);
		} catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "generatePassword", e);

			throw e;
		}

		return password;

	}

	/**
	 * Validates the input password for the specified user ID and the list of
	 * accounts.
	 * 
	 * @param userDN
	 * @param accountDNs
	 * @param newPassword
	 * @param isPwdRestoration 
	 * @return true if the password is valid; throws an exception if the
	 *         password is not valid.
	 * @throws ApplicationException
	 * @throws InvalidPasswordException
	 * @throws PasswordRuleException
	 * @throws AuthorizationException is thrown when signer is not authorized to perform the operation.
	 */
	private Boolean validatePassword(
			DistinguishedName userDN, Collection accountDNs, String newPassword, boolean isPwdRestoration)
			throws ApplicationException, PasswordRuleException,
			InvalidPasswordException, AuthorizationException {
		try {
			Collection aEntities = null;

			if (isPwdRestoration) {
				// In the restoration path, only accounts PasswordHelper accepts for this user are
				// checked. An empty result is an error rather than a vacuous success.
				aEntities = PasswordHelper.getValidAccounts(userDN, accountDNs);
			    if (aEntities.size() == 0) 
			    	throw new ApplicationException(NO_VALID_ACCOUNT_SELECTED);
		    }
		    else {
				aEntities = getAccountEntities(accountDNs);		
		    }
			
			// The combined rules are discarded. Only a failure raised by this call matters, and it
			// comes before the password itself is checked.
			PasswordHelper.getCombPasswordRules(aEntities);

			return new Boolean(isValidPassword(aEntities, newPassword));
		} catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"validatePassword", e);
			throw e;
		}
	}

	
	/**
	 * Validates the input password for the specified user ID and the list of
	 * accounts.
	 * 
	 * @param signedToken
	 * @param accountDNs
	 * @param newPassword
	 * @param isSynchronizationPwdRestoration
	 * 
	 * @return true if the password is valid; throws an exception if the
	 *         password is not valid.
	 * @throws ApplicationException
	 * @throws InvalidPasswordException
	 * @throws PasswordRuleException
	 * @throws AuthorizationException is thrown when signer is not authorized to perform the operation.
	 */
	public Boolean validatePassword(
			AuthenticationObject signedToken,
			Collection accountDNs, String newPassword,
			boolean isSynchronizationPwdRestoration)
			throws ApplicationException, PasswordRuleException,
			InvalidPasswordException, AuthorizationException {
		try {
			PlatformSigner signer = new PlatformSigner();

			DistinguishedName userDN = signer
					.verify(signedToken);

			return validatePassword(userDN, accountDNs, newPassword, isSynchronizationPwdRestoration);
		} catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"validatePassword", e);
			throw e;
		}
	}

	/**
	 * Reset user password.
	 * 
	 * @param signedToken
	 * 
	 * @throws ApplicationException
	 * @throws AuthorizationException is thrown when signer is not authorized to perform the operation.
	 * @return Long - request Id (workflow process Id)
	 */
	public Long resetPassword(
			AuthenticationObject signedToken) 
			throws AuthorizationException, ApplicationException {
        long reqId = -1;
		SystemUserEntity sUserEntity = null;
		SystemUser sUser = null;
		DirectorySystem dirSystem = null;
		try {
			PlatformSigner signer = new PlatformSigner();

			// Reset tokens are checked with verifyResetPassword, not the plain verify used by the
			// other entry points.
			DistinguishedName userDN = signer.verifyResetPassword(signedToken);

            sUserEntity = PasswordHelper.getSystemUserEntity(userDN);
		    sUser = (SystemUser) sUserEntity.getDirectoryObject();
            
            DistinguishedName tenantDN = sUser.getTenantDN();
			DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantDN);
			dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject();
		    boolean isPwdSynchAllowed = dirSystem.isPwdSyncAllowed();

		    // With synchronization off, only the caller's own system account is reset. With it on,
		    // every account of the owning person is a candidate.
		    Collection pAccounts = new Vector(1);
		    if (isPwdSynchAllowed) {
                PersonEntity pEntity = sUserEntity.getOwner();
		        pAccounts = pEntity.getAccounts();
		        if (pAccounts == null) {
		        	String personName = pEntity.getDirectoryObject().getName();
		        	throw new ApplicationException(NO_ACCOUNT_EXISTS_FOR_PERSON, new Object[] {personName});
		        }
		    }
		    else {
		    	pAccounts.add(sUserEntity);
		    }
		    
		    Map exceptions = new HashMap();
		    Collection vaEntities = getValidatedAccounts(userDN, pAccounts, exceptions);
            
		    // The key is set only when no account was inactive or lacked a password attribute,
		    // since getValidatedAccounts records one category. Blank lists count as absent.
		    String noAccess = (String) exceptions.get(NOACCESS_ACCOUNTS);
		    if (noAccess != null && noAccess.trim().length() >0) {
		    	throw new AuthorizationException(NO_RESET_ACCESS);
		    }
            
		    // With no validated accounts no workflow starts. The request id stays -1 and is still
		    // audited and returned.
		    if (vaEntities != null && vaEntities.size() > 0) {
		        // A null password makes submitToWorkflow generate one from the combined rules.
		        // Mail is always requested here.
		        reqId = submitToWorkflow(sUser.getDistinguishedName(), vaEntities, null, null,new Boolean(true), true);
            }
		 } catch (ModelCommunicationException e) {
		 	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resetPassword", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resetPassword", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resetPassword", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (PasswordRuleException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resetPassword", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (InvalidPasswordException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resetPassword", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resetPassword", e);
			throw e;
		}
		// Audit runs only after the whole try block succeeded. auditResetPwdEvent catches its own
		// errors, so auditing cannot fail the reset.
		auditResetPwdEvent(sUser, dirSystem, new Long(reqId));
		return new Long(reqId);
	}

	/**
	 * Reset user password email configuration.
	 * 
	 * @param signedObject
	 * a platform signed object that was signed for this specific
	 * operation. The object is to be verified before any work can be
	 * done.

	 * @throws ApplicationException
	 * 
	 * @return List - email configuration
	 */
	public List getResetPasswordEmailConfiguration(
			AuthenticationObject signedObject)
			throws RemoteException, ApplicationException {
		
		//Initializing the required variable to yield the email configuration values
		String notificationOption = "";
		String notifyPassword = "";
		String email = "";		
		// The positions are fixed and read by index: 0 notification option, 1 notify-password
		// flag, 2 person mail, 3 account tokens.
		List emailConfiguration = new ArrayList(4);
		
		try{
			//verify the authentication object in special way
			PlatformSigner signer = new PlatformSigner();			
			DistinguishedName userDN = signer
			.verifyResetPassword(signedObject);
			
			//Get the configuration properties from the factory class
			notificationOption = PropertiesManager.gInstance().
			getProperty(ENROLE_PROPERTIES, NOTIFICATION_OPTION);
			
			notifyPassword = PropertiesManager.gInstance().
			getProperty(ENROLE_PROPERTIES, NOTIFY_PASSWORD);
			
			//Get the authenticated object values
			SystemUserEntity sUserEntity = PasswordHelper.getSystemUserEntity(userDN);
			ServiceEntity serviceEntity = sUserEntity.getService();
			Service service = (Service)serviceEntity.getDirectoryObject();
			SystemUser systemUser = (SystemUser)sUserEntity.getDirectoryObject();
			PersonEntity personEntity = sUserEntity.getOwner(); 
			Person person = (Person) personEntity.getDirectoryObject();
			email = person.getMail();
			
			
			DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(person.getTenantDN());
			
			DirectorySystem dirSystem = 
				(DirectorySystem) dirSystemEntity.getDirectoryObject(); 
			
		    
			// Account tokens can store list of accounts or a single account
			StringBuffer accountTokens = new StringBuffer();
			
			if (dirSystem.isPwdSyncAllowed()){
				
				Collection accounts = personEntity.getAccounts();

				Iterator ite = accounts.iterator();

				while (ite.hasNext()) {
					AccountEntity accountEntity = (AccountEntity) ite.next();

					serviceEntity = accountEntity.getService();

					Account account = (Account) accountEntity.getDirectoryObject();
					service = (Service) serviceEntity.getDirectoryObject();

					String userId = account.getUserId();
					String serviceName = service.getName();

					// Tokens have the form userId[serviceName], joined by ", ", for example
					// "u1[svcA], u2[svcB]".
					accountTokens.append(userId);
					accountTokens.append("[");
					accountTokens.append(serviceName);
					accountTokens.append("]");

					if (ite.hasNext()) {
						accountTokens.append(", ");
					}

				}
			}else{
				// Without synchronization only the system account is listed, using the service
				// fetched above.
				accountTokens.append(systemUser.getUserId());
				accountTokens.append("[");
				accountTokens.append(service.getName());
				accountTokens.append("]");
			}
			
			emailConfiguration.add(0,notificationOption);
			
			emailConfiguration.add(1,notifyPassword);
			
			emailConfiguration.add(2,email);
			
			emailConfiguration.add(3,accountTokens.toString());
			
			return emailConfiguration;
			
		}catch (IOException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getResetPasswordEmailConfiguration", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getResetPasswordEmailConfiguration", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getResetPasswordEmailConfiguration", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getResetPasswordEmailConfiguration", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getResetPasswordEmailConfiguration", e);
			throw e;
		}
	  	
	}

    /**
     * Errors are logged, never thrown. userName is read first so the logged message can name the
     * user.
     */
    private void auditResetPwdEvent(SystemUser user, DirectorySystem dirSys, Long processId) {
    	String userName = null;
		try
		{
			userName = user.getName();
			
		    if (AuditLog.isEventAuditable("SelfPasswordChange", 
		    		"ResetPassword"))
		    {
				SelfPwdChangeEventInfo eventInfo = new SelfPwdChangeEventInfo();
				eventInfo.resetPasswordEventInfo(user.getName(), 
						user.getDistinguishedName().getAsString(), dirSys.getName(), 
				        dirSys.getDistinguishedName().getAsString(), processId);
				
			    AuditLog auditLog = AuditLog.getInstance();
			    auditLog.auditEvent(eventInfo);
		    }
		}
		catch (Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN, this, "auditResetPwdEvent", e);
			String[] params = {"ResetPassword", 
					"SelfPasswordChange", userName};
			messageLogger.logError(this, "auditResetPwdEvent", 
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
		}
    }
	
	
	/**
	 * Change password.
	 * 
	 * @param userDN
	 * @param accountDNs
	 * @param timeScheduled
	 * @param newPassword
	 * @param sendMail
	 * 
	 * @throws ApplicationException
	 * @throws InvalidPasswordException
	 * @throws PasswordRuleException
	 * 
	 * @return Response - request Id (workflow process Id)
	 */
	private Response submitPasswordChange(
			DistinguishedName userDN,
			Collection accountDNs, Date timeScheduled,
			String newPassword, Boolean sendMail)
			throws PasswordRuleException,
			InvalidPasswordException, ApplicationException {
		try {
			// Every DN must resolve. One missing account fails the whole request.
			Collection aEntities = getAccountEntities(accountDNs);

			Map exceptions = new HashMap();
			Collection vaEntities = getValidatedAccounts(userDN, aEntities, exceptions);
			// Fails when every selected account was filtered out, so no empty workflow is started.
			if (vaEntities.size() == 0) 
				throw new ApplicationException(NO_VALID_ACCOUNT_SELECTED);			

			long reqID = submitToWorkflow(userDN,
					vaEntities, timeScheduled, newPassword, sendMail,true);
			
			// Auditing runs after submission and swallows its own errors, so a returned request id
			// means the workflow was started.
			submitAuditPasswordChange(userDN, accountDNs, vaEntities, reqID);

			// Create response object
			boolean isResponse = true;
			// isResponse is true only when some selected accounts were left out; the map then says
			// which and why.
			if (exceptions.isEmpty()) {
				isResponse = false;
			}
			return new Response(reqID, exceptions, isResponse);
		} catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"submitPasswordChange", e);
			throw e;
		}
	}

	/**
	 * This method is internal method used by submitPasswordChange.
	 * 
	 * @param userDN
	 * @param acctDNs
	 * @param acctEntities
	 * @param processId
	 */
	private void submitAuditPasswordChange(DistinguishedName userDN, 
			Collection acctDNs, Collection acctEntities, long processId) {
		String eventName = null;
		String eventType = null;
		String acctName = null;
		try
		{
			SystemUserEntity sysUserEntity =
				new SystemUserSearch().lookup(userDN);
		
			SystemUser sysUser = (SystemUser)sysUserEntity.getDirectoryObject();
			Iterator ite = acctEntities.iterator();
			// The self-change decision is made once for the whole batch. Every account is audited
			// either as a self password change or as account management.
			boolean bSelfPwdChange = isSelfSelectedAccounts(sysUserEntity.getOwner().getDistinguishedName(), acctDNs);
			while (ite.hasNext()) {
				eventType = "AccountManagement";
				eventName = "ChangePassword";
				AccountEntity aEntity = (AccountEntity) ite.next();
				Account acct = (Account) aEntity.getDirectoryObject();
				acctName = acct.getName();
				if (bSelfPwdChange) {
					eventType = "SelfPasswordChange";
					eventName = "ChangePassword";
			        auditSelfChangePwdEvent(aEntity, sysUser.getName(), sysUser.getDistinguishedName().toString(), 
					        new Long(processId)); 
				}
				else {
					auditChangePasswordEvent(sysUser, acct, processId);
				}
			}
		}
		catch (Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, 
					"submitAuditPasswordChange", e);
			String[] params = {eventName, eventType, acctName};
			messageLogger.logError(this, "auditChangePasswordEvent", 
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
		}
	}
	
	
	/**
	 * Change password.
	 * 
	 * @param signedToken
	 * @param accountDNs
	 * @param timeScheduled
	 * @param newPassword
	 * @param sendMail
	 * 
	 * @throws ApplicationException
	 * @throws InvalidPasswordException
	 * @throws PasswordRuleException
	 * 
	 * @return Response - request Id (workflow process Id)
	 */
	public Response
		submitPasswordChange(
				AuthenticationObject signedToken,
				Collection accountDNs, Date timeScheduled,
				String newPassword, Boolean sendMail)
				throws PasswordRuleException,
				InvalidPasswordException, ApplicationException {
		try {
			PlatformSigner signer = new PlatformSigner();

			DistinguishedName userDN = signer
					.verify(signedToken);

			return submitPasswordChange(userDN, accountDNs, timeScheduled, newPassword, sendMail);			
		} catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"submitPasswordChange", e);
			throw e;
		}
	}


	/**
	 * Synchronize password.
	 * 
	 * @param signedToken
	 * @param personDN
	 * @param timeScheduled
	 * @param newPassword
	 * @param sendMail
	 * 
	 * @throws ApplicationException
	 * @throws InvalidPasswordException
	 * @throws PasswordRuleException
	 * @throws AuthorizationException is thrown when signer is not authorized to perform the operation.
	 * 
	 * @return Long - process Id
	 */
	public Long submitPasswordSynchronize(
			AuthenticationObject signedToken,
			DistinguishedName personDN,
			Date timeScheduled,
			String newPassword, Boolean sendMail)
			throws PasswordRuleException,
			InvalidPasswordException, ApplicationException, AuthorizationException {
		try {
			PlatformSigner signer = new PlatformSigner();

			DistinguishedName userDN = signer
					.verify(signedToken);

			// All of the person's accounts are candidates. PasswordHelper.getValidAccounts narrows
			// them for the signer.
			Collection accounts = getAccounts(personDN);
			
			Collection aEntities = PasswordHelper.getValidAccounts(userDN, accounts);
		    if (aEntities.size() == 0) 
		    	throw new ApplicationException(NO_VALID_ACCOUNT_SELECTED);	

			long processId = submitToWorkflow(userDN, aEntities, timeScheduled, newPassword, sendMail, true);
            // Audit uses the signer's id and DN from the token as the requester. Audit failures
            // are logged, not thrown.
            auditPasswordSynchEvent(signedToken, aEntities, processId);
            return new Long(processId);
		} catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"submitPasswordSynchronize", e);
			throw e;
		}
	}


	/**
	 * This method is internal method used by submitPasswordSynchronize.
	 * 
	 * @param signedToken
	 * @param acctEntities
	 * @param processId
	 */
	private void auditPasswordSynchEvent(AuthenticationObject signedToken, 
			Collection acctEntities, long processId) {
		String acctName = null;
		
		try
		{
			if (AuditLog.isEventAuditable("AccountManagement", 
					"SynchronizePassword"))
			{		 
				Iterator ite = acctEntities.iterator();
				while (ite.hasNext()) {
					AccountEntity aEntity = (AccountEntity) ite.next();
    				Account acct = (Account) aEntity.getDirectoryObject();
    				acctName = acct.getName();
    				DirectoryObjectEntity serviceEntity =
    						new ServiceSearch().lookup(acct.getServiceDN());
    				DirectoryObjectEntity accountOwner = 
    						new PersonSearch().lookup(acct.getOwnerDN());
    				
    				String containerName = null;
    				String containerDN = null;
    				String acctOwnerName = null;
    				String acctOwnerDN = null;
    				
    				// An account without an owner is audited under its service's container, with
    				// the owner name and DN left null.
    				if (accountOwner == null) {
    					containerName = serviceEntity.getParent().getDirectoryObject().getName();
    					containerDN = serviceEntity.getParent().getDistinguishedName().toString();
    				}
    				else {
    					containerName = accountOwner.getParent().getDirectoryObject().getName();
    					containerDN = accountOwner.getParent().getDistinguishedName().toString();
    					acctOwnerName = accountOwner.getDirectoryObject().getName();
    					acctOwnerDN = accountOwner.getDistinguishedName().toString();
    				}
    				
				    ProvisioningEventInfo provisioningEventInfo = new ProvisioningEventInfo();
				    provisioningEventInfo.syncPasswordEventInfo(acct.getName(), 
				    		acct.getDistinguishedName().toString(), 
				            new Long(processId), 
				            acct.getProfileName(), 
				            signedToken.getUserId(), 
				            signedToken.getUserDN().toString(), 
				            containerName, containerDN, acctOwnerName, acctOwnerDN,
				            serviceEntity.getDirectoryObject().getName(), 
				            serviceEntity.getDistinguishedName().toString());
				    AuditLog auditLog = AuditLog.getInstance();
				    auditLog.auditEvent(provisioningEventInfo);
				}
			}
		}
		catch (Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, 
					"auditPasswordSynchEvent", e);
			String[] params = {"SynchronizePassword", 
					"SynchronizePassword", acctName};
			messageLogger.logError(this, "auditPasswordSynchEvent", 
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
		}
    }


	/**
	 * Used to obtain the wrapped JavaBean values for the accounts named by
	 * the given distinguished names.
	 * 
	 * @param signedToken
	 * @param personDN
	 * @param accountDNs
	 * @return a Response holding a Collection of AccountDisplayWrapper objects.
	 * @throws ApplicationException
	 */
	public Response
		getAccountListData(
				AuthenticationObject signedToken,
				DistinguishedName personDN,
				Collection accountDNs)
				throws ApplicationException {
		PlatformSigner signer = new PlatformSigner();

		// Verification sits outside the try block, so a failed check is not traced by the handlers
		// below.
		signer.verify(signedToken);

		try {
			Collection accountListString = new Vector();

			// The response carries whether every listed account belongs to personDN, alongside one
			// display wrapper per account in input order.
			boolean isSelf = isSelfSelectedAccounts(personDN, accountDNs);
		    
			Iterator ite = accountDNs.iterator();
			AccountSearch aSearch = new AccountSearch();
			while (ite.hasNext()) {
				DistinguishedName accountDN = (DistinguishedName) ite.next();
				AccountEntity aEntity = aSearch.lookup(accountDN);

				Account account = (Account) aEntity.getDirectoryObject();

				ServiceEntity sEntity = aEntity.getService();

				Service service = (Service) sEntity.getDirectoryObject();

				String serviceName = service.getName();

				AccountDisplayWrapper adw = new AccountDisplayWrapper(
						serviceName, account);

				accountListString.add(adw);
			}
			return new Response(accountListString, isSelf);
		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"getAccountListData", e);

			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"getAccountListData", e);

			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"getAccountListData", e);
			throw e;
		}
	}


	/**
	 * Get the filtered accounts based on the signer and the given person entity.
	 * 
	 * @param signedToken
	 * @param personDN
	 * @return a collection of accounts for password operations
	 * @throws ApplicationException
	 */
	public Collection getAccounts(
			AuthenticationObject signedToken, 
			DistinguishedName personDN)
			throws ApplicationException {
		try {
			PlatformSigner signer = new PlatformSigner();

			DistinguishedName userDN = signer
					.verify(signedToken);
			
			// Returns DNs of accounts the signer may change that are also active and have a
			// password attribute.
			return getFilteredAccounts(userDN, getAccounts(personDN));
		} catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"getAccounts", e);
			throw e;
		}
	}


	/**
	 * Returns a list of AccountEntity objects for the passed in PersonDN.
	 * 
	 * @param personDN
	 * @return Collection of accounts for the person DN
	 * @throws ApplicationException
	 */
	private Collection getAccounts(DistinguishedName personDN)
			throws ApplicationException
	{
		try {
			PersonSearch personSearch = new PersonSearch();

			PersonEntity personEntity = personSearch
					.lookup(personDN);

			return personEntity.getAccounts();
		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAccounts", e);

			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAccounts", e);

			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		}
	}


	/**
	 * To get the filtered accounts based on the signer and the given account entities.
	 * 
	 * @param aEntities
	 * @param userDN
	 * @return acctDNs - Collection of account DNs for password operations
	 * @throws ApplicationException
	 */
	private Collection getFilteredAccounts(
			DistinguishedName userDN, Collection aEntities) 
		throws ApplicationException 
	{
		Collection filteredAcctDNs = new Vector();
	
		SystemUserEntity sUEntity = PasswordHelper.getSystemUserEntity(userDN);

		ACICache aciCache = new ACICache(sUEntity);
		// Only accounts the signer may search, and whose erpassword attribute the signer may
		// write, survive this step. Inactive accounts and accounts without a password attribute
		// are then dropped.
		Collection allowed = aciCache.retainAccessible(aEntities, createPermission()); 

		Iterator ite =  allowed.iterator();

		while(ite.hasNext()) {
			AccountEntity aEntity = (AccountEntity) ite.next();
			boolean isActiveWithPassword = 
				PasswordHelper.isActiveWithPasswordAccount(aEntity);
			if (isActiveWithPassword) {
				// DNs are returned, not entities.
				filteredAcctDNs.add(aEntity.getDistinguishedName());
			}
		}
		
		return filteredAcctDNs;
	}

	/**
	 * Generate requesting permission
	 */
	private Permission createPermission()
	{
		Permission permission = new Permission();

		// The requested permission is the search class right plus write on the erpassword
		// attribute.
		permission.getClassRights().add("search");

		AttributeRight ar = new AttributeRight();
		ar.getAttributes().add("erpassword");
		ar.setOperations("w");
		permission.getAttributeRights().add(ar);

		return permission;
	}

	/**
	 * 	This method will proceed only for vaEntities that have passed final access checks.
	 * 
	 *   - submit to workflow, either 1 or multiple, based on size of account collection
	 *   - notify
	 *   - store the synchronization password on the account owners
	 * 
	 * @param userDN
	 * @param aEntities
	 * @param timeScheduled
	 * @param password
	 * @param sendMail
	 * @param checkRules flag to indicate whether or not to call rules check
	 * @throws ApplicationException
	 * @throws PasswordRuleException
	 * @throws InvalidPasswordException
	 * @return process id of workflow process
	 */
	private long submitToWorkflow(
			DistinguishedName userDN,
			Collection aEntities,
			Date timeScheduled,
			String password,
			Boolean sendMail, boolean checkRules)
			throws ApplicationException,
			PasswordRuleException,
			InvalidPasswordException {
		DistinguishedName tenantDN = null;
		
		try {
			// With checkRules, the combined rules of all accounts are built first. A null password
			// is then replaced by a generated one. A given password must pass the policy check or
			// an InvalidPasswordException ends the call before anything is submitted.
			if (checkRules) {
				PasswordHelper.getCombPasswordRules(aEntities);
				if (password == null) {
					password = PasswordHelper.genPassword(aEntities);
				}
				else {
					isValidPassword(aEntities, password);
				}
			}
			
			// A null or empty password leaves this as an empty array, and every account is then
			// given empty password bytes.
			byte [] encryptedPwd = new byte[0];
			try {
   				if (password != null && password.length() > 0) {
  					// UTF-8 is a charset every Java platform must support, so the encoding failure
  					// below is not expected in practice.
  					encryptedPwd = EncryptionManager.getInstance().encrypt(password.getBytes("UTF-8"));				
				}
			}
	       	catch (UnsupportedEncodingException uee) {    		
	       		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitToWorkflow", uee,
	       			"Unsupported Encoding");
	            StandardExceptionParameters sep = new StandardExceptionParameters(uee);
				throw new ApplicationException(sep.getMessageId(), sep.getTokens(), uee);
			}
			
			Object[] params;

			long process = -1;
			
			// Two or more accounts go out as one multiAccountPassword operation on the Global
			// category of the requester's tenant. A single account gets its own changePassword
			// operation. sendMail must be non-null on both paths.
			if (aEntities.size() > 1) {

				if (traceLogger
						.isLoggable(Level.DEBUG_MAX))
					traceLogger
							.text(	Level.DEBUG_MAX, CLASS_NAME, "submitToWorkflow", 
									"Change Multiple Account Password");

				DatabaseList accounts = new DatabaseList();

				Iterator ite = aEntities.iterator();

				while (ite.hasNext()) {
					AccountEntity accountEntity = (AccountEntity) ite.next();

					Account account = (Account) accountEntity
							.getDirectoryObject();

					// The tenant is taken from the first account only. It selects the directory
					// system whose synchronization setting decides the owner update below.
					if (tenantDN == null) {
						tenantDN = account.getTenantDN();
					}
					
					// The encrypted bytes are set on each account object, which is the object
					// handed to the orchestrator.
					account.setPassword(encryptedPwd);

					accounts.add(account);
				}

				params = new Object[] { accounts, sendMail.toString() };

				ObjectProfileCategory globalCategory = CategoryTable
						.getInstance(
								DITLayoutManager.getInstance().getLayout()
										.getNamingAuthority().getTenantDN(
												userDN)).getCategory(
								"Global");

				UserOrchestrationContext orchContext = 
					new UserOrchestrationContext(userDN, timeScheduled);
					
				OperationHandle handle = new Orchestrator(globalCategory)
						.executeOperation("multiAccountPassword",
								params, orchContext);

				process = handle.getHandle();

			} else {
				if (traceLogger
						.isLoggable(Level.DEBUG_MAX))
					traceLogger
							.text(Level.DEBUG_MAX, CLASS_NAME, "submitToWorkflow",
									"Change Account Password");

				Iterator ite = aEntities.iterator();

				// With an empty collection no operation is started, and the returned process id
				// stays -1.
				if (ite.hasNext()) {
					AccountEntity accountEntity = (AccountEntity) ite.next();

					Account account = (Account) accountEntity
							.getDirectoryObject();

					if (tenantDN == null) {
						tenantDN = account.getTenantDN();
					}

					account.setPassword(encryptedPwd);

					// The single-account operation takes the notify flag as the string "true" or
					// "false".
					String notifyFlag = sendMail.booleanValue() ? "true"
							: "false";

					params = new Object[] { notifyFlag };

					OperationHandle handle = new Orchestrator(accountEntity)
							.executeOperation(
									"changePassword",
									params, new UserOrchestrationContext(userDN, timeScheduled));

					process = handle.getHandle();
				}
			}
			
			//Store the synchronization password on each account owner as well
			DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantDN);

			DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity
					.getDirectoryObject();
		    boolean isPwdSynchAllowed = dirSystem.isPwdSyncAllowed();
		    if (isPwdSynchAllowed) {
            	Iterator ite = aEntities.iterator();
            	while (ite.hasNext()) {
                    AccountEntity accountEntity = (AccountEntity)ite.next();
            		try {
                		PersonEntity personEntity = accountEntity.getOwner();
                		Person person = (Person)personEntity.getDirectoryObject();
                		// The owner's synchronization password is stored as the UTF-8 bytes of the
                		// password, not the encrypted form. An owner with several accounts in the
                		// list is updated once per account.
                		person.setSynchPassword(password.getBytes("UTF-8"));
                		personEntity.update();
            		}
            		
               		catch (UnsupportedEncodingException e) {    		
               			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitToWorkflow", e);
            			StandardExceptionParameters sep = new StandardExceptionParameters(e);
    					throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
                	}
                	catch (ObjectNotFoundException e) {
                		// Only traced, so the remaining accounts are still processed.
                		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitToWorkflow", e);
                	}
                	catch (ModelCommunicationException e) {
                		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitToWorkflow", e);
            			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
                	}
                	catch (ModelIntegrityException e) {
                		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitToWorkflow", e);
        				throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
                	}
            	}
		    }
			return process;
		} catch (OrchestrationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitToWorkflow", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitToWorkflow", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitToWorkflow", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		}		
	}

	/*
	 * Checks status of the account
	 * @param aEntity
	 * @return  true if account status is active (0)
	 */
	private boolean isActiveAccount(AccountEntity aEntity) { 
		Account account = (Account) aEntity.getDirectoryObject();
		
		// Only the exact active status qualifies. Any other status value counts as inactive.
		if (account.getStatus() == Account.ACTIVE_STATUS)
			return true;
		else 
			return false;		
	}

	
	/**
	 * Checks if this is a password account.
	 * 
	 * @param aEntity
	 * @return true if it's a password account.
	 * @throws ApplicationException
	 */
	private boolean isPasswordAccount(AccountEntity aEntity) 
		throws ApplicationException {
		try {
			ObjectProfile oProfile = aEntity.getProfile();
			return oProfile.isPasswordAttributeExist();
		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isPasswordAccount", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isPasswordAccount", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		}
	}

	/**
	 * 
	 * @param userDN
	 * @param aEntities
	 * @param exceptions
	 * @return a collection of account entities to be included for password change
	 * @throws ApplicationException
	 */
	private Collection getValidatedAccounts(
	        DistinguishedName userDN, Collection aEntities, Map exceptions) 
	    throws 	ApplicationException 
	{
		// The system user is looked up once and reused for every access check.
		SystemUserEntity sUEntity = PasswordHelper.getSystemUserEntity(userDN);
		Iterator ite = aEntities.iterator();
		Collection filteredAccounts = new Vector();
		StringBuffer inActiveAccounts = new StringBuffer();
		StringBuffer noPasswordAccounts = new StringBuffer();
		StringBuffer noAccessAccounts = new StringBuffer();
		// Each account lands in exactly one bucket, chosen by the first test it fails. Only
		// accounts passing all three tests are returned.
		while (ite.hasNext()) {
			AccountEntity aEntity = (AccountEntity) ite.next();
		    if (! isActiveAccount(aEntity)) {
		    	Account account = (Account) aEntity.getDirectoryObject();
		    	// Each list is a run of user IDs, each followed by a space, for example "u1 u2 ".
		    	// An empty buffer means nothing in that category.
		    	inActiveAccounts.append(account.getUserId() +  " ");
		    }
		    else if (! isPasswordAccount(aEntity)) {
		    	Account account = (Account) aEntity.getDirectoryObject();
		    	noPasswordAccounts.append(account.getUserId() +  " ");
		    } 
		    else if (! PasswordHelper.isAccessAllowed(sUEntity, aEntity)) {
		    	Account account = (Account) aEntity.getDirectoryObject();
		    	noAccessAccounts.append(account.getUserId() +  " ");
		    }
		    else {
		    	filteredAccounts.add(aEntity);
		    }
		}
		
		String inActive = inActiveAccounts.toString();
		String noPassword = noPasswordAccounts.toString();
		String noAccess = noAccessAccounts.toString();

		// Only one category reaches the map, in priority order: inactive, then no password
		// attribute, then no access. For example, if one account is inactive and another is
		// inaccessible, only INACTIVE_ACCOUNTS is recorded.
		if (inActive.length() > 0 || noPassword.length() > 0 || noAccess.length() > 0) {
			if (inActive.length() > 0) {
				exceptions.put(INACTIVE_ACCOUNTS, inActive);
			} else if (noPassword.length() > 0) {
				exceptions.put(NOPASSWORD_ACCOUNTS, noPassword);
			} else if (noAccess.length() > 0) {
				exceptions.put(NOACCESS_ACCOUNTS, noAccess);
			}				  
		}
		
		return filteredAccounts;
	}

	/**
	 * 
	 * This method checks if the incoming set of accountDNs is basically
	 * a set of accounts owned by the person with the given personDN. 
	 * 
	 * The check is made by seeing if all the accounts in the collection
	 * are owned by personDN. 
	 * 
	 * @param personDN
	 * @param accountDNs
	 * @return true if self owner selects all accounts.
	 * @throws ApplicationException
	 */
    private boolean isSelfSelectedAccounts(DistinguishedName personDN, Collection accountDNs)
    		throws ApplicationException
    {
    	try {
    		Iterator ite = accountDNs.iterator();
    		AccountSearch aSearch = new AccountSearch();
    		while (ite.hasNext()) {
				DistinguishedName accountDN = (DistinguishedName) ite.next();
				AccountEntity aEntity = aSearch.lookup(accountDN);
				
                PersonEntity pEntity = aEntity.getOwner();
                DistinguishedName ownerDN = pEntity.getDistinguishedName();
                // One account owned by someone else makes the whole selection non-self. An empty
                // collection counts as self.
                if (! personDN.equals(ownerDN)) {
                	return false;
                }
    		}
    	}
		catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSelfSelectedAccounts", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSelfSelectedAccounts", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		}
		catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSelfSelectedAccounts", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		}

    	return true;
    }
	
	/**
	 * Checks the validity of the password.
	 * 
	 * @param aEntities
	 * @param newPassword
	 * @return true if new password is a valid password.
	 * @throws ApplicationException
	 * @throws InvalidPasswordException
	 */
	private boolean isValidPassword(Collection aEntities, String newPassword) 
		throws ApplicationException, InvalidPasswordException
	{
		try
		{
            PasswordPolicyAuthority pwdPolAuth = new PasswordPolicyAuthority();
            Response resp = pwdPolAuth.checkPassword(aEntities, newPassword);
            // A rejected password always ends in InvalidPasswordException with the policy's
            // message, so this method never returns false.
            if (! resp.getStatus()) {
               	throw new InvalidPasswordException(resp.getResourceBundleMessageId(), resp.getMessageTokens());
           	}
		}
		catch (PolicyAuthorityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isValidPassword", e);
           	throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		}
		
		return true;
	}
	
	/**
	 * Gets a collection of account entities for the input DNs.
	 * 
	 * @param accountDNs
	 * @return a collection of account entities for the input DNs.
	 * @throws ApplicationException
	 */
	private Collection getAccountEntities(Collection accountDNs) 
			throws ApplicationException {
		Collection acctEntities = new Vector();
		try {
		    AccountSearch aSearch = new AccountSearch();
            Iterator ite = accountDNs.iterator();
            while (ite.hasNext()) {
               	DistinguishedName accountDN = (DistinguishedName)ite.next();
               	// Order follows the input. One unresolved DN aborts the whole lookup.
               	AccountEntity aEntity = aSearch.lookup(accountDN);
               	acctEntities.add(aEntity);
            }	
		    return acctEntities;
		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAccountEntities", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAccountEntities", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		}
    }

	/**
	 * When user is notified for expired password and uses the change password
	 * link, they are sent to this method. It changes the password of the user's
	 * system account and, with password synchronization, of the owner's other
	 * accounts.
	 * 
	 * @param tenantId
	 * @param userId
	 * @param oldPassword
	 * @param newPassword
	 * @return request Id (workflow process Id)
	 * @throws ITIMFailedLoginException
	 * @throws InvalidPasswordException
	 * @throws ApplicationException
	 */
    public Long changeExpiredPassword(String tenantId,  String userId, String oldPassword, 
            String newPassword) 
        throws ITIMFailedLoginException, InvalidPasswordException, ApplicationException {
		// Expired-password changes default to sending no mail.
		return changeExpiredPassword(tenantId, userId, oldPassword, newPassword, new Boolean(false));
	}

    public Long changeExpiredPassword(String tenantId,  String userId, String oldPassword, 
            String newPassword, Boolean sendMail) 
        throws ITIMFailedLoginException, InvalidPasswordException, ApplicationException {
		try {
			Collection aEntities = new Vector(1);
			DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantId);
			DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject(); 
			DistinguishedName tenantDN = dirSystemEntity.getDistinguishedName();			
		    SystemUserEntity sUserEntity = getSystemUserEntity(tenantDN, userId);
		    SystemUser sUser = (SystemUser)sUserEntity.getDirectoryObject();
		
		    // only Active user can change password
			if (sUser.getStatus() != SystemUser.ACTIVE_STATUS) {
			    throw new ITIMFailedLoginException(ACCOUNT_NOT_ACTIVE);
			}
			
		    DistinguishedName userDN = sUser.getDistinguishedName();

			// A null or empty old password is not hashed. The empty key then goes through the same
			// comparison as a hashed one.
			byte[] key = new byte[0];
			if (oldPassword != null && oldPassword.length() > 0) {			
				key = EncryptionManager.getInstance().hash(oldPassword);
		    }

			// The old password is hashed and compared with the stored value. Any mismatch takes
			// the failed-attempt path before anything is submitted.
			byte[] storedKey = sUser.getPassword();

			// password attempts
			if (!new String(key).equals(new String(storedKey))) {
					int maxLogonAttempts = dirSystem.getLogonCount();

					// A logon count of zero or less turns off counting and suspension. The caller
					// still gets INVALID_OLD_PASSWORD below.
					if (maxLogonAttempts > 0) {
						int userLogonAttempts = sUser
								.getNumberOfLogonAttempts();
						// Worked example with a logon count of 3: stored attempts of 0 and 1 are
						// raised to 1 and 2, and the failure with 2 stored suspends the account.
						// So the third wrong password in a row triggers the suspension, not a
						// fourth.
						if (userLogonAttempts >= maxLogonAttempts - 1) {
							//Suspend the user as exceeded the logon count
							suspendEnroleAccount(sUserEntity);
							throw new ITIMFailedLoginException(
									LOGON_TIMES_EXCEEDED);
						} else {
							//Update the failed attempts
							sUser.setNumberOfLogonAttempts(userLogonAttempts + 1);
							try{
							sUserEntity.update(sUser);					
							}catch (ModelCommunicationException e) {
								traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "changeExpiredPassword", e);
								throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
							} catch (ObjectNotFoundException e) {
								traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "changeExpiredPassword", e);
								throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
							}
							
						}

					}
					
					// Reached on every mismatch that did not suspend the account, whether or not
					// counting is on.
					throw new ITIMFailedLoginException(INVALID_OLD_PASSWORD);
					
				} 

		    // Add the system account to the collection of accounts
			aEntities.add(sUserEntity);
			long reqId = -1;
			
			boolean isPwdSynchAllowed = dirSystem.isPwdSyncAllowed();
			if (isPwdSynchAllowed) {
				Collection syncAccounts = new Vector();
				try {
                    PersonEntity pEntity = sUserEntity.getOwner();
		            Collection pAccounts = pEntity.getAccounts();
		            // A person with no accounts is treated as an empty list here, whereas
		            // resetPassword throws NO_ACCOUNT_EXISTS_FOR_PERSON in the same case.
		            if (pAccounts == null) {
		            	pAccounts = new Vector(1);
		            }
		            Map exceptions = new HashMap();
		            Collection vaEntities = getValidatedAccounts(userDN, pAccounts, exceptions);
		            if (vaEntities != null && vaEntities.size() > 0) {
		            	try {
						    PasswordHelper.getCombPasswordRules(vaEntities);
		            	}
		            	catch (PasswordRuleException pre) {
		            		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "changeExpiredPassword", pre);
		            		// A failure to combine the rules is reported to the caller as an
		            		// invalid password, not as a rule error.
		            		throw new InvalidPasswordException(pre.getMessageId(), pre.getTokens());
		            	}
					    isValidPassword(vaEntities, newPassword);
						Iterator ite = vaEntities.iterator();
					    while (ite.hasNext()) {
					        AccountEntity aEntity = (AccountEntity) ite.next();
					    	
					    	// skip the user's own system account, it is changed separately
					        DistinguishedName acctDN = aEntity.getDistinguishedName();
					        ServiceEntity sEntity = aEntity.getService();
					       
					        Service service = (Service) sEntity.getDirectoryObject();
					        // The match is by DN and only on the enrole service, so the system
					        // account is not submitted twice.
					        if (service.isEnrole() && userDN.equals(acctDN)) {
					        	continue;
					        }
					        syncAccounts.add(aEntity);
					    }
		            }
		            
				}
	       		catch (ModelCommunicationException e) {
	       			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "changeExpiredPassword", e);
					throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
				} catch (ModelIntegrityException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "changeExpiredPassword", e);
					throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
				}
				catch (ObjectNotFoundException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "changeExpiredPassword", e);
					throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
				}	

				// Both submissions here skip the rules check. When accounts validated, the
				// combined rules and the new password were already checked above against
				// vaEntities. aEntities holds only the system account.
				reqId = submitToWorkflow(userDN, aEntities,
						null, newPassword, sendMail, false);			

				// Change the password of the other synchronized accounts, if any.
				if (syncAccounts.size() > 0) {
					// The process id of this second submission is not kept. Only the
					// system-account request id is returned and audited.
					submitToWorkflow(userDN, syncAccounts, 
							null, newPassword, sendMail, false);
				}				
			}
			else {
				// Without synchronization only the system account changes, and the rules check
				// runs inside submitToWorkflow.
				reqId = submitToWorkflow(userDN, aEntities, 
						null, newPassword, sendMail, true);				
			}
			
			auditSelfChangePwdEvent(sUserEntity, sUserEntity.getDirectoryObject().getName(), 
					sUserEntity.getDistinguishedName().toString(), new Long(reqId));
			
			return new Long(reqId);
		} catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"changeExpiredPassword", e);
			throw e;
		}
	}
    
    
	/**
	 * Get the applicable account tokens for password operations.
	 * 
	 * @param tenantId
	 * @param userId
	 * @param password
	 * @return - string list of account tokens
	 * @throws RemoteException
	 * @throws ITIMFailedLoginException
	 * @throws InvalidPasswordException
	 * @throws ApplicationException
	 */
	public String getChangePasswordAccounts(
			String tenantId, 
			String userId, String password)
			throws RemoteException, ITIMFailedLoginException,
			InvalidPasswordException, ApplicationException {
		try {
			DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantId);
			DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject(); 
			DistinguishedName tenantDN = dirSystemEntity.getDistinguishedName();
			SystemUserEntity dirObjectEntity = getSystemUserEntity(tenantDN, userId);
			SystemUser dirObject = (SystemUser) dirObjectEntity.getDirectoryObject();
			ServiceEntity serviceEntity = dirObjectEntity.getService();
			Service service = (Service) serviceEntity.getDirectoryObject();
		
		    // Inactive system users are refused before the password is checked.
		    if (dirObject.getStatus() != SystemUser.ACTIVE_STATUS) {
		        throw new ITIMFailedLoginException(ACCOUNT_NOT_ACTIVE);
		    }
			
		    dirObject.getDistinguishedName();

			byte[] key = new byte[0]; 
			if (password != null && password.length() > 0) {	
				key = EncryptionManager.getInstance().hash(password);
		    }

			byte[] storedKey = dirObject.getPassword();

			// A mismatch here is rejected at once. Unlike changeExpiredPassword, no failed attempt
			// is counted and no suspension happens.
			if (!new String(key).equals(new String(storedKey))) {
				throw new ITIMFailedLoginException(INVALID_PASSWORD);
			} 
		    
			// Same userId[serviceName] token format as getResetPasswordEmailConfiguration.
			StringBuffer accountTokens = new StringBuffer();
			if (dirSystem.isPwdSyncAllowed()) {
                PersonEntity personEntity = dirObjectEntity.getOwner();
                Collection accounts = personEntity.getAccounts();				
                Iterator ite = accounts.iterator();
			
                while (ite.hasNext()) {
                    AccountEntity accountEntity = (AccountEntity)ite.next();
                    serviceEntity = accountEntity.getService();
                
                    Account account = (Account)accountEntity.getDirectoryObject();
                    service = (Service)serviceEntity.getDirectoryObject();
                    String accountId = account.getUserId();
                    String serviceName = service.getName();
                    accountTokens.append(accountId); 
                    accountTokens.append("[");
                    accountTokens.append(serviceName);
                    accountTokens.append("]");
                    if (ite.hasNext()) {
                      accountTokens.append(", ");
                    } 
                }
			}
			else {
				accountTokens.append(dirObject.getUserId());
				accountTokens.append("[");
				accountTokens.append(service.getName());
				accountTokens.append("]");
			}
			
			return accountTokens.toString();			
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getChangePasswordAccounts", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getChangePasswordAccounts", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getChangePasswordAccounts", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getChangePasswordAccounts", e);
			throw e;
		}
	}

    
	/**
	 * Audit change password. 
	 * This method is internally used by submitAuditPasswordChange. 
	 * 
	 * @param sysUser
	 * @param acct
	 * @param pid
	 */
	private void auditChangePasswordEvent(
			SystemUser sysUser, Account acct, long pid)
	{
		String acctName = null;
		try
		{
			if (AuditLog.isEventAuditable("AccountManagement", 
					"ChangePassword"))
			{
				DirectoryObjectEntity serviceEntity = 
				new ServiceSearch().lookup(acct.getServiceDN());
				DirectoryObjectEntity accountOwner = 
				new PersonSearch().lookup(acct.getOwnerDN());
				
				String containerName = null;
				String containerDN = null;
				String acctOwnerName = null;
				String acctOwnerDN = null;
				
				// Same container rule as for synchronization: use the service's parent when the
				// account has no owner.
				if (accountOwner == null) {
					containerName = serviceEntity.getParent().getDirectoryObject().getName();
					containerDN = serviceEntity.getParent().getDistinguishedName().toString();
				}
				else {
					containerName = accountOwner.getParent().getDirectoryObject().getName();
					containerDN = accountOwner.getParent().getDistinguishedName().toString();
					acctOwnerName = accountOwner.getDirectoryObject().getName();
					acctOwnerDN = accountOwner.getDistinguishedName().toString();
				}
				
				ProvisioningEventInfo provisioningEventInfo = new ProvisioningEventInfo();
				provisioningEventInfo.changePasswordEventInfo(acct.getName(), 
			        acct.getDistinguishedName().toString(), 
			        new Long(pid), 
			        acct.getProfileName(),
			        sysUser.getName(),
		        	sysUser.getDistinguishedName().toString(), 
			        containerName, containerDN, 
			        acctOwnerName, acctOwnerDN,
                    serviceEntity.getDirectoryObject().getName(), 
                    serviceEntity.getDistinguishedName().toString()); 
			    AuditLog auditLog = AuditLog.getInstance();
			    auditLog.auditEvent(provisioningEventInfo);
			}
		}
		catch (Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditChangePasswordEvent", e);
			String[] params = {"ChangePassword", 
					"AccountManagement", acctName};
			messageLogger.logError(this, "auditChangePasswordEvent", 
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
		}
    
    }
	
	
	/**
	 * Audit self change password.
	 * This method is internally used by changeExpiredPassword and
	 * submitAuditPasswordChange.
	 * 
     * @param user
     * @param requesterName
     * @param requesterDN
     * @param processId
     */
    private void auditSelfChangePwdEvent(DirectoryObjectEntity user, String requesterName, String requesterDN, Long processId)
    {
        String userName = null;
        try
        {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "auditSelfChangePwdEvent", "entry");

            userName = user.getDirectoryObject().getName();
            // The container is the grandparent of the entity, reached through its parent.
            DirectoryObjectEntity owner = user.getParent();
            String containerName = owner.getParent().getDirectoryObject().getName();
            String containerDN = owner.getParent().getDistinguishedName().toString();
            
            if (AuditLog.isEventAuditable("SelfPasswordChange", "ChangePassword"))
            {
                SelfPwdChangeEventInfo eventInfo = new SelfPwdChangeEventInfo();
                eventInfo.changePasswordEventInfo(user.getDirectoryObject().getName(), user.getDistinguishedName().getAsString(),
                        requesterName, requesterDN, containerName, containerDN, processId);
                
                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(eventInfo);
            }
        }
        catch (Exception e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "auditSelfChangePwdEvent", e);
            String[] params = {"ChangePassword", "SelfPasswordChange", userName};
            messageLogger.logError(this, "auditSelfChangePwdEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
        }
    }

	/**
	 * Suspend the user account as it has exceeded the maximum logon count.
	 * 
	 * @param dirObjectEntity
	 * @throws ApplicationException
	 */
    private void suspendEnroleAccount(SystemUserEntity dirObjectEntity)
    		throws ApplicationException {
        	long processID = 0;	
        	try {    
				SystemUser dirObject = (SystemUser) dirObjectEntity.getDirectoryObject();
	       		// The system user entity is passed to the orchestrator as the account to suspend.
	       		// The operation gets a single null parameter.
	       		AccountEntity accountToSuspend = dirObjectEntity; 
	       	 	Object[] params;
	       	 	params = new Object[]{null};
	       	 	Orchestrator orchestrator = new Orchestrator(accountToSuspend);
	       	 	UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(dirObject.getDistinguishedName());
	       	 	OperationHandle handle = orchestrator.executeOperation("suspend", params, orchestrationCtx);
	        	processID = handle.getHandle();	           
	       		// The attempt counter goes back to 0 only after the suspend operation has been
	       		// submitted. If submission throws, the counter keeps its old value.
	       		dirObject.setNumberOfLogonAttempts(0); 
	       		dirObjectEntity.update(dirObject);
				
			}catch (ModelCommunicationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "suspendEnroleAccount", e);
				throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
			}catch (ObjectNotFoundException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "suspendEnroleAccount", e);
				throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
			}catch (OrchestrationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "suspendEnroleAccount", e);
				throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
			}
	}


	/**
	 * Get combined password rules 
	 * 
	 * @param tenantId
	 * @param userId
	 * @return the combined password rules. 
	 * @throws ApplicationException
	 */
    public PasswordRulesInfo getPasswordRules(String tenantId, String userId) 
    throws ApplicationException {
		try {
		    // The tenant id resolves through getTenantName, so a configured default tenant wins
		    // here too.
		    SystemUserEntity sUserEntity = getSystemUserEntity(tenantId, userId);
		    SystemUser sUser = (SystemUser)sUserEntity.getDirectoryObject();
            DistinguishedName tenantDN = sUser.getTenantDN();
		    DistinguishedName userDN = sUser.getDistinguishedName();

			DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantDN);
			DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject();
		    
		    boolean isPwdSynchAllowed = dirSystem.isPwdSyncAllowed();

		    Collection pAccounts = new Vector();
		    if (isPwdSynchAllowed) {
                PersonEntity pEntity = sUserEntity.getOwner();
		        pAccounts = pEntity.getAccounts();
		        // A person with no accounts yields null rather than an exception.
		        if (pAccounts == null) {
		            return null;
		        }
		    }
		    else {
		    	pAccounts.add(sUserEntity);
		    }
		    
		    Map exceptions = new HashMap();
		    // Exclusions recorded in the map are ignored here. Rules are combined only over the
		    // accounts that passed validation.
		    Collection vaEntities = getValidatedAccounts(userDN, pAccounts, exceptions);
		    PasswordPolicyAuthority pwdPolAuth = new PasswordPolicyAuthority();
		    Response resp = pwdPolAuth.combinePasswordRules(vaEntities);
		    // A failed combination is turned into an ApplicationException with the policy's own
		    // message id and tokens.
		    if (! resp.getStatus()) { 
		    	throw new ApplicationException(resp.getResourceBundleMessageId(), resp.getMessageTokens());
		    }
		    return (PasswordRulesInfo) resp.getResult();  
		 } catch (PolicyAuthorityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPasswordRules", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 } catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPasswordRules", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);	
		 } catch (ModelIntegrityException e) {
		 	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPasswordRules", e);
		 	throw new ApplicationException(e.getMessageId(), e.getTokens(), e);	 	
		 } catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPasswordRules", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 } catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPasswordRules", e);
			throw e;
		}
	}
    

    /**
     * Get the SystemUserEntity.
     * 
     * @param tenantId
     * @param userId
     * @return SystemUserEntity
     * @throws ApplicationException
     */
	private SystemUserEntity getSystemUserEntity(String tenantId, String userId)
		throws ApplicationException {
		// The DN found for the tenant id feeds the user search, so the user must belong to that
		// directory system.
		DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantId);    
		DistinguishedName tenantDN = dirSystemEntity.getDistinguishedName();
        return getSystemUserEntity(tenantDN, userId);
	}
	
	
	/**
     * Get the SystemUserEntity.
     * 
     * @param tenantDN
     * @param userId
     * @return SystemUserEntity
     * @throws ApplicationException
     */
    private SystemUserEntity getSystemUserEntity(DistinguishedName tenantDN, String userId)
  		throws ApplicationException {

		SystemUserEntity sUserEntity = null;
		
    	try 
    	{
	      	SystemUserSearch sysUserSearch = new SystemUserSearch();
	       	sUserEntity = sysUserSearch.searchByUserID(tenantDN, userId);
	       	return sUserEntity;
    	}
       	catch (ModelCommunicationException e) {
       		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemUserEntity", e);
   			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
   		}
   		catch (ObjectNotFoundException e) {
   			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemUserEntity", e);
   			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
   		}
	}
	

	/**
	 * Get the DirectorySystemEntity based on the input tenant id. 
	 * 
	 * @param tenantId
	 * @return DirectorySystemEntity
	 * @throws ApplicationException
	 */
	private DirectorySystemEntity getDirectorySystemEntity(String tenantId) 
		throws ApplicationException {

		String tenantName = getTenantName(tenantId);

		DirectorySystemEntity dirSystemEntity = null;

		try 
		{
		  	DirectorySystemSearch dirSystemSearch = new DirectorySystemSearch();
		    dirSystemEntity = dirSystemSearch.searchById(tenantName);
		   	return dirSystemEntity;
		}
	   	catch (ModelCommunicationException e) {
	   		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getDirectorySystemEntity", e);
	   		throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
	   	}
	   	catch (ObjectNotFoundException e) {
	   		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getDirectorySystemEntity", e);
	   		throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
	   	}
	}
    
    
    /**
     * 
     * @param tenantDN
     * @return DirectorySystemEntity
     * @throws ApplicationException
     */
    private DirectorySystemEntity getDirectorySystemEntity(DistinguishedName tenantDN) 
      throws ApplicationException {

    	DirectorySystemEntity dirSystemEntity = null;

    	try {
      		DirectorySystemSearch dirSystemSearch = new DirectorySystemSearch();
      		dirSystemEntity = dirSystemSearch.lookup(tenantDN);
      		return dirSystemEntity;
    	}
       	catch (ModelCommunicationException e) {
       		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getDirectorySystemEntity", e);
       		throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
       	}
       	catch (ObjectNotFoundException e) {
       		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getDirectorySystemEntity", e);
       		throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
       	}    	
    }

  
    /**
     * Get the tenant name; a configured default tenant takes precedence
     * over the given tenant id.
     * 
     * @param tenantID
     * @return String
     */
    private String getTenantName(String tenantID) {
		
    	String result = tenantID;
		String tenantName = null;

    	try {
    		tenantName = PropertiesManager.gInstance().
    		getProperty(ENROLE_PROPERTIES, DEFAULT_TENANT_PROPERTY);
		} catch (IOException e) {
	    	// A properties read failure is only traced, so the lookup continues with the given
	    	// tenant id.
	    	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getTenantName", e);
		}    	

    	// A non-blank configured default tenant always overrides the given id, trimmed. For
    	// example, a property of " t1 " gives "t1" whatever tenantID was passed. A blank or
    	// unreadable property falls back to tenantID.
    	if (tenantName != null && !tenantName.trim().equals("")) {
    		result = tenantName.trim(); 
    	}
		
		return result;		
    }
	
}
