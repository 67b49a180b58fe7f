package com.ibm.itim.apps.ejb.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.exception.EnRoleManagerException;
import com.ibm.itim.apps.identity.InvalidPasswordException;
import com.ibm.itim.apps.provisioning.Compliance;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.util.Response;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import javax.ejb.EJBObject;

/**
 * The AccountManager provides services related to accounts.
 */
public interface AccountManager extends EJBObject
{
	/**
     * Creates an account for person <code>personDN</code> with the attributes
     * specified in <code>account</code> on the service indicated
     * by <code>serviceDN</code>.
     *
     * @param authObj This is an object resulting of a user authentication.
     * @param personDN The distinguished name of the person owner of the account
     * to be created.
     * @param serviceDN The distinguished name of the provisioning policy used
     * to create the account about to be created.
     * @param account The object containing the account attributes & values.
     * @param scheduledTime The time at which this operation should be run as. If null, the operation will be
     * scheduled to run immediately.
     * @return long The object ID of the scheduled operation.
     * @throws SchemaViolationException if validation failed for the
     * account attributes
     * @throws AuthorizationException if the caller doesn't have sufficient privileges
     * @throws InvalidPasswordException if password doesn't meet the policy configured for the service to which account belongs
     */
    public long createAccount(AuthenticationObject authObj, DistinguishedName personDN, DistinguishedName serviceDN,
                              Account account, Date scheduledTime)
    throws  RemoteException, 
            AuthorizationException,
            SchemaViolationException,
            com.ibm.itim.apps.ApplicationException, 
            InvalidPasswordException;
    
    /**
     * Gets the service policies authorized for the specified person.  
     *  
     * @param authObj This is an object resulting of a user authentication.
     * @param personDN The DN of the person.
     * @param preferredLocale the clients preferred locale
     * @return the list of accessible policy names
     * @throws AuthorizationException
     */
    public Collection getAuthorizedServices( AuthenticationObject authObj,
    		DistinguishedName personDN, Locale preferredLocale )
    throws  RemoteException,
            AuthorizationException,
            com.ibm.itim.apps.ApplicationException;    
    
    /**
     * Fetches account profiles attributes values to pre-fill account creation form.
     *  
     * @param authObj This is an object resulting of a user authentication.
     * @param personDN The distinguished name of the user for whom account is about to be created.
     * @param serviceDN The distinguished name of the policy used to create account.
     * @return Filled-in account profile form
     * @throws AuthorizationException
     */    
    public AttributeValues getAccountParameters(AuthenticationObject authObj,
    			DistinguishedName personDN, DistinguishedName serviceDN )
    throws  RemoteException,
            AuthorizationException,
            com.ibm.itim.apps.ApplicationException;

	/**
	 * Fetches the set of accounts/user pairs that have compliance issues. Orphan accounts are ignored.
	 * Partial searches are not supported.
	 * 
	 * @param authObj This is an object resulting of a user authentication.
	 * 
	 * @return A collection of Maps each of which contains the required account and person entries.
	 */
    public Collection getNonCompliantAccounts(AuthenticationObject authObj) throws RemoteException, ApplicationException;
    
    /**
	 * Fetches the set of accounts/user pairs that have compliance issues in the given organization. Orphan accounts are ignored.
	 * Partial searches are not supported.
	 * 
	 * @param authObj This is an object resulting of a user authentication.
	 * @param organization The distinguished name of the organization in which to search.
	 * 
	 * @return A collection of Maps each of which contains the required account and person entries.
	 */
    
    public Collection getNonCompliantAccounts(AuthenticationObject authObj, DistinguishedName organization) throws RemoteException, ApplicationException;

	/**
	 * Checks that an account will be correct for its associated user and corresponding policy.
	 * 
	 * @param authObj This is an object resulting of a user authentication.
	 * @param accountDN The distinguished name of the account to be checked.
	 * 
	 * @return An AppResponse containing the compliance status and descriptions of compliance failures.
	 */
    public Response isAccountCompliant(AuthenticationObject authObj, DistinguishedName accountDN) throws RemoteException, AuthorizationException, ApplicationException;
    
