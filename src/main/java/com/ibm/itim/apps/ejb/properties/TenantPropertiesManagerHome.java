/*
 * Home interface that clients look up under JNDI and call create() on to obtain a
 * TenantPropertiesManager remote reference.
 */
package com.ibm.itim.apps.ejb.properties;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/*
Remote Home interface for TenantPropertiesManager.
*/
public interface TenantPropertiesManagerHome 
extends EJBHome{

	/**
	 * Name that clients pass to a JNDI lookup.
	 */
	public static final String JNDI = "enroleejb.TenantPropertiesManagerHome";
	
	public com.ibm.itim.apps.ejb.properties.TenantPropertiesManager create() throws RemoteException,
	CreateException;
}
