/*
 * Home interface that creates SystemRoleManager sessions; NAME holds the string naming this home.
 */
package com.ibm.itim.apps.ejb.role;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SystemRoleManagerHome extends EJBHome {
	public static final String NAME = "enroleejb.SystemRoleManagerHome";
	SystemRoleManager create() throws RemoteException,CreateException;
}
