package com.ibm.itim.apps.ejb.policy;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The home interface for the PrivilegeRuleManager session bean
 * @see com.ibm.itim.apps.ejb.policy.PrivilegeRuleManagerBean
 */
public interface PrivilegeRuleManagerHome extends EJBHome {


    /**
     * create() method
     *
     *
     * @exception javax.ejb.CreateException
     * @exception java.rmi.RemoteException
     */
    public PrivilegeRuleManager create() throws CreateException,
            RemoteException;

}
