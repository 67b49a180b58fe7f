/*
 * Loads every tenant matching a filter through the TenantEntityHome finder, wraps each key with
 * Tenant.attach, sorts the array by Tenant's natural order and hands the tenants out one by one.
 * All loading happens in the constructor, reached through getInstance, and finder, naming and
 * remote failures become TenantException codes.
 */
package com.ibm.tenant;

import com.ibm.itim.util.EJBFactory;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;
import javax.naming.NamingException;

/**
 * TenantIterator.java
 * Class of iterator for obtaining homogeneous Tenant objects.
 *
 */

public class TenantIterator
{
    private Tenant[]	tenants = null;
	private int			index = 0;

    private static TenantEntityHome getTenantHome() throws NamingException
    {
        return (TenantEntityHome)EJBFactory.getHome(TenantEntityHome.NAME, tenantEntityHomeClass == null ? (tenantEntityHomeClass = loadClass("com.ibm.tenant.TenantEntityHome")) : tenantEntityHomeClass);
    }
	
    private TenantIterator(String filter) throws TenantException
    {
		try
		{
			TenantEntityHome 	home = getTenantHome();
			Collection			items = home.findByFilter(filter);
			Iterator    		iter = items.iterator();
			
			tenants = new Tenant[items.size()];
			index = 0;
			
			while (iter.hasNext())
			{
				// index serves as the fill position here and is reset to 0 afterwards, so
				// iteration starts at the first element.
				tenants[index++] = Tenant.attach(iter.next());
			}
			index = 0;
			
			// The order comes from Tenant's compareTo.
			Arrays.sort(tenants);
		}
		catch(NamingException ne)
		{
        	throw new TenantException(TenantException.REMOTE_FAILURE, ne.getClass().getName() + " : " + ne.getMessage());
		}
		catch(RemoteException re)
		{
	        throw new TenantException(TenantException.REMOTE_FAILURE, re.getMessage());
        }
		catch(FinderException fe)
		{
	        throw new TenantException(TenantException.UNABLE_TO_LOAD, filter, fe.getMessage());
		}
	}

	public static TenantIterator getInstance(String filter) throws TenantException
	{
		return new TenantIterator(filter);
    }
	
	public boolean hasNext()
	{
		if (tenants == null)
			return false;
			
		return index < tenants.length;
	}
	
	public Tenant next() throws TenantException
	{
		// Past the end, next returns null instead of throwing.
		return tenants != null && index < tenants.length ? tenants[index++] : null;
	}
    static Class tenantEntityHomeClass;
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
