/*
 * Carries a conversion failure for one entity and filter, passing both as message arguments and
 * keeping the underlying cause.
 */
package com.ibm.itim.adhocreport.util.ldaptosql;

import com.ibm.itim.exception.ITIMException;

public class FilterConversionSQLException extends ITIMException {

	private static final String msgKey = "com.ibm.itim.adhocreport.util.ldaptosql.FILTER_SQL_ERROR";

	public FilterConversionSQLException(String entityName, String ldapFilter,
			Throwable cause) {
		super(msgKey, new Object[] { entityName, ldapFilter }, cause);
	}

}
