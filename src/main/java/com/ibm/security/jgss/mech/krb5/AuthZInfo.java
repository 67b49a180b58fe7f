/*
 * Abstract get/put cache whose implementing class is chosen once, when the class loads. A
 * configured class name is read and loaded under privileged actions, and a static getter on that
 * class is found reflectively. getReference invokes that getter on each call and falls back to
 * NullCache when resolution or invocation fails.
 */
package com.ibm.security.jgss.mech.krb5;

import com.ibm.security.jgss.Debug;

import java.lang.reflect.Method;
import java.security.AccessController;

public abstract class AuthZInfo
{
	private static Class cacheClass;
	private static Method getter;
	private static Method releaser;

	private static Debug debug;

	// Resolves the configured cache class and its getter, falling back to NullCache on failure.
	static
	{
		cacheClass = NullCache.class;
		getter = null;
		releaser = null;
		debug = new Debug();
		try
		{
			String configuredName = (String)AccessController.doPrivileged(new CacheClassNameAction());
			// A null name keeps NullCache, and its getter is then looked up the same way.
			if (configuredName != null)
			{
				String className = new String(configuredName);
				ClassLoader loader = ClassLoader.getSystemClassLoader();
				cacheClass = (Class)AccessController.doPrivileged(new CacheClassLoadAction(className, loader));
			}
			getter = (Method)AccessController.doPrivileged(new CacheGetterAction(cacheClass));
		}
		catch (Exception e)
		{
			debug.out(Debug.OPTS_CAT_CONTEXT, e.toString());
			// Reset because the failure may come after loading, when cacheClass already names the
			// configured class; the fallback getter must come from NullCache.
			cacheClass = NullCache.class;
			try
			{
				getter = (Method)AccessController.doPrivileged(new FallbackGetterAction(cacheClass));
			}
			catch (Exception fallbackError)
			{
				debug.out(Debug.OPTS_CAT_CONTEXT, fallbackError.toString());
			}
		}
	}

	public abstract Object get(Object key);

	public abstract Object put(Object key, Object value);

	public abstract void releaseReference();

	public static AuthZInfo getReference()
	{
		AuthZInfo cache = null;
		try
		{
			if (cacheClass != null)
			{
				// If both getter lookups failed, getter is null and this returns null, not a
				// NullCache.
				if (getter != null)
					cache = (AuthZInfo)getter.invoke(null, new Object[0]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			cache = NullCache.getReference();
		}
		return cache;
	}

}
