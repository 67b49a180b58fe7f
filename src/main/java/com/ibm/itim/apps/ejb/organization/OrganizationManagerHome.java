/*
 * EJB home interface through which clients create OrganizationManager session beans, found by the
 * name held in NAME.
 */
package com.ibm.itim.apps.ejb.organization;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of application EJB.
 */

public interface OrganizationManagerHome extends EJBHome {

	public static final String NAME = "enroleejb.OrganizationManagerHome";
    public OrganizationManager create()
			throws  RemoteException, CreateException;

}
