/*
 * EJB home interface from which clients get a FormManager through create.
 */
package com.ibm.itim.apps.ejb.formdesigner;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface.
 */
public interface FormManagerHome extends EJBHome {
	/**
	 * A stateless session bean's home create method takes no arguments.
	 */
	FormManager create() throws RemoteException, CreateException;
}
