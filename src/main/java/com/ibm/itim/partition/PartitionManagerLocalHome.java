package com.ibm.itim.partition;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home for the partition manager, used by in-JVM callers to obtain PartitionManagerLocal.
 */
public interface PartitionManagerLocalHome extends EJBLocalHome {

	/** Defines the local home JNDI name for the partition manager session bean. */
	public final static String PARTITION_MANAGER_LOCAL_HOME = "java:comp/env/ejb/PartitionManagerLocalHome";
	  
	public PartitionManagerLocal create() 
	throws CreateException;
	
}
