/*
 * EJB home from which clients get the adhoc synchronization schedule manager bean through
 * create().
 */
package com.ibm.itim.apps.ejb.adhocreport.synchronization;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AdhocSynchronizationScheduleManagerHome extends EJBHome {
    /**
     * Fixed name of this home, distinct from the AdhocSynchronizationManagerHome name.
     */
    final static String NAME = "wf_ejb.enroleejb.AdhocSynchronizationScheduleManagerHome";

    /**
     * Create method for the scedule manager EJB
     * @return AdhocSynchronizationScheduleManager
     */
    public AdhocSynchronizationScheduleManager create() throws CreateException, RemoteException;
}
