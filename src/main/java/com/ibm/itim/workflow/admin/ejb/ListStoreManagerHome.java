/*
 * Home interface that creates ListStoreManager beans.
 */
package com.ibm.itim.workflow.admin.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ListStoreManagerHome extends EJBHome {
	/**
	 * JNDI name of "ListStoreManager" EJB.
	 */
	public static final String NAME = "wf_ejb.enroleejb.ListStoreManagerHome";

	/**
	 * The dataId passed here reaches the bean's ejbCreate, which builds the ListStore that later
	 * removals act on.
	 */
	public ListStoreManager create(long dataId) throws CreateException,
			RemoteException;
}
