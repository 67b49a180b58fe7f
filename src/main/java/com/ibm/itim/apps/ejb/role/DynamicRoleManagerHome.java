package com.ibm.itim.apps.ejb.role;

import java.rmi.RemoteException;
import javax.ejb.EJBHome;

/**
 * Home interface of the dynamic role manager session bean.
 */
public interface DynamicRoleManagerHome extends EJBHome {

	/**
	 * Each create returns a new remote reference; release it with remove when done.
	 */
	public DynamicRoleManager create() throws RemoteException, javax.ejb.CreateException;
}
