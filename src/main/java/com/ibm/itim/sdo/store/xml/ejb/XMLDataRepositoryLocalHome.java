package com.ibm.itim.sdo.store.xml.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * A local home interface for the XMLDataRepository EJB.
 */
public interface XMLDataRepositoryLocalHome extends EJBLocalHome {
	
	/**
	 * JNDI name looked up in the component environment to get this home.
	 */
	public static final String NAME = "java:comp/env/ejb/XMLDataRepositoryLocalHome";

	/**
	 * Creates a local instance of the EJB.
	 * @return The newly-created XMLDataRepositoryLocal instance.
	 * @throws CreateException If an error occurs creating the bean.
	 */
	public XMLDataRepositoryLocal create() throws CreateException;

}
