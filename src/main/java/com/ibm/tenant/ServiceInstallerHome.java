package com.ibm.tenant;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for the ServiceInstaller enterprise bean.
 */
public interface ServiceInstallerHome extends EJBHome {
    /**
     * Each call creates a new bean reference. Callers do not reuse it.
     */
    ServiceInstaller create()
        throws RemoteException, CreateException;

}
