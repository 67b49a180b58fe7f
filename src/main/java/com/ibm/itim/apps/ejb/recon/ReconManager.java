package com.ibm.itim.apps.ejb.recon;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationAttributes;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationUnit;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Locale;

import javax.ejb.EJBObject;

public interface ReconManager extends EJBObject{
	//	Return a collection of ReconUnit objects that corresponds to the services 
	public Collection getReconUnits(AuthenticationObject authenticationObject, String tenantName) throws RemoteException,ApplicationException, AuthorizationException;

	//	Set the schedule information for reconcilation units
	public void setReconUnits(AuthenticationObject authenticationObject, String tenantName,
			Collection reconUnits) throws RemoteException, ApplicationException,
			AuthorizationException, RemoteServicesException, EnroleAuthorizationException;

	/**
	 * Runs reconciliation for one unit, which is unlike setReconUnits, which stores schedules for
	 * a whole collection.
	 */
	public void runRecon(AuthenticationObject authenticationObject, String tenantName,
			ReconciliationUnit reconUnit) throws RemoteException, ApplicationException,
			EnroleAuthorizationException, AuthorizationException, RemoteServicesException;

	/**
	 * The prefix and locale are passed straight through. The result is a single String, not a
	 * collection.
	 */
	public String getOrphanedAccountDetail(AuthenticationObject ae, String prefix, Locale locale)
	throws AppProcessingException, AuthorizationException, RemoteException, ApplicationException;

	/**
	 * This setter takes a ServiceReconParams, but the getter returns a Service. The two types are
	 * different, so a value read cannot be passed back in as it is.
	 */
	public void setServiceReconParams(AuthenticationObject ae, String tenantName,
			ServiceReconParams reconParams) throws AppProcessingException, AuthorizationException,
	RemoteException, ApplicationException;

	/**
	 * AuthorizationException is not declared here, although it is declared by the matching setter.
	 */
	public Service getServiceReconParams(AuthenticationObject ae, String tenantName) throws AppProcessingException,
	RemoteException, ApplicationException;	

	/**
	 * Check if the filter is supported for the service specified by the DN.
	 * 
	 * @param service
	 *            the dn string of the service
	 * @return true if the filter is supported, otherwise false.
	 */
	public boolean isFilterSupported(AuthenticationObject authenticationObject, String service)
	throws RemoteException, ApplicationException, AuthorizationException,
	AppProcessingException;

	/**
	 * Get all attribute names that could be selected to import into ITIM OBs.
	 * 
	 * @param authenticationObject
	 *            the authentication information to use to connect to enRole.
	 * @param serviceName
	 *            the name of the enRole resource to get account.
	 * @return the collection of the attribute names.
	 */
	public ReconciliationAttributes getAvailableReconciliationAttributes(
			AuthenticationObject authenticationObject, DistinguishedName serviceName)
	throws RemoteException, ApplicationException, AuthorizationException,
	AppProcessingException;
}
