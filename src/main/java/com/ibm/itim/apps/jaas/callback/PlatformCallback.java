package com.ibm.itim.apps.jaas.callback;

import com.ibm.itim.apps.PlatformContext;

import javax.security.auth.callback.Callback;

/**
 * This PlatformCallback holds the PlatformContext used by the login module
 * to communicate with the platform.
 */
public class PlatformCallback implements Callback
{
	private PlatformContext context = null;
		
	public PlatformCallback()
	{
	}
		
	/**
	 * Returns null unless the callback handler set a context; the login module dereferences it
	 * without a null check.
	 */
	public PlatformContext getContext()
	{
		return context;
	}
		
	public void setContext( PlatformContext context )
	{
		this.context = context;
	}
}
