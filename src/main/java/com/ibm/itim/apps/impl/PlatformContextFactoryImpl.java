package com.ibm.itim.apps.impl;

import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.PlatformContextFactory;

import java.util.Hashtable;

/**
 * Creates the platform contexts of an application server that runs in this process: the
 * EJB homes are looked up through the JNDI context the settings name, at the URL of the
 * environment. Name this class in enrole.platform.contextFactory.
 */
public class PlatformContextFactoryImpl implements PlatformContextFactory {

    /**
     * Each call builds a new context that keeps the caller's env table itself. The context and its
     * home cache read the URL from it.
     */
    public PlatformContext createContext(Long contextID, Hashtable env) {
        return new PlatformContextImpl(contextID, env);
    }
}
