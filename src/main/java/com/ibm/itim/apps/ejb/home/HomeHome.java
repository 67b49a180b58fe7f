package com.ibm.itim.apps.ejb.home;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the Home service. The following code is an example how to
 * obtain the Home instance: <br>
 * <code><pre> 
 * final HomeHome  homeHome =
 * 		 		(HomeHome)  new javax.naming.InitialContext().lookup(HomeHome.NAME) ; 
 *  		 		
 * final Home home = homeHome.create(); 
 * </pre></code>
 * 
 *  
 */
public interface HomeHome extends EJBHome
{

    /**
     * The NAME represents the JNDI-name of this Home-object.
     */
    static final String NAME = "enroleejb.HomeHome";

    /**
     * Creates a Home.
     * 
     * @return the Home
     * @throws RemoteException
     * @throws CreateException
     */
    Home create() throws RemoteException, CreateException;
}
