/*
 * Home interface that creates PasswordSynchManager remote references.
 */
package com.ibm.itim.apps.ejb.passwordsynch;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PasswordSynchManagerHome extends EJBHome
{
	/**
	 * Compile-time constant equal to "enroleejb.PasswordSynchManagerHome".
	 */
	public static final String NAME =  "enroleejb" + ".PasswordSynchManagerHome";

	PasswordSynchManager create() throws CreateException,RemoteException;
}
