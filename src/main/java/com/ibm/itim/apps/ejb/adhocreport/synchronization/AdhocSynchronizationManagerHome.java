package com.ibm.itim.apps.ejb.adhocreport.synchronization;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/** The home for the <code>AdhocSynchronizationManager</code> interface.
 * 
 */
public interface AdhocSynchronizationManagerHome extends EJBHome {
	/**
	 * The name of this EJBHome.
	 */
	public static final String NAME = "wf_ejb.enroleejb.AdhocSynchronizationManagerHome"; //$NON-NLS-1$
	
    /**
     * Creates an <code>AdhocSynchronizationManager</code> object.
     * 
     * @throws CreateException if the EJB cannot be created
     * @throws RemoteException if the server cannot be contacted.
     * @return a reference to the remotable EJB interface
     */
    public AdhocSynchronizationManager create() throws CreateException, RemoteException;
}
