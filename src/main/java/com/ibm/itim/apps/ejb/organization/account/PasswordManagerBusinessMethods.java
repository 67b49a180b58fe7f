/*
 * Declares the business operations of the password manager bean: listing accounts, reading and
 * combining password rules, validating and generating passwords, and submitting password changes,
 * resets and synchronizations. PasswordManager extends this interface together with EJBObject,
 * which is why every method here declares RemoteException. Most methods take an
 * AuthenticationObject first. getPasswordRules, both changeExpiredPassword overloads and
 * getChangePasswordAccounts take only strings instead.
 */
package com.ibm.itim.apps.ejb.organization.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ITIMFailedLoginException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.identity.InvalidPasswordException;
import com.ibm.itim.apps.provisioning.PasswordRuleException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.Response;
import com.ibm.passwordrules.standard.PasswordRulesInfo;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Business methods of the password manager session EJB.
 */
public interface PasswordManagerBusinessMethods {

	public Response getAccountListData(AuthenticationObject authenticationObject, DistinguishedName organizationContainerDN, Collection dataServicesObjects) throws java.rmi.RemoteException, ApplicationException;

	/**
	 * Returns a Response, while resetPassword, submitPasswordSynchronize and changeExpiredPassword
	 * return a Long.
	 */
	public Response submitPasswordChange(AuthenticationObject authenticationObject, Collection accountsToChange, Date accountEndDate, String password, Boolean includeAttributesInRequest) throws java.rmi.RemoteException, PasswordRuleException, InvalidPasswordException, ApplicationException;

	/**
	 * getCombinedPasswordRules and validatePassword both take a Collection of account objects and
	 * a primitive boolean flag, and both declare PasswordRuleException and AuthorizationException.
	 */
	public PasswordRulesInfo getCombinedPasswordRules(AuthenticationObject authenticationObject, Collection dataServicesObjectCollection, boolean isChangePwordForEntry) throws java.rmi.RemoteException, ApplicationException, PasswordRuleException, AuthorizationException;

	public PasswordRulesInfo getPasswordRules(String contextId, String ruleId) throws java.rmi.RemoteException, ApplicationException;

	public PasswordRulesInfo getPasswordRulesInfo(AuthenticationObject authenticationObject, DistinguishedName organizationContainerDN) throws java.rmi.RemoteException, ApplicationException;

	public Boolean validatePassword(AuthenticationObject authenticationObject, Collection accountDSObjects, String password, boolean changePassword) throws java.rmi.RemoteException, ApplicationException, InvalidPasswordException, PasswordRuleException, AuthorizationException;

	/**
	 * Both changeExpiredPassword overloads identify the caller by an admin agent DN, a user id and
	 * the old password instead of an AuthenticationObject. Both declare ITIMFailedLoginException
	 * and differ only by the trailing Boolean.
	 */
	public Long changeExpiredPassword(String adminAgentDN, String newPassword, String userId, String oldPassword) throws java.rmi.RemoteException, ITIMFailedLoginException, InvalidPasswordException, ApplicationException;

	public Long changeExpiredPassword(String adminAgentDN, String newPassword, String userId, String oldPassword, Boolean includeAttributesInRequest) throws java.rmi.RemoteException, ITIMFailedLoginException, InvalidPasswordException, ApplicationException;

	public Long resetPassword(AuthenticationObject authenticationObject) throws java.rmi.RemoteException, AuthorizationException, ApplicationException;

	public Long submitPasswordSynchronize(AuthenticationObject authenticationObject, DistinguishedName organizationalContainerDN, Date enableDate, String synchronizePasswordValue, Boolean includePolicyAccountAttributes) throws java.rmi.RemoteException, AuthorizationException, PasswordRuleException, InvalidPasswordException, ApplicationException;

	/**
	 * generatePassword is overloaded on its target: a single account given by DistinguishedName,
	 * or a Collection of account objects. Only the Collection form declares
	 * AuthorizationException.
	 */
	public String generatePassword(AuthenticationObject authenticationObject, DistinguishedName accountDN) throws java.rmi.RemoteException, ApplicationException, PasswordRuleException;

	public String generatePassword(AuthenticationObject aObj, Collection accountDSObject) throws java.rmi.RemoteException, PasswordRuleException, ApplicationException, AuthorizationException;

	/**
	 * generatePasswordForRestore has the same parameters and declared exceptions as the Collection
	 * form of generatePassword.
	 */
	public String generatePasswordForRestore(AuthenticationObject aObj, Collection accountDSObject) throws java.rmi.RemoteException, PasswordRuleException, ApplicationException, AuthorizationException;

	/**
	 * Takes the same strings as changeExpiredPassword except the user id, and returns a single
	 * String rather than a collection.
	 */
	public String getChangePasswordAccounts(String adminAgentDN, String newPassword, String oldPassword) throws java.rmi.RemoteException, ITIMFailedLoginException, InvalidPasswordException, ApplicationException;

	public Collection getAccounts(AuthenticationObject aObj, DistinguishedName userDN) throws java.rmi.RemoteException, ApplicationException;

	public List getResetPasswordEmailConfiguration(AuthenticationObject aObj) throws java.rmi.RemoteException, ApplicationException;
}
