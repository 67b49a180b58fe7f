/*
 * Exception for an unsupported case, built from one fixed key with no arguments; the
 * report-document lookups in AdhocReportManagerCR declare it.
 */
package com.ibm.itim.adhocreport.crystal;

import com.ibm.itim.exception.ITIMException;

public class NotSupportedException extends ITIMException {

	private static final String key = "com.ibm.itim.adhocreport.crystal.UNSUPPORTED_FIELD_ERROR";

	public NotSupportedException() {
		super(key, null);
	}

}
