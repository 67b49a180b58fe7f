package com.ibm.itim.apps.ejb.adhocreport.synchronization;

import com.ibm.itim.adhocreport.synchronization.AdhocSynchronizationUnit;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

/**
 * {@link AdhocSynchronizationManager} provides methods to perform
 * Adhoc Reporting Synchronization with ITIM data.
 * 
 */
public interface AdhocSynchronizationManager extends EJBObject {
    /**
     * Checks whether Synchronization is in progress or not.
     * @return true if synchronization is in progress, else false.
     */
    public boolean isSynchronizationInProgress() throws RemoteException, ApplicationException;
    
    /**
     * Grabs the lock on AdhocSynchronizationLock table 
     * Perform this before sync operation is to be performed.
     * @param ownerDN dn of the owner of the lock
     * @param lock the synchronization unit to lock
     * @param owner information about owner of the lock e.g. ON PERSON REPORT
     * @param ownerID it represents dn of the owner as specifed by the CTD.
     * @return Value for AdhocSynchronizationLock.ID
     * @throws RemoteException if remote invocation fails
     * @throws ApplicationException if anything goes wrong.
     */
    public long acquireLock(String createInsertSqlString, DistinguishedName ownerDN, AdhocSynchronizationUnit lock, String owner, String ownerID) throws RemoteException, ApplicationException;
    
    /**
     * Releases the lock held under the given lockId and ownerId. 
     * Always call it within finally block.
     * @throws RemoteException if remote invocation fails
     * @throws ApplicationException if anything goes wrong.
     */
    public void releaseLock(long lockId, AdhocSynchronizationUnit lock, String updateSqlString, String ownerId) throws RemoteException, ApplicationException;
    
    /**
     * Checks if any data has changed & if changed performs the sycnronization
     * for the given synchronization unit.
     * @param inOwnerDN dn of the owner who want to perform synchronization
     * @param inOwnerID id of the owner who want to perform synchronization
     * @param rootEntityToSyncDn dn of the root entity to synchronize
     * @param aSynchronizationUnit the sycnhronization unit to work with
     * @param lockId valid AdhocSyncronizationLock.ID to which this owner has laid claim 
     * @throws RemoteException if remote invocation fails
     * @throws ApplicationException if anything goes wrong.
     */
    public void synchronizeData(DistinguishedName inOwnerDN,
                                String inOwnerID, 
                                DistinguishedName rootEntityToSyncDn, 
                                AdhocSynchronizationUnit aSynchronizationUnit, 
                                long lockId) 
    throws RemoteException, ApplicationException;
    
    /**
     * Fetches the synchronization history subjected to the max entries to be retrieved and 
     * the synchronization status.
     * @param maxEntries number of records to retireve
     * @param syncStatus can be Started, Success, Failure, Aborted or ALL 
     * @return SynchronizationInfo collection representing history.
     * @throws RemoteException if remote invocation fails
     * @throws ApplicationException if anything goes wrong.
     */
    public java.util.Collection getSynchronizationHistory(int maxEntries, java.lang.String syncStatus) throws RemoteException, ApplicationException;
}
