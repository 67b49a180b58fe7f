package com.ibm.itim.apps.impl;

import java.rmi.RemoteException;
import javax.ejb.EJBHome;

/**
 * Home interface of the managed object session bean.
 */
public interface ManagedObjectImplHome extends EJBHome {

	/**
	 * The bean is stateless, so an instance holds no state for one caller.
	 */
	public ManagedObjectImpl create() throws javax.ejb.CreateException, RemoteException;
}
