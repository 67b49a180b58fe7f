package com.ibm.itim.apps.ejb.organization;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for the ACIManager object
 */
public interface ACIManagerHome extends EJBHome{

	/**
	 * Returns a new remote ACIManager reference. Unlike the other homes, this interface declares
	 * no NAME constant.
	 */
	public ACIManager create()
			throws  RemoteException, CreateException;

}
