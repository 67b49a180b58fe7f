/*
 * Home interface through which clients create MigrationManager remote objects; NAME is the name
 * the home is looked up under.
 */
package com.ibm.itim.apps.ejb.migration;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface MigrationManagerHome extends EJBHome {
	String NAME = "wf_ejb.enroleejb.MigrationManagerHome";

	public MigrationManager create() throws RemoteException, CreateException;

}
