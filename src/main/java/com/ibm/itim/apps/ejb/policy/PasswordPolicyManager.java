/*
 * Defines the remote EJB interface for managing password policies. Every method takes the caller's
 * AuthenticationObject first, followed by the container, policy, name, rules or tenant and service
 * it acts on. Add, modify, delete and get work on PasswordPolicy objects. The check methods and
 * the attribute-rights queries take tenant and service names.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.policy.PasswordPolicy;
import com.ibm.passwordrules.IterationsExceededException;
import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * PasswordPolicyManager interface manages password policies.
 */

public interface PasswordPolicyManager extends EJBObject {

	/**
	 * The new policy is placed under the given CompoundDN container.
	 */
	public void addPolicy(AuthenticationObject signedToken, 
		CompoundDN containerDN, PasswordPolicy policy) 
		throws AuthorizationException, AppProcessingException, 
			   RemoteException, ApplicationException;

	public void checkAddAccess(AuthenticationObject signedToken,
		String tenantName, String serviceName) 
		throws AppProcessingException, RemoteException, ApplicationException;

	public void modifyPolicy(AuthenticationObject signedToken, 
		PasswordPolicy policy) 
		throws AuthorizationException, AppProcessingException, 
			   RemoteException, ApplicationException;

	/**
	 * A policy is identified here by name alone, whereas modifyPolicy takes the whole
	 * PasswordPolicy.
	 */
	public void deletePolicy(AuthenticationObject signedToken, String name) 
		throws AuthorizationException, AppProcessingException, 
			   RemoteException, ApplicationException;

	public PasswordPolicy getPasswordPolicy(AuthenticationObject signedToken, 
		String policyName)
		throws AuthorizationException, AppProcessingException,
			   RemoteException, ApplicationException;

	/**
	 * Besides authorization and processing errors, this can raise IterationsExceededException from
	 * the password rules library.
	 */
	public void checkPasswordRulesWellFormed(AuthenticationObject signedToken,
		PasswordRulesInfo rules) 
		throws IterationsExceededException, AuthorizationException, 
			   AppProcessingException, RemoteException, ApplicationException;

	public Map getAttributeRightsToAdd(AuthenticationObject signedToken,
		String tenant, String serviceName) 
		throws AppProcessingException, RemoteException, ApplicationException;
	
	/**
	 * Unlike getAttributeRightsToAdd, this variant takes no tenant, only the service name.
	 */
	public Map getAttributeRightsToModify(AuthenticationObject signedToken, 
		String serviceName) 
		throws AppProcessingException, RemoteException, ApplicationException;
}