    /**
     * Checks that an account with the given attributes, on the specified policy, will be correct for the specified person.
     * 
     * @param authObj This is an object resulting of a user authentication.
     * @param personDN The distinguished name of the person for whom the account is to be checked.
     * @param policyDN The distinguished name of the policy that will be used to manage the account.
     * @param accountAttributes The set of account attribute values in the account being evaluated.
     * 
     * @return An AppResponse containing the compliance status and descriptions of compliance failures.
     */
    public Response isAccountCompliant(AuthenticationObject authObj, DistinguishedName personDN, DistinguishedName policyDN, AttributeValues accountAttributes) throws RemoteException, AuthorizationException, ApplicationException;
    
	/**
	 * Fetches a list of accounts that fit the given criteria. Results are sorted by account name. Partial searches are not supported.
	 * 
	 * @param authObj This is an object resulting of a user authentication.
	 * @param organization The distinguished name of the organization containing the accounts.
	 * 
	 * @return An ordered list of application person entries that fit the given criteria.
	 */
    public Collection getAccounts(AuthenticationObject authObj, DistinguishedName organization, Locale locale) throws RemoteException, ApplicationException;
    
    /**
   	 * Fetches a list of accounts that fit the given criteria. Results are sorted by account name. Partial searches are not supported.
   	 * 
   	 * @param authObj This is an object resulting of a user authentication.
   	 * @param organization The distinguished name of the organization containing the accounts.
   	 * @param searchParams object that contains search constraints for name, class and search size 
   	 * @return An ordered list of application person entries that fit the given criteria.
   	 */
    public Collection getAccounts(AuthenticationObject authObj, DistinguishedName organization, Locale locale, SearchParameters searchParams) throws RemoteException, ApplicationException;
	/**
	 * Fetches a list of accounts related to a particular object (organization, group, etc).
	 * 
	 * @param authObj This is an object resulting of a user authentication.
	 * @param directoryObjectDN The distinguished name of the object containing the accounts.
	 * @param attributeList Attributes to be returned with each person group.
	 * 
	 * @return An unordered list of application object profiles, one for each account related to the directory object.
	 */
    public Collection getAccounts(AuthenticationObject authObj, DistinguishedName directoryObjectDN, String attributeList) throws RemoteException, ApplicationException;
    
    /**
     * Fetches a list of accounts related to a particular object (organization, group, etc) with search types parameter.
     * 
     * @param authObj This is an object resulting of a user authentication.
     * @param directoryObjectDN The distinguished name of the object containing the accounts.
     * @param attributeList Attributes to be returned with each person group.
     * @param searchTypes Includes the compliance issue search parameter of the type PolicyViolationSearchControl
     * 
     * @return An unordered list of application object profiles, one for each account related to the directory object.
     */
    public Collection getAccounts(AuthenticationObject authObj, DistinguishedName directoryObjectDN, String attributeList, Object searchTypes) throws RemoteException, ApplicationException;
    
    /**
     * Fetches a list of account DNs related to a particular object (organization, group, etc).
     * 
     * @param authObj This is an object resulting of a user authentication.
     * @param directoryObjectDN The distinguished name of the object containing the accounts.
     * 
     * @return An unordered list of application object profiles, one for each account related to the directory object.
     */
    public Collection getAccounts(AuthenticationObject authObj, DistinguishedName directoryObjectDN) throws RemoteException, ApplicationException;
    
	/**
	 * Marks an existing account as an orphan. This will record the break in the relationship between the account and the user in a manner that can be undone. 
	 * 
	 * @param authObj This is an object resulting of a user authentication.
	 * @param accountDN The distinguished name of the account to be marked as an orphan.
	 */
    public void orphan(AuthenticationObject authObj, DistinguishedName accountDN) throws RemoteException, AuthorizationException, ApplicationException;
    
	/**
	 * Relates an account to a person. The person and the account are updated to reflect the relationship.
	 * 
	 * @param authObj This is an object resulting of a user authentication.
	 * @param accountDN The distinguished name of the account to be adopted.
	 * @param personDN The distinguished name of the person to which the account should be related.
	 */
    public void adopt(AuthenticationObject authObj, DistinguishedName accountDN, DistinguishedName personDN) throws RemoteException, AuthorizationException, ApplicationException;
    
	/**
	 * Removes a previously orphaned account. This operation does not remove the account's associations with users.
	 * 
	 * @param authObj This is an object resulting of a user authentication.
	 * @param accountDN The distinguished name of the account to be removed. This account must have previously been orphaned.
     * @param scheduledTime The time at which this operation should be run as. If null, the operation will be
     * scheduled to run immediately.
	 */
    public long remove(AuthenticationObject authObj, DistinguishedName accountDN, Date scheduledTime) throws RemoteException, ApplicationException, AuthorizationException;
    
