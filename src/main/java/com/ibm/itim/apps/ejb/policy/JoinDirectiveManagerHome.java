package com.ibm.itim.apps.ejb.policy;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * JoinDirectiveManagerHome is the Home interface for the JoinDirectiveManager bean.
 */
public interface JoinDirectiveManagerHome extends EJBHome {
	
	/**
	 * Creates a session bean for this remote interface.
	 */
	public JoinDirectiveManager create() throws CreateException, RemoteException;

}
