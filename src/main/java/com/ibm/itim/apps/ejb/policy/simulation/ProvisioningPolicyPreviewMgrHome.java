/*
 * Home interface through which clients obtain a new provisioning policy preview manager session.
 */
package com.ibm.itim.apps.ejb.policy.simulation;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ProvisioningPolicyPreviewMgrHome extends EJBHome {
    public ProvisioningPolicyPreviewMgr create() throws CreateException, RemoteException;
}
