package com.ibm.itim.apps.jaas.callback;

import javax.security.auth.callback.Callback;

/**
 * Carries the ID of the tenant the user logs in to from the callback handler to the
 * login module.
 */
public class TenantCallback implements Callback
{
	/**
	 * Null until the callback handler sets it.
	 */
	private String id = null;

	public TenantCallback()
	{
	}

	public String getID()
	{
		return id;
	}

	public void setID( String id )
	{
		this.id = id;
	}
}