    /**
     * Modifies an existing account according to the attributes & values from the parameter account.
     * Depending on the policy configuration, this may have the effect of modifying the account on the managed resource.
     *  
     * @param authObj This is an object resulting of a user authentication.
     * @param account The object containing the account's attributes with the new values. 
     * @param scheduledTime The time at which this operation should be run as. If null, the operation will be
     * scheduled to run immediately.
     * 
     * @return JobID of the asynchronous operation that has been scheduled.
     * @throws AuthorizationException
     * @throws SchemaViolationException if validation failed for the
     * account attributes
     * @throws InvalidPasswordException if password doesn't meet the policy configured for the service to which account belongs
     * @throws EnRoleManagerException if validation failed
     */
    public long update(AuthenticationObject authObj, Account account, Date scheduledTime)
    throws RemoteException, AuthorizationException, InvalidPasswordException, com.ibm.itim.apps.exception.EnRoleManagerException, com.ibm.itim.apps.ApplicationException, SchemaViolationException;      
    
    /**
     * Suspends an account. This will take an active account and mark it as suspended.
	 * After the account has been suspended all updates to the account are prohibited. 
	 * Suspended accounts can be restored using the AccountManager.restore() method.
	 * 
	 * @param authObj This is an object resulting of a user authentication.
	 * @param accountDN The distinguished name of the account to be suspended.
     * @param scheduledTime The time at which this operation should be run as. If null, the operation will be
     * scheduled to run immediately.
	 *  
     * @return long id of the account suspension request
	 */
    public long suspend( AuthenticationObject authObj, DistinguishedName accountDN,
    		Date scheduledTime ) throws RemoteException,
            AuthorizationException,
            com.ibm.itim.apps.ApplicationException;
    
    /**
     * Restores a suspended account. 
     * Note that the accounts previously are related to users are expected to remain.
     * 
     * @param authObj This is an object resulting of a user authentication.
     * @param accountDN The distinguished name of the account to be restored.
     * @param password The password to be set for the account on the target service. 
     * @param scheduledTime The time at which this operation should be run as. If null, the operation will be
     * scheduled to run immediately.
     * 
     * @return long id of the account restore request 
     * @throws com.ibm.itim.apps.ApplicationException
     * @throws AuthorizationException
     */
    public long restore( AuthenticationObject authObj, DistinguishedName accountDN,
		    			String password, Date scheduledTime ) throws RemoteException,
    													AuthorizationException,
    													com.ibm.itim.apps.ApplicationException,
    													InvalidPasswordException;    
	
    /**
	 * Sets the password on an existing account on the managed resource. The format and content of the password is determined by the appropriate policy.
	 * The generation of passwords should occur in the client.
	 * This method requests an asynchronous update of the credentials
	 * of an account to a given credential.
	 * 
	 * @param authObj This is an object resulting of a user authentication.
	 * @param accountDN The distinguished name of the account for which the password is to be set.
	 * @param password generated and returned by client
	 * 
	 * @return The object ID of the scheduled password set operation.
	 * 
	 * @throws AuthorizationException
	 * @throws com.ibm.itim.apps.ApplicationException
	 * @throws RemoteException
	 * @throws InvalidPasswordException
	 */
    public long changePassword( AuthenticationObject authObj, DistinguishedName accountDN, String password )
			throws RemoteException, AuthorizationException, InvalidPasswordException,
					com.ibm.itim.apps.ApplicationException;
    
	/**
	 * Relates a collection of accounts to a person. The person and the accounts are updated to reflect the relationships.
	 * 
	 * @param authObj This is an object resulting of a user authentication.
	 * @param personDN The distinguished name of the person to which the accounts should be related.
	 * @param accountDNs The distinguished names of the accounts to be adopted.
	 * 
	 * @throws AuthorizationException
	 * @throws com.ibm.itim.apps.ApplicationException
	 * @throws RemoteException
	 */
    public void adopt( AuthenticationObject authObj, DistinguishedName personDN,
		    			Collection accountDNs ) throws RemoteException, AuthorizationException,
    													com.ibm.itim.apps.ApplicationException;

	/**
	 * Orphans a collection of accounts.
	 * 
	 * @param authObj This is an object resulting of a user authentication.
	 * @param accountDNs The distinguished names of the accounts to be orphaned.
	 * 
	 * @throws AuthorizationException
	 * @throws com.ibm.itim.apps.ApplicationException
	 * @throws RemoteException
	 */
    public void orphan(AuthenticationObject authObj, Collection accountDNs) throws RemoteException, AuthorizationException, ApplicationException;
    
