/*
 * Creates a new PooledRetryContext from the given environment on every getInitialContext call;
 * nothing is cached or shared between calls.
 */
package com.ibm.itim.dataservices.ldap;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class PooledRetryContextFactory implements InitialContextFactory {

    /*
     * (non-Javadoc)
     * 
     * @see javax.naming.spi.InitialContextFactory#getInitialContext(java.util.Hashtable)
     */
    @Override
    public Context getInitialContext(final Hashtable environment) throws NamingException
    {
        return new PooledRetryContext(environment);
    }
}
