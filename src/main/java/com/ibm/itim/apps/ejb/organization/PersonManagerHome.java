/*
 * EJB home interface creating PersonManager beans, whose remote methods come from
 * PersonManagerBusinessMethods.
 */
package com.ibm.itim.apps.ejb.organization;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PersonManagerHome extends EJBHome {

	public static final String NAME = "enroleejb.PersonManagerHome";

    public PersonManager create() throws CreateException, RemoteException;

}
