/*
 * Exception type for lifecycle rule errors; each constructor hands its message, token values and
 * optional cause straight to ITIMException.
 */
package com.ibm.itim.orchestration.lifecycle;

import com.ibm.itim.exception.ITIMException;

/**
 * LifecycleRule exception
 */
public class LifecycleException extends ITIMException
{

	public LifecycleException(String msg, Object[] tokenValues)
	{
		super(msg, tokenValues);
	}

	public LifecycleException(String msg, Object[] tokenValues,
			Throwable throwable)
	{
		super(msg, tokenValues, throwable);
	}

}
