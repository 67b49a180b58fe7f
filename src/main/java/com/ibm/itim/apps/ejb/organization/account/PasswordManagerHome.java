package com.ibm.itim.apps.ejb.organization.account;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the password manager session bean.
 */
public interface PasswordManagerHome extends EJBHome {
	/**
	 * The remote home wrapper dispatches this as method index 0.
	 */
	PasswordManager create() throws RemoteException, CreateException;
}
