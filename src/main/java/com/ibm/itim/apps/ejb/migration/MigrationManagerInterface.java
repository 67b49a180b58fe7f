package com.ibm.itim.apps.ejb.migration;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.messaging.MessageReceiver;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;

/**
 * Business methods of the migration manager; each takes the caller's authentication object, and
 * the interface also acts as a message receiver so queued operations can be delivered to the bean.
 */
public interface MigrationManagerInterface extends MessageReceiver {

	/**
	 * Starts an import, export or difference operation described by params and returns the process
	 * info.
	 */
	public MigrationProcessInfo submitOperation(AuthenticationObject authObj, final MigrationOperationParameters params) throws RemoteException,
			ApplicationException;

	/**
	 * Cancels the operation that is currently running and returns its process info.
	 */
	public MigrationProcessInfo cancelOperation(AuthenticationObject authObj) throws RemoteException, ApplicationException;

	/**
	 * Returns the state of the current migration operation.
	 */
	public MigrationProcessInfo getStatus(AuthenticationObject authObj) throws RemoteException, ApplicationException;
	
	/**
	 * 
	 * @param authObj
	 * @param root the root data object.
	 * @return DataGraph containing the selected objects.
	 * @throws RemoteException
	 * @throws ApplicationException
	 */
	public DataGraph getDependencies(AuthenticationObject authObj, final DataObject root) throws RemoteException,
			ApplicationException;
	
	/**
	 * Fetch all the adoption policies.
	 * 
	 * @return List containing the policies.
	 * @throws ApplicationException
	 * @throws RemoteException
	 */
	public List getAllAdoptionPolicies(AuthenticationObject authObj) throws RemoteException, ApplicationException;
	
	
	/**
	 * Fetch all the lifecycle operations.
	 * 
	 * @return List containing the lifecycle operations.
	 * @throws ApplicationException
	 * @throws RemoteException
	 */
	public List getAllLifecycleOperations(AuthenticationObject authObj) throws RemoteException, ApplicationException;

	
	/**
	 * Fetch all the lifecycle rules.
	 * 
	 * @return List containing the lifecycle rules.
	 * @throws ApplicationException
	 * @throws RemoteException
	 */
	
	public List getAllLifecycleRules(AuthenticationObject authObj) throws RemoteException, ApplicationException;
	
	public void test() throws RemoteException, ApplicationException;
	
	/**
	 * Stores the change summary for the current operation so that getChangeSummary can return it
	 * later.
	 */
	public void setChangeSummary(AuthenticationObject authObj, final ChangeSummary changeSummary) throws RemoteException, ApplicationException;
	
	public ChangeSummary getChangeSummary(AuthenticationObject authObj) throws RemoteException, ApplicationException;

	/**
	 * The setter for the conflicts passed in by the resolution step.
	 * 
	 * @param authObj the auth object.
	 * @param conflicts the resolved conflicts.
	 * @throws RemoteException
	 * @throws ApplicationException
	 */
	public void setConflicts(AuthenticationObject authObj, final HashMap conflicts) throws RemoteException, ApplicationException;
	
	/**
	 * Clean up the store.
	 * @param authObj
	 * @param dataDescriptorId
	 * @throws RemoteException
	 */
	
	public void cleanUpStore(AuthenticationObject authObj, final long dataDescriptorId) throws RemoteException;
	

}
