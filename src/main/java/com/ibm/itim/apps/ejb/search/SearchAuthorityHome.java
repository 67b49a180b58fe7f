package com.ibm.itim.apps.ejb.search;

import javax.ejb.EJBHome;

/**
 * Home interface of the stateful search authority session bean.
 */
public interface SearchAuthorityHome extends EJBHome {

	/**
	 * A stateful bean, so each create gives a separate search session with its own state.
	 */
	public SearchAuthority create() throws java.rmi.RemoteException, javax.ejb.CreateException;
}
