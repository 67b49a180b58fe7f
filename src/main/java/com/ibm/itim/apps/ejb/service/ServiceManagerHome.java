package com.ibm.itim.apps.ejb.service;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for the entry point into {@link com.ibm.itim.apps.ejb.service.ServiceManager} 
 * for managing services in ITIM.
 */
public interface ServiceManagerHome extends EJBHome {
    /**
     * The JNDI name for the EJB.  
     */
    public static final String NAME = "enroleejb.ServiceManagerHome";
    
    /** 
     * Creates the ServiceManager
     * @return ServiceManager The ServiceManager
     * @exception RemoteException                           Exception on remote call.
     * @exception CreateException                           Exception on creating EJB object.
     */
    ServiceManager create() throws RemoteException, CreateException;
}
