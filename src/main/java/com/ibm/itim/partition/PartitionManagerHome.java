package com.ibm.itim.partition;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The partition manager home interface, should be used to look up the
 * partition manager.
 * </p>
 * 
 *  
 */
public interface PartitionManagerHome extends EJBHome {

	/**
	 * Returns the remote view; in-JVM EJBs use PartitionManagerLocalHome instead.
	 */
	public PartitionManager create() 
	throws CreateException, RemoteException;
	
}
