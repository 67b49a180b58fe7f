/*
 * Remote EJB interface for reading and changing privilege rules, where each call takes an
 * AuthenticationObject for the caller. Lookups return one PrivilegeRule or a Map, and writes pass
 * whole rule objects.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.PrivilegeRule;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

public interface PrivilegeRuleManager extends EJBObject
{
	public Map getAll( AuthenticationObject ao )
		throws RemoteException, ApplicationException;

	/**
	 * Looks up one rule from a DN string; unlike getAll and getByService, it also declares
	 * AuthorizationException.
	 */
	public PrivilegeRule getByName( AuthenticationObject ao, String dn )
		throws RemoteException, AuthorizationException, ApplicationException;
		
	public Map getByService( AuthenticationObject ao, String dn )
		throws RemoteException, ApplicationException;

	public void addRule( AuthenticationObject ao, PrivilegeRule pr )
		throws RemoteException, AuthorizationException, ApplicationException;

	public void modifyRule( AuthenticationObject ao, PrivilegeRule pr )
		throws RemoteException, AuthorizationException, ApplicationException;
	
	/**
	 * This overload takes and returns a PrivilegeRuleInfo and declares
	 * EnroleAuthorizationException instead of AuthorizationException.
	 */
	public PrivilegeRuleInfo modifyRule( AuthenticationObject ao,
		PrivilegeRuleInfo pri ) throws
		RemoteException, ApplicationException, EnroleAuthorizationException;

	/**
	 * Removal names the rule by its DistinguishedName rather than by a rule object.
	 */
	public void removeRule( AuthenticationObject ao, DistinguishedName dn )
		throws RemoteException, AuthorizationException, ApplicationException;

}
