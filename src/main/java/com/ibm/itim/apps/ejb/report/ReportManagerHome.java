/*
 * Home interface whose create method returns a remote ReportManager session.
 */
package com.ibm.itim.apps.ejb.report;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ReportManagerHome extends EJBHome {
	ReportManager create() throws RemoteException,CreateException;
}