    /**
     * Suspends a collection of accounts. The accounts are verified for requisite password value.
     *  
     * @param authObj This is an object resulting of a user authentication.
     * @param accountDNs The distinguished names of the accounts to be suspended.
     * @param scheduledTime The time at which this operation should be run as. If null, the operation will be
     * scheduled to run immediately.
     * 
     * @return long id of the account suspension request
     */
    public long suspend(AuthenticationObject authObj, Collection accountDNs, Date scheduledTime) throws RemoteException, ApplicationException, AuthorizationException;
        
    /**
     * Restores a collection of suspended accounts. Precondition: The accounts are verified to ensure they are suspended
     * and that password is not required to be provided.  
     * 
     * @param authObj This is an object resulting of a user authentication.
     * @param accountDNs The distinguished names of the accounts to be restored.
     * @param scheduledTime The time at which this operation should be run as. If null, the operation will be
     * scheduled to run immediately. 
     * 
     * @return long id of the account restore request
     * @throws ApplicationException
     * @throws AuthorizationException 
     */
    public long restore(AuthenticationObject authObj, Collection accountDNs, Date scheduledTime) throws RemoteException, ApplicationException, AuthorizationException;
    
    /**
     * Restores a collection of suspended accounts. Precondition: The accounts are verified to ensure they are suspended.
     * 
     * @param authObj This is an object resulting of a user authentication.
     * @param accountDNs The distinguished names of the accounts to be restored. 
     * @param commonPassword The password, if required, to use for all resources. 
     * @param scheduledTime The time at which this operation should be run as. If null, the operation will be
     * scheduled to run immediately. 
     * 
     * @return long id of the account restore request 
     * @throws ApplicationException
     * @throws AuthorizationException
     */
    public long restore(AuthenticationObject authObj, Collection accountDNs, String commonPassword, Date scheduledTime) throws RemoteException, ApplicationException, AuthorizationException;
    
    /**
     * Removes a collection of orphaned accounts. This operation does not remove account's association with users.
     * 
     * @param authObj This is an object resulting of a user authentication.
     * @param accountDNs The distinguished names of the accounts to be removed.
     * @param scheduledTime The time at which this operation should be run as. If null, the operation will be
     * scheduled to run immediately. 
     * 
     * @return long id of the account removal request. 
     * @throws ApplicationException
     * @throws AuthorizationException 
     */
    public long remove(AuthenticationObject authObj, Collection accountDNs, Date scheduledTime) throws RemoteException, ApplicationException, AuthorizationException;    
    
    /**
     * Get the account profile name for an account.
     * 
     * @param authObj This is an object resulting of a user authentication.
     * @param accountDN The distinguished names of the account.
     * 
     * @return String account profile name.
     * @throws ApplicationException
     * @throws AuthorizationException 
     */
    public String getAccountProfileName( AuthenticationObject authObj, DistinguishedName accountDN )
	    					throws RemoteException, AuthorizationException,
	    							com.ibm.itim.apps.ApplicationException;  

    /**
     * Creates a collection of default attributes for the account setup on the UI. The default user attributes are 
     * merged with the existing account attributes using service profile attributes to return an initialized set of attributes.
     * The attributes are set using either ITIM derivation rules or Standard Mapping Directives depending upon the setting
     * in the username pane of the service profile.
     * 
     * @param authObj This is an object resulting of a user authentication.
     * @param personDN The DN of the person.
     * @param serviceDN The DN of the service policy.
     *  
     * @return A set of initialized account attributes.
     * @throws com.ibm.itim.apps.ApplicationException
     */
    public Collection createDefaultParameters( AuthenticationObject authObj, DistinguishedName personDN, 
    											DistinguishedName serviceDN )
    throws  RemoteException,
            com.ibm.itim.apps.ApplicationException;
    
	/**
	 * Method to check the password compliance. 
	 * 
	 * @param authenticationObject AuthenticationObject
	 * @param password String
	 * @param userDN  DistinguishedName
	 * @param serviceName String
	 * @param policyDN DistinguishedName
	 * 
	 * @return status of the password compliance.
	 * 
	 * @throws ApplicationException
	 * @throws RemoteException
	 */
    public Response isPasswordCompliant(AuthenticationObject authenticationObject, String password, 
								DistinguishedName userDN, String serviceName, DistinguishedName policyDN ) 
    	throws RemoteException, com.ibm.itim.apps.ApplicationException;	
    
