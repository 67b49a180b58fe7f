package com.ibm.itim.apps.ejb.account;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/** 
 * Home interface of the AccountManager.  
 * 
 */
public interface AccountManagerHome extends EJBHome
{

    /**
     * The NAME represents the JNDI-name of this Home-object.
     */
    static final String NAME = "enroleejb.AccountManagerHome";    

    /**
     * Creates an AccountManager.
     * 
     * @return the AccountManager
     * @throws CreateException
     * @throws RemoteException
     */
    AccountManager create() throws CreateException, RemoteException;
}
