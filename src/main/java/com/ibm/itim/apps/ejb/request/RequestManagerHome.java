package com.ibm.itim.apps.ejb.request;

import java.rmi.RemoteException;
import javax.ejb.EJBHome;

/**
 * Home interface of the request manager session bean.
 */
public interface RequestManagerHome extends EJBHome {

	/**
	 * Callers remove the bean they create; SelfRequest does so in a finally block, even when its
	 * call fails.
	 */
	public RequestManager create() throws RemoteException, javax.ejb.CreateException;
}
