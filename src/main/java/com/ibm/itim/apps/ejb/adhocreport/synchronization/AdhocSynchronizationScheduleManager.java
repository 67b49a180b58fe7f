package com.ibm.itim.apps.ejb.adhocreport.synchronization;

import com.ibm.itim.adhocreport.synchronization.AdhocSynchronizationUnit;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

/**
 * Remote interface for scheduling synchronization, reading its status and history. The status
 * strings must match those in SynchronizationConstants and SynchronizationStatus.
 */
public interface AdhocSynchronizationScheduleManager extends EJBObject{

    //Strings used to define the synchronization status
    public final static String SYNCHRONIZATION_STARTED = "Started";
    /**
     * The same literal values are repeated in SynchronizationConstants, so a change must be made
     * in both places.
     */
    public final static String SYNCHRONIZATION_SUCCESS = "Success";
    public final static String SYNCHRONIZATION_FAILURE = "Failure";
    public final static String SYNCHRONIZATION_ABORTED = "Aborted";
    /**
     * Passed as syncStatus to request history entries of every status.
     */
    public final static String ALL_SYNCHRONIZATION_STATUS = "ALL";
    
    //Constants to define history retrieval settings
    public final static int COMPLETE_HISTORY = -1;

    /**
     * Returns the schedules for synchronizing the adhoc reporting data
     * @return A Collection of the synchronization schedules
     */
    public Collection getSynchronizationSchedules(AuthenticationObject authObject) throws RemoteException, ApplicationException;
    
    
    /**
     * Sets the synchronization schedule and the units which must not be synchronized
     * @param schedules List of schedules
     * @param excludedSyncUnits List of synchronization units which must not be synched scheduled synchronization
     */
    public void setSynchronizationSchedules(AuthenticationObject authObject,
                                              Collection schedules, Collection excludedSyncUnits)
    throws RemoteException, ApplicationException;
    
   
    /**
     * Returns the synchronization status
     */
    public SynchronizationStatus getSynchronizationStatus(AuthenticationObject authObject) 
                                         throws RemoteException, ApplicationException;
    
    /**
     * Initiates or schedules an on demand synchronization
     * @param unit The synchronization unit to be synchronized
     */
    public void scheduleImmediateSynchronization(AuthenticationObject authObject, AdhocSynchronizationUnit unit) 
           	                                      					throws RemoteException, ApplicationException;
    
    /**
     * Returns the history of synchronizations. Each element in the returned Collection is of type SynchronizationInfo
     * @param maxEntries Maximum number of entries in the history to be displayed. Use COMPLETE_HISTORY to return all entries
     * @return Returns the Collection of SynchronizationInfo objects
     */
    public Collection getSynchronizationHistory(AuthenticationObject authObject,
    		int maxEntries, String syncStatus) throws RemoteException, ApplicationException;
}
