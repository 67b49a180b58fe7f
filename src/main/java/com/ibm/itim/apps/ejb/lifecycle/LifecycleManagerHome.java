package com.ibm.itim.apps.ejb.lifecycle;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of an application EJB
 */

public interface LifecycleManagerHome extends EJBHome  {


    /**
     * Lookup name for this home; it follows the same "enroleejb." prefix pattern as the other
     * manager homes, so a change here must match wherever the name is resolved.
     */
    public static final String NAME = "enroleejb.LifecycleManagerHome";

    /**
     * create an instance of lifecycle manager object.
     */
    LifecycleManager create()
    throws CreateException, RemoteException;
}
