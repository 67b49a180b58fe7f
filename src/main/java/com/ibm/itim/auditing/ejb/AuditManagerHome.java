/*
 * Remote home for the audit bean: create yields the AuditManager remote view, and NAME is the
 * constant naming this home.
 */
package com.ibm.itim.auditing.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * <p>Home for the stateless session bean.</p>
 */
public interface AuditManagerHome extends EJBHome {
	
	public static final String NAME = "enroleejb.AuditManagerHome";

	public AuditManager create()
		throws CreateException, RemoteException;
}
