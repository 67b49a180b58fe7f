/*
 * Declares the remote operations on provisioning policies. These cover reading and listing
 * policies; adding, modifying and deleting them; saving, committing and removing drafts; enforcing
 * a policy; previewing the effect of activation, deactivation or change; and finding and
 * correcting compliance issues. Every method takes an AuthenticationObject first and declares
 * RemoteException, as EJBObject remote methods must. Several operations come in pairs that differ
 * by argument type: addPolicy and modifyPolicy accept either of two ProvisioningPolicy classes,
 * and deletePolicy takes either a DistinguishedName with a Collection or strings with a String
 * array.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.exception.AppProcessingException;
import java.rmi.RemoteException;
import javax.ejb.EJBObject;

/**
 * Remote interface for managing provisioning policies.
 */
public interface ProvisioningPolicyManager extends EJBObject {

	/**
	 * Beyond RemoteException and ApplicationException, this lookup also declares
	 * AuthorizationException and AppProcessingException, as getAccountProfileName and
	 * getAllAttributesOfServiceProfile do.
	 */
	public com.ibm.itim.dataservices.model.policy.ProvisioningPolicy getProvisioningPolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, String a1, String a2) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException;

	/**
	 * getComplianceAccount and getComplianceIssues take a long rather than a DN and declare
	 * AuthorizationException; both correctComplianceIssues overloads also take a long in that
	 * position.
	 */
	public com.ibm.itim.dataservices.model.domain.Account getComplianceAccount(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, long a1) throws com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException;

	/**
	 * Returns a primitive boolean, so there is no null answer, and failures reach the caller only
	 * as the declared exceptions.
	 */
	public boolean isDraftSameAsOriginal(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy pp, com.ibm.itim.dataservices.model.DistinguishedName a1) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException;

	public boolean isOperationAllowed(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, String a1, String a2) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException;

	public void enforceEntirePolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.CompoundDN a1, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy a2, java.util.Date a3) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException;

	/**
	 * The draft methods saveDraftPolicy, commitDraftPolicy, removeDraftPolicy, hasDraft,
	 * isDraftSameAsOriginal and isAssociatedDraftsIncluded all declare AppProcessingException.
	 * Saving and removing a draft take a CompoundDN plus a DistinguishedName, while
	 * commitDraftPolicy takes a DistinguishedName, the policy and a Date.
	 */
	public void saveDraftPolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.CompoundDN cdn, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy pp, com.ibm.itim.dataservices.model.DistinguishedName dn) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException;

	public void commitDraftPolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy pp, java.util.Date a2) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException;

	public void removeDraftPolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.CompoundDN cdn, com.ibm.itim.dataservices.model.DistinguishedName dn) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException;

	public boolean hasDraft(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy pp) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException;

	/**
	 * getAccountProfileName and getPasswordAttribute each map one String to a String. Only
	 * getAccountProfileName declares AuthorizationException and AppProcessingException.
	 */
	public String getAccountProfileName(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, String a1) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException;

	public String getPasswordAttribute(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, String a1) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException;

	/**
	 * Combines saving and enforcing in a single call; unlike enforceEntirePolicy, it takes no
	 * Date.
	 */
	public void saveAndEnforceEntirePolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.CompoundDN cdn, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy pp) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException;

	/**
	 * The two findPoliciesForMembership overloads differ only by taking one or two
	 * DistinguishedName values before the Membership.
	 */
	public java.util.Collection findPoliciesForMembership(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, com.ibm.itim.dataservices.model.DistinguishedName a2, com.ibm.itim.dataservices.model.policy.Membership m) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException;

	public java.util.Collection findPoliciesForMembership(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, com.ibm.itim.dataservices.model.policy.Membership m) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException;

	public boolean isAssociatedDraftsIncluded(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, java.util.Collection a1) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException;

	public java.util.Collection getAllAttributesOfServiceProfile(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, String a1) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException;

	/**
	 * Lists policies by a DistinguishedName and a String and, unlike the lookup methods above it,
	 * declares no AuthorizationException.
	 */
	public java.util.Collection getProvisioningPolicies(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, String a2) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException;

	/**
	 * Each test method returns a Collection and declares AuthorizationException and
	 * AppProcessingException but not ApplicationException. The activation test is overloaded to
	 * take either a DistinguishedName alone or a ProvisioningPolicy with a DistinguishedName.
	 */
	public java.util.Collection testPolicyActivation(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1) throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException;

	public java.util.Collection testPolicyActivation(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy pp, com.ibm.itim.dataservices.model.DistinguishedName dn) throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException;

	public java.util.Collection testPolicyChange(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy pp) throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException;

	public java.util.Collection testPolicyDeActivation(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1) throws java.rmi.RemoteException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException;

	public java.util.List getComplianceIssues(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, long a1) throws com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException;

	/**
	 * Returns a Map built from two DistinguishedName arguments, and declares
	 * AppProcessingException alongside the usual pair.
	 */
	public java.util.Map getAttributeRightsForView(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, com.ibm.itim.dataservices.model.DistinguishedName a2) throws com.ibm.itim.apps.exception.AppProcessingException, java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException;

	/**
	 * addPolicy and modifyPolicy each have one overload for
	 * com.ibm.itim.dataservices.model.policy.ProvisioningPolicy and one for
	 * com.ibm.itim.apps.policy.ProvisioningPolicy. Java picks the overload at compile time from
	 * the declared type of the argument, and all four return a long.
	 */
	public long addPolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy pp, java.util.Date a2) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException;

	public long addPolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, com.ibm.itim.apps.policy.ProvisioningPolicy pp, java.util.Date a2) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException;

	public long modifyPolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy pp, java.util.Date a2) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException;

	public long modifyPolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, com.ibm.itim.apps.policy.ProvisioningPolicy pp, java.util.Date a2) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException;

	/**
	 * The second correctComplianceIssues overload adds a Map argument and declares only
	 * RemoteException and ApplicationException, without AuthorizationException.
	 */
	public long correctComplianceIssues(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, long a1, String a2) throws com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException;

	public long correctComplianceIssues(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, long a1, String a2, java.util.Map m) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException;

	/**
	 * The two deletePolicy overloads differ in form and result. This one takes a DistinguishedName
	 * and a Collection of policy names and returns a long; the next takes strings and a String
	 * array and returns void. Both end with a Date and a boolean.
	 */
	public long deletePolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, com.ibm.itim.dataservices.model.DistinguishedName a1, java.util.Collection policyNames, java.util.Date a2, boolean f) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException;

	public void deletePolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject ao, String a1, String a2, String[] a3, java.util.Date a4, boolean fall) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException;
}