    /**
     * Gets the list of service policy DN's needed as prerequisite to the policy indicated
     * by <code>policyDN</code>.
     *  
     * @param authObj This is an object resulting of a user authentication.
     * @param personDN The DN of the person for which we're requesting the policies
     * which are needed as prerequisite.
     * @param policyDN The DN of the policy.
     * @return The list of service policy DN's needed as prerequisite.
     * @throws ApplicationException
     */    
    public Collection getPrerequisites( AuthenticationObject authObj, DistinguishedName personDN,
    									DistinguishedName policyDN )
    	throws RemoteException, com.ibm.itim.apps.ApplicationException;
    
	/**
	 * This method checks whether deleting these accounts would
	 * leave some users without accounts.
	 *  
	 * @param auth Authentication object for caller's identity
	 * @param accountDNs The accounts to be checked
	 * 
	 * @return A collection of person DNs who would be without an account if 
	 * these accounts were deleted.
	 * 
	 * @throws ApplicationException	Error occurs during look up user DN
	 */
    public Collection checkLastAccountByEntitlement(AuthenticationObject auth,
			Collection accountDNs) throws RemoteException,
			ApplicationException;
    
	/**
	 * this method checks whether modifying or removing the accounts will break those users
	 * who won't have required access because of the modifications
	 * @param auth Authentication object for caller's identity
	 * @param accountDNs The accounts to be checked
	 * @param userFilter
	 * 
	 * @return A collection of person DNs who will break their requisite access after this modification.
	 * 
	 * @throws ApplicationException	Error occurs during look up user DN
	 */
    public Collection checkAccountAccess( AuthenticationObject auth,
							Object accountDNs[], String userFilter ) 
	throws RemoteException,	ApplicationException, EnRoleManagerException;
    
	/**
	 * This method checks which of the account profiles will cause a compliance issue for the 
	 * associated user.
	 *  
	 * @param auth Authentication object for caller's identity
	 * @param accountDNs The accounts to be checked
	 * 
	 * @return A collection of 'AccountProfileComplianceCheckResult' objects which contain information for
	 * profiles that have violation issue(s), otherwise it will be null 
	 * 
	 * @throws ApplicationException	Error occurs during look up user DN
	 * @throws AppProcessingException 
	 */      
    public Collection checkAccountsAreCompliant(AuthenticationObject auth, Collection accountDNs)
	throws AppProcessingException, ApplicationException, RemoteException;
    
 	 /**
 	 * this method confirm each DN in given collection is an account, and return the collection of authorized
     * account DNs for a given tenant
 	 * @param authObj Authentication object
 	 * @param dnsToCheck Collection of DNs to be checked
 	 * @return a Collection of DirectoryObjects corresponding to the authorized account DNs
 	 * @throws ApplicationException	Error occurs during looking for account DirectoryObject
 	 */
     public Collection getAuthorizedAccountDirectoryObjects(AuthenticationObject  authObj, Collection dnsToCheck) throws RemoteException, ApplicationException;
 	
     /**
     * searches orphan accounts with given filter
     * @param authObj Authentication object
     * @param orgDN distinguishedName of the organization context
     * @param filter the filter string
     * @param locale locale for the filters
     * @return Collection of SearchResultEntry containing the search result of the orphan accounts
     * @throws RemoteException
     * @throws ApplicationException
     * @throws AuthorizationException
     */
    public Collection searchOrphanAccountsByFilter(AuthenticationObject authObj,  DistinguishedName orgDN, String filter, Locale locale)
    throws RemoteException, ApplicationException, AuthorizationException;
    
    /**
	 * Tests password requirement on Accounts restore
	 * @param authObj Authentication object
	 * @param accountDNs : Collection of DistinguishedName objects.
	 * @return true : If password is required
	 * 	   false : If password is NOT required.
	 * @throws RemoteException
	 */
	public boolean isPwdRequiredOnRestore(AuthenticationObject authObj, Collection accountDNs) throws RemoteException, AuthorizationException,
        ApplicationException;
    

    /**
     *  Gets the account compliance issues 
     * @param authentication the authentication object
     * @param accountDN the distinguishedName of the account
     * @return Collection of IssueDigest objects
     * @throws RemoteException
     * @throws AuthorizationException
     * @throws ApplicationException 
     */
	public Collection getComplianceIssues(AuthenticationObject authentication, DistinguishedName accountDN) throws RemoteException, AuthorizationException,
    ApplicationException;
	
