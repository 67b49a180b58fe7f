package com.ibm.itim.workflow.admin.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * This is Home interface for the local interface to the Process Manager bean.
 * This class is required by the EJB specification to support the creation of
 * new bean instances in the container.
 * 
 */
public interface ProcessManagerLocalHome
	extends EJBLocalHome
{

	/**
	 * The JNDI name used to look up this home interface.
	 */
	public static final String NAME = "java:comp/env/ejb/ProcessManagerLocalHome";

	/**
	 * Returns the local interface to the process manager.
	 * 
	 * @return interface to the process manager.
	 * @throws CreateException
	 *  if the bean instance cannot be created.
	 */
	public ProcessManagerLocal create() throws CreateException;
}
