/*
 * EJB home interface whose create method returns a DelegationManager remote reference or throws
 * CreateException.
 */
package com.ibm.itim.apps.ejb.user;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface DelegationManagerHome extends EJBHome {

    public DelegationManager create() throws RemoteException, CreateException;
}
