package com.ibm.itim.apps.ejb.request;

import java.rmi.RemoteException;
import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the stateful request search manager session bean.
 */
public interface RequestSearchManagerHome extends EJBHome {

	/**
	 * A stateful bean, so each create gives a separate search session with its own state.
	 */
	public RequestSearchManager create() throws CreateException, RemoteException;
}
