/*
 * Home interface through which clients create BulkDataManager beans; NAME holds its lookup name.
 */
package com.ibm.itim.apps.ejb.migration;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface BulkDataManagerHome extends EJBHome {
	String NAME = "wf_ejb.enroleejb.BulkDataManagerHome";

	public BulkDataManager create() throws CreateException, RemoteException;

}
