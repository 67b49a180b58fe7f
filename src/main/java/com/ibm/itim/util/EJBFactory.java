package com.ibm.itim.util;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Factory class for EJB home objects
 */
public final class EJBFactory {

	/**
	 * The cache maps a JNDI location to the looked-up object. It is shared by all lookup methods,
	 * so the same location returns the same cached object whichever method is called.
	 */
	private static Map map = Collections.synchronizedMap(new HashMap());

	private static boolean useCache = true;

    static {
        // determine whether home caching should be turned off
        try {
            // Caching is on unless the property is exactly "false" in any case; a missing or
            // unreadable property leaves it on.
            String enabled = PropertiesManager.gInstance().getProperty("enrole","enrole.homecache.enabled");
            if (enabled != null && enabled.equalsIgnoreCase("false"))
               useCache = false;
           
        }
        catch (IOException ioe) {
            
           SystemLog.getInstance().logWarning(EJBFactory.class.getName(), "IO exception loading 'enrole.homecache.enabled' property.", ioe);
        }
    }
    
	/**
	 * <p>Return the remote home object for a specific EJB given the home interface.</p>
	 * <p>This is a convenient method to avoid downcasting the EJBHome back to the EJB specific home interface.</p>
	 * @param location java.lang.String
	 * @param homeInterface java.lang.Class
	 * @throws NamingException
	 * @return the home object narrowed to the given interface
	 */
	public static Object getHome(String location, Class homeInterface)
    throws NamingException
    {
        // check that user is logged in
        LoginHelper.gInstance().login();

		if (useCache) {
			// The check runs outside the double-check lock; the synchronized map keeps it safe
			// against a put done by another thread.
			if (!map.containsKey(location)) {
				// double-check locking so the lookup is done only once per location
				synchronized(map) {
					if (!map.containsKey(location)) {
						map.put(location, lookupHome(location, homeInterface));
					}
				}
			}
			// The object is returned as cached under this location; if another call stored it
			// first, it may have been narrowed to a different interface.
			return map.get(location);
		}
		else {
			return lookupHome(location, homeInterface);
		}
	}

	/**
	 * <p>Return the local home object for a specific EJB.</p>
	 * <p>This is a convenient method to avoid downcasting the EJBHome back to the EJB specific home interface.
	 * @param location java.lang.String
	 * @throws NamingException
	 * @return javax.ejb.EJBLocalHome.class
	 */
	public static Object getLocalHome(String location)
    throws NamingException
	{
        // check that user is logged in
        LoginHelper.gInstance().login();

		if (useCache) {
			if (!map.containsKey(location)) {
				// double-check locking so the lookup is done only once per location
				synchronized(map) {
					if (!map.containsKey(location)) {
						map.put(location, lookupHome(location, null));
					}
				}
			}
			return map.get(location);
		}
		else {
			return lookupHome(location, null);
		}
	}

    /**
     * <p>Return the local home object for a specific EJB, caching optional.</p>
     * <p>This is a convenient method to avoid downcasting the EJBHome back to the EJB specific home interface.
     * @param location java.lang.String
     * @param cacheFlag whether should always cache the new home, or not.
     * @throws NamingException
     * @return javax.ejb.EJBLocalHome.class
     */
    public static Object getLocalHome(String location, boolean cacheFlag)
    throws NamingException
    {
        // check that user is logged in
        LoginHelper.gInstance().login();

		// This call caches only when both the global setting and cacheFlag allow it.
		if (useCache && cacheFlag) {
			if (!map.containsKey(location)) {
				// double-check locking so the lookup is done only once per location
				synchronized(map) {
					if (!map.containsKey(location)) {
						map.put(location, lookupHome(location, null));
					}
				}
			}
			return map.get(location);
		}
		else {
			return lookupHome(location, null);
		}
    }

   
	/**
	 * Return the reference of an enrole resource bound in the JNDI directory with the
	 * location specified
	 * @param location java.lang.String
	 * @return the bound object
	 */
	public static Object getResource(String location)
	throws NamingException {
        // check that user is logged in
        LoginHelper.gInstance().login();

		if (useCache) {
			if (!map.containsKey(location)) {
				// double-check locking so the lookup is done only once per location
				synchronized(map) {
					if (!map.containsKey(location)) {
						map.put(location, lookupHome(location, null));
					}
				}
			}
			return map.get(location);
		}
		else {
			return lookupHome(location, null);
		}
	}

	private static Object lookupHome(String location, Class homeInterface) throws NamingException
	{
		Object result = null;
        boolean wfWASCluster = (InitialContextFactory.WFCLUSTER_URL!=null);
		// "wf_ejb" names go to the cluster context only when a cluster URL is set; all other names
		// use the local context.
		if ( wfWASCluster && location.startsWith("wf_ejb")) {
			SystemLog.getInstance().logDebug(EJBFactory.class.getName(),"Lookup obj under WFCluster context->"+location);
            Context remoteCtx = InitialContextFactory.getInitialContext(InitialContextFactory.WFCLUSTER_URL);
            
			result = remoteCtx.lookup(location);
		}
		else {
			SystemLog.getInstance().logDebug(EJBFactory.class.getName(),"Lookup obj under local context->"+location);
			Context ctx = InitialContextFactory.getInitialContext();
			result = ctx.lookup(location);
		}
		// Remote homes are narrowed to the requested interface; a null interface returns the raw
		// lookup result.
		if (homeInterface != null) {
			result = PortableRemoteObject.narrow(result,homeInterface);
		}
		return result;
	}

    /**
     * Return the EJB Object bean referred by the handle.
     */
    public static EJBObject getBeanFromHandle(Handle ejbHandle) throws RemoteException
    {
    	// check that user is logged in
        LoginHelper.gInstance().login();
        return ejbHandle.getEJBObject();
    }
}
