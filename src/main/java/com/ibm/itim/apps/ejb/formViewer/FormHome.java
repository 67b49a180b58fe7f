/*
 * Home interface whose create method returns a Form remote reference.
 */
package com.ibm.itim.apps.ejb.formViewer;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface FormHome extends EJBHome{

	Form create() throws RemoteException, CreateException;
}
