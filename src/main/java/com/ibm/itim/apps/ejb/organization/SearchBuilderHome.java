package com.ibm.itim.apps.ejb.organization;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * SearchBuilderHome interface is the home interface for SearchBuilder stateless bean.
 */

public interface SearchBuilderHome extends EJBHome {


	/**
	 * Creates the stateless SearchBuilder session bean.
	 */
	public SearchBuilder create() throws RemoteException, CreateException;
}
