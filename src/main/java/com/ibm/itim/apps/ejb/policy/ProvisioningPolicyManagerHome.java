package com.ibm.itim.apps.ejb.policy;

import java.rmi.RemoteException;
import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the provisioning policy manager session bean.
 */
public interface ProvisioningPolicyManagerHome extends EJBHome {

	/**
	 * Returns a remote reference, and every method on it declares RemoteException.
	 */
	public ProvisioningPolicyManager create() throws RemoteException, CreateException;
}
