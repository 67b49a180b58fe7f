package com.ibm.itim.apps.ejb.adhocreport;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Adhoc Report Manager Home interface class
 */
public interface AdhocReportManagerHome extends EJBHome {

    /**
     * The JNDI name of the AdhocReportManagerHome remote home reference.
     */
    public final static String NAME = "wf_ejb.enroleejb.AdhocReportManagerHome";

    /**
     * Creates a stateless session reference; it takes no arguments, unlike the schema manager
     * home.
     */
    public AdhocReportManager create()
                throws CreateException,
                       RemoteException ;

}
