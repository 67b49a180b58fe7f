package com.ibm.itim.apps.impl;

import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.util.InitialContextFactory;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.ejb.Handle;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Caches the EJB homes a platform context looks up, by JNDI name, so each home is looked
 * up on the application server once.
 */
public class EJBCache {

    private Hashtable env;
    private Map homes = new HashMap();

    public EJBCache(Hashtable env) {
        this.env = env;
    }

    /**
     * Returns the home bound under the given JNDI name, narrowed to the home interface.
     */
    public synchronized Object getHome(String jndiName, Class homeClass)
            throws NamingException {
        // A home found once is kept until clear. A failed lookup throws before the put, so nothing
        // is cached for that name and the next call tries again.
        Object home = homes.get(jndiName);
        if (home == null) {
            String url = (String) env.get(PlatformContext.PLATFORM_URL);
            // Without a platform URL in the environment, the default initial context is used.
            Context ctx = url != null ? InitialContextFactory.getInitialContext(url)
                    : InitialContextFactory.getInitialContext();
            try {
                home = PortableRemoteObject.narrow(ctx.lookup(jndiName), homeClass);
            } finally {
                // The naming context is closed even when the lookup or the narrow throws.
                ctx.close();
            }
            homes.put(jndiName, home);
        }
        return home;
    }

    /**
     * Drops every cached home, so the next getHome looks each name up again.
     */
    public synchronized void clear() {
        homes.clear();
    }

    /**
     * Returns the EJB object the handle refers to, narrowed to the remote interface.
     */
    public static Object getEJBObject(Handle handle, Class remoteClass)
            throws RemoteException {
        return PortableRemoteObject.narrow(handle.getEJBObject(), remoteClass);
    }
}
