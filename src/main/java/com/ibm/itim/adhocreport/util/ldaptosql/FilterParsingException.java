/*
 * Carries a parse failure for one entity and filter, passing both as message arguments and keeping
 * the underlying cause.
 */
package com.ibm.itim.adhocreport.util.ldaptosql;

import com.ibm.itim.exception.ITIMException;

public class FilterParsingException extends ITIMException {

	private static final String msgKey = "com.ibm.itim.adhocreport.util.ldaptosql.FILTER_PARSING_ERROR";

	public FilterParsingException(String entityName, String ldapFilter,
			Throwable cause) {
		super(msgKey, new Object[] { entityName, ldapFilter }, cause);
	}

}
