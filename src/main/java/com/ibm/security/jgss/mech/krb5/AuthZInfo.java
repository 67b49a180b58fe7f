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
			String localString1 = (String)AccessController.doPrivileged(new CacheClassNameAction());
			if (localString1 != null)
			{
				String localString2 = new String(localString1);
				ClassLoader localClassLoader = ClassLoader.getSystemClassLoader();
				cacheClass = (Class)AccessController.doPrivileged(new CacheClassLoadAction(localString2, localClassLoader));
			}
			getter = (Method)AccessController.doPrivileged(new CacheGetterAction(cacheClass));
		}
		catch (Exception localException1)
		{
			debug.out(4, localException1.toString());
			cacheClass = NullCache.class;
			try
			{
				getter = (Method)AccessController.doPrivileged(new FallbackGetterAction(cacheClass));
			}
			catch (Exception localException2)
			{
				debug.out(4, localException2.toString());
			}
		}
	}

	public abstract Object get(Object obj);

	public abstract Object put(Object obj1, Object obj2);

	public abstract void releaseReference();

	public static AuthZInfo getReference()
	{
		AuthZInfo localAuthZInfo = null;
		try
		{
			if (cacheClass != null)
			{
				if (getter != null)
					localAuthZInfo = (AuthZInfo)getter.invoke(null, new Object[0]);
			}
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
			localAuthZInfo = NullCache.getReference();
		}
		return localAuthZInfo;
	}

}
