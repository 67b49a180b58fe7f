package com.ibm.itim.apps.ejb.role;

import java.rmi.RemoteException;
import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the organizational role manager session bean.
 */
public interface OrgRoleManagerHome extends EJBHome {

	/**
	 * Each create returns a new remote reference; release it with remove when done.
	 */
	public OrgRoleManager create() throws RemoteException, CreateException;
}
