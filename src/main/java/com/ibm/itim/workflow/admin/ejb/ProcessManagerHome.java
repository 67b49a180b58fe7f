/*
 * Home interface that creates ProcessManager session beans, looked up under the JNDI name held in
 * NAME.
 */
package com.ibm.itim.workflow.admin.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ProcessManagerHome extends EJBHome {
	/**
	 * JNDI name of "ProcessManager" EJB.
	 */
	public static final String NAME = "wf_ejb.enroleejb.ProcessManagerHome";

	/**
	 * Takes no creation arguments.
	 */
	public ProcessManager create() throws CreateException, RemoteException;
}
