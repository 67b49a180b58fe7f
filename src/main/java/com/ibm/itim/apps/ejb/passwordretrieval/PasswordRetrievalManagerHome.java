/*
 * Home interface whose create returns a PasswordRetrievalManager remote reference.
 */
package com.ibm.itim.apps.ejb.passwordretrieval;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PasswordRetrievalManagerHome extends EJBHome
{
	PasswordRetrievalManager create() throws RemoteException,CreateException;
}
