package com.ibm.itim.apps.ejb.adhocreport;

import java.rmi.RemoteException;
import java.util.Locale;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Adhoc Schema Manager Home interface class
 */
public interface AdhocSchemaManagerHome extends EJBHome {

    /**
     * The JNDI name of the AdhocSchemaManagerHome remote home reference.
     */
    public final static String NAME = "wf_ejb.enroleejb.AdhocSchemaManagerHome";

    /**
     * Each schema manager is created for a locale, which is supplied at creation.
     */
    public AdhocSchemaManager create(Locale locale)
                throws CreateException,
                       RemoteException;
}
