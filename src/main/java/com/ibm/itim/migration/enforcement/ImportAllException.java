/*
 * ImportException subtype signalling that an import met an all or other membership.
 */
package com.ibm.itim.migration.enforcement;

public class ImportAllException extends ImportException
{
	public ImportAllException(String msg, Object[] tokenValues)
	{
		super(msg, tokenValues);
	}
}
