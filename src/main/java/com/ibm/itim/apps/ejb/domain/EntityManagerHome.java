/*
 * EJB home for creating EntityManager remote references, with a constant naming this home.
 */
package com.ibm.itim.apps.ejb.domain;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface EntityManagerHome extends EJBHome {
	public static final String ENTITY_MANAGER_HOME = "enroleejb.EntityManagerHome";
	EntityManager create() throws CreateException, RemoteException;
}
