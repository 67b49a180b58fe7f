package com.ibm.itim.scheduling;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The Scheduler Home interface allows the creation of a scheduler.
 */
public interface SchedulerHome extends EJBHome
{
    // The name used to bind a  Scheduler EJB in the EJB namespace.
    public final static String NAME = "wf_ejb.enroleejb.SchedulerHome";

    /**
     * This method creates a Scheduler EJB
     * 
     * @return the newly created Scheduler
     * 
     * @exception CreateException
     *                thrown if the create fails on this Bean
     * @exception RemoteException
     *                thrown for all other errors
     */
    Scheduler create() throws CreateException, RemoteException;
}
