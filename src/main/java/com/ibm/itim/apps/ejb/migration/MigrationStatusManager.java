package com.ibm.itim.apps.ejb.migration;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface for reading and removing the stored progress of a migration process, keyed by
 * the process ID carried in MigrationProcessInfo.
 */
public interface MigrationStatusManager extends EJBObject
{
    /**
     * get current associated migration operation status
     * 
     * @param singedToken authenticate signature object
     * @param info migration process info
     * @return MigrationProcessInfo
     * @exception RemoteException
     * @exception AuthorizationException
     * @exception ApplicationException
     */
    public MigrationProcessInfo getStatus( AuthenticationObject singedToken, MigrationProcessInfo info )
            throws RemoteException, AuthorizationException, ApplicationException;

    /**
     * delete associated migration operation status
     * 
     * @param singedToken authenticate signature object
     * @param info migration process info
     * @exception RemoteException
     * @exception AuthorizationException
     * @exception ApplicationException
     */

    public void delete( AuthenticationObject singedToken, MigrationProcessInfo info ) throws RemoteException,
            AuthorizationException, ApplicationException;

    /**
     * Test only
     * 
     * @exception RemoteException
     * @exception ApplicationException
     */
    public void test() throws RemoteException, ApplicationException;
}
