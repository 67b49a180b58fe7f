package com.ibm.itim.remoteservices.ejb.mediation;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * EventManager home interface. This home is used in conjunction with the JNDI
 * namespace.
 */

public interface EventManagerHome extends EJBHome {
	/**
	 * Global JNDI name for the EventManager home interface
	 */
	String NAME = "wf_ejb.enroleejb.EventManagerHome";

	/**
	 * Creates an EventManager session bean instance
	 * 
	 * @return EventManager
	 * @throws RemoteException
	 *             The RMI exception.
	 * @throws CreateException
	 *             An exception during the EJB create.
	 */
	public EventManager create() throws CreateException, RemoteException;
}
