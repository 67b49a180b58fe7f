package com.ibm.tenant;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface for the ServiceInstaller enterprise bean.
 */
public interface ServiceInstaller extends EJBObject {
    /**
     * Installs a new service for this tenant.
     */
    void installService(String erTenantDN, String serviceName) throws RemoteException;


    /**
     * Returns an array of all installable services.
     */
    String[] getAllServices() throws RemoteException;

}
