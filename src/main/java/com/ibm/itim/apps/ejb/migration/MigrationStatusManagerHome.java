/*
 * Remote home interface for the status manager bean; clients look it up under NAME and call create
 * to get a MigrationStatusManager.
 */
package com.ibm.itim.apps.ejb.migration;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface MigrationStatusManagerHome extends EJBHome
{

    public static final String NAME = "wf_ejb.enroleejb.MigrationStatusManagerHome";

    public MigrationStatusManager create() throws CreateException, RemoteException;
}
