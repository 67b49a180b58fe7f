package com.ibm.itim.policy;

import com.ibm.itim.exception.ITIMException;

/**
 *Thrown when an entitlement object was not found.
 */
public class EntitlementNotFoundException extends ITIMException
{
	/**
	 * The message and token values go unchanged to ITIMException.
	 */
	public EntitlementNotFoundException(String msg, Object[] tokenValues)
	{
		super(msg, tokenValues);
	}
}
