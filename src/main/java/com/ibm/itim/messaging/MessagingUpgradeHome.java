package com.ibm.itim.messaging;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * 
 * Home interface for the MessagingUpgrade session bean. 
 */

public interface MessagingUpgradeHome extends EJBHome {

    // Define the JNDI name of the MessagingUpgradeHome.
    public static final String NAME = "wf_ejb.enroleejb.MessagingUpgradeHome"; //$NON-NLS-1$

    /**
     * Remote creation method
     * @return 	MessagingUpgrade.
     *
     * @exception javax.ejb.CreateException
     * @exception java.rmi.RemoteException
     */
    MessagingUpgrade create() throws CreateException, RemoteException;
}
