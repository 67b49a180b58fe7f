/*
 * EJB home interface whose create() produces ReconManager session bean instances.
 */
package com.ibm.itim.apps.ejb.recon;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ReconManagerHome
    extends EJBHome
{
    public ReconManager create()
        throws CreateException, RemoteException;
}
