package com.ibm.itim.apps;

import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * This interface specifies a factory method used for instantiating a platform context for the
 * Identity Manager.
 *
 */
public interface PlatformContextFactory {

    /**
     * Creates and returns a new instance of the PlatformContext interface.
     * 
     * @param contextID Unique ID that should be used as part of platform context ID
     * @param env platform environment
     * @return the new platform context
     * @throws RemoteException
     * @throws ApplicationException
     */
    public PlatformContext createContext(Long contextID, Hashtable env)
            throws RemoteException, ApplicationException;

}