    /**
     *  Resolve the account compliance issues 
     * @param authentication the authentication object
     * @param accountDN the distinguishedName of the account
     * @param issues the issues to resolve
     * @return long audit event id
     * @throws RemoteException
     * @throws AuthorizationException
     * @throws ApplicationException 
     */
    public long resolveComplianceIssues(AuthenticationObject authentication, DistinguishedName accountDN, Collection issues)
            throws RemoteException, AuthorizationException, ApplicationException;

 
    /**
     * a combined method for checking if the services for the given policy associations are password
     * synchronized and whether a password is available for password synch services.
     * 
     * @param authentication object
     * @param userDN
     * 
     * @return true - if user has a password value for any of the password synch services otherwise false
     */
    public boolean isSynchPasswordExist(AuthenticationObject authentication, DistinguishedName userDN) 
				throws RemoteException, ApplicationException;
    

       

	/**
	 * Checks one candidate password for the user against a single policy, unlike the overload
	 * below, which takes a collection of accounts. The DN arguments identify whose synchronized
	 * password and which policy apply. It returns a plain boolean with no failure detail; callers
	 * that need reasons must use isPasswordCompliant, which returns a Response.
	 */
	public boolean validateSynchPassword(AuthenticationObject authentication,
			String password, DistinguishedName userDN, DistinguishedName policyDN) throws RemoteException, ApplicationException;
    

	/**
     * validate password for all the password synch accounts of a user, that includes 1. the password has not
     *  expired for the account and 2. the password matches a data password stored in ITIM.
     * 
     * @param authentication object
     * 
     * @return true - if password is valid, false otherwise.
     * @throws ApplicationException
     * @throws RemoteException
     * 
     */  
   public boolean validateSynchPassword(AuthenticationObject authentication, Collection accounts)
   throws RemoteException, ApplicationException;
           
   /**
    * Evaluates attribute values for an account that may not exist yet, for the given person under
    * the given policy, and returns a Compliance value. isAccountCompliant takes the same arguments
    * but wraps its result in a Response. Nothing is written, so it can be called freely before
    * createAccount or update to preview violations.
    */
   public Compliance checkAccountCompliance(AuthenticationObject auth,
       DistinguishedName personDN, DistinguishedName policyDN, AttributeValues acctAttrs ) 
       throws RemoteException, AuthorizationException, ApplicationException;

    
    /**
	 * Claims an unmatched account in ITIM for the user. <br>
	 * If the user requests new account to be provisioned then in addition to
	 * claiming an unmatched existing account,<br>
	 * a new account for the user should be provisioned by the managed resource
	 * i.e., its status will be set to "Pending".<br> 
	 * If there is an existing unmatched account then the request for new
	 * account is not fulfilled. <br>
	 * If the account is already claimed for the caller in question, then no
	 * action should be taken. <br> If account is already claimed by another
	 * user, exception should be thrown.<br> An asynchronous job is returned to
	 * the caller, which is scheduled to run immediately.
	 * 
	 * @param authObj -
	 *            Authentication object
	 * @param accountToBeClaimedDN
	 *            - Account that needs to be claimed.
	 * @param profileName
	 *            - The policy that is to be used to assign identity.
	 * @return Id of the claim request. (Asynchronously run immediately as a
	 *         job)
	 * @throws RemoteException,
	 *             AuthorizationException, ApplicationException
	 */
	public long selfClaim(AuthenticationObject authObj, DistinguishedName accountToBeClaimedDN,
							String profileName) 
							throws RemoteException, AuthorizationException, ApplicationException;

	/**
	 * Gets a list of service profile names for self claim.
	 * @param authObj Authentication object
	 * @return The list of account profile names.
	 * @throws RemoteException
	 * @throws ApplicationException
	 */
    public Collection getServiceProfileNamesForSelfClaim(AuthenticationObject authObj)
    throws RemoteException, ApplicationException;

	/**
     * Tests password requirement on Accounts Restore
     * @param authObj - Authentication object
     * @param accountDNs - The accounts to be restored
     * @return - true if password is required to restore the accounts.
     * @throws ApplicationException
     */
    public boolean isPwdRequiredOnAcctRestore(AuthenticationObject authObj, Collection accountDNs) throws RemoteException, ApplicationException;
    
  }
